/*
 * Runs NTripleConverter end to end over the in-memory jdbc:oracle:mem: database. Each test creates
 * its tables and models through plain JDBC, writes an N-Triples file under a temporary folder and
 * loads it. It then checks the application table's row count and the model exported back to
 * N-Triples. Tables and models last for the whole JVM, so every test uses names of its own. The
 * converter's connection and batch temporary table name are static, so tests set them before use
 * and reset what would leak into later tests.
 */
package oracle.spatial.rdf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.OracleConnection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class NTripleConverterTest
{
  /**
   * Five triples, one per kind of term: an IRI object, a blank-node subject with escaped quotes, a
   * language-tagged literal, a typed literal and a blank-node object. Exports are compared against
   * these lines, so each must be written exactly as NDM2NTriple is expected to write it.
   */
  private static final String TRIPLES =
    "<http://e.org/s> <http://e.org/p> <http://e.org/o> .\n" +
    "_:b1 <http://e.org/p> \"two \\\"quoted\\\" words\" .\n" +
    "<http://e.org/s> <http://e.org/label> \"chat\"@fr .\n" +
    "<http://e.org/s> <http://e.org/n> \"1\"^^<http://www.w3.org/2001/XMLSchema#int> .\n" +
    "<http://e.org/s> <http://e.org/knows> _:b1 .\n";
  /**
   * Adds a comment line, an empty line and a whitespace-only line, which the loader must skip:
   * loads of INPUT still expect 5 rows.
   */
  private static final String INPUT = "# comment\n\n" + TRIPLES + "   \n";

  @TempDir
  Path dir;

  private static OracleConnection connect() throws SQLException
  {
    // Each call opens a new connection with its own commit state over the same shared data.
    return (OracleConnection) DriverManager.getConnection("jdbc:oracle:mem:");
  }

  /**
   * Creates the application table and the model as a caller does; returns the model's ID.
   */
  private static int createModel(OracleConnection conn, String table, String idColumn,
    String tripleColumn, String model) throws SQLException
  {
    // CREATE TABLE fails if the name is already taken, so callers pass table names that are unique
    // in the JVM.
    conn.prepareStatement("CREATE TABLE " + table + " (" + idColumn + " NUMBER, " +
      tripleColumn + " SDO_RDF_TRIPLE_S)").executeUpdate();
    CallableStatement call = conn.prepareCall("{ call SDO_RDF.CREATE_RDF_MODEL(?, ?, ?) }");
    call.setString(1, model);
    call.setString(2, table);
    call.setString(3, tripleColumn);
    call.execute();
    PreparedStatement ps = conn.prepareStatement("SELECT SDO_RDF.GET_MODEL_ID(?) id FROM DUAL");
    ps.setString(1, model);
    ResultSet rs = ps.executeQuery();
    rs.next();
    return rs.getInt(1);
  }

  private static int count(OracleConnection conn, String table) throws SQLException
  {
    // Counts rows of the application table, not triples of the model; model contents are checked
    // by export instead.
    ResultSet rs = conn.prepareStatement("SELECT COUNT(*) cnt FROM " + table).executeQuery();
    rs.next();
    return rs.getInt(1);
  }

  private String write(String name, String text) throws Exception
  {
    return Files.writeString(dir.resolve(name), text).toString();
  }

  /**
   * A model holds a set of triples, so its lines are compared in sorted order.
   */
  private static List<String> sorted(String text)
  {
    return text.lines().sorted().toList();
  }

  private List<String> export(String model, int id) throws Exception
  {
    // The file name holds both model and ID, so two exports in one test do not share a file;
    // export("", 3) writes export-3.nt.
    Path out = dir.resolve("export-" + model + id + ".nt");
    NTripleConverter.NDM2NTriple(out.toString(), model, id);
    return sorted(Files.readString(out));
  }

  private static void assertFails(String message, Executable load)
  {
    // Any exception type passes, so the message text is what tells the failures apart. It is also
    // passed as the assertion message, so a mismatch shows it.
    Exception e = assertThrows(Exception.class, load);
    assertTrue(e.getMessage().contains(message), e.getMessage());
  }

  @Test
  void loadsRowByRow() throws Exception
  {
    OracleConnection conn = connect();
    int id = createModel(conn, "ROW_TAB", "ID", "TRIPLE", "row_model");
    int bnId = createModel(conn, "ROW_BN_TAB", "RID", "RDF_TRIPLE", "row_bn_model");
    String file = write("row.nt", INPUT);

    NTripleConverter.setConnection(conn);
    NTripleConverter.nTriple2NDM(file, "ROW_TAB", "row_model");
    assertEquals(5, count(conn, "ROW_TAB"));
    // An empty model name is passed to NDM2NTriple here; exportsEachKindOfTerm checks that it
    // gives the same triples as the named form.
    assertEquals(sorted(TRIPLES), export("", id));

    // The instance form: its own connection, column names and output, and a blank-node model.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    NTripleConverter ntc = new NTripleConverter(new PrintStream(out, true), System.err);
    // The instance uses this second connection, not the static one, and the shared data lets it
    // see ROW_BN_TAB, which was created through conn.
    ntc.setLocalConnection(connect());
    // ROW_BN_TAB was created with RID and RDF_TRIPLE columns, so the instance must be given those
    // names before loading.
    ntc.setIdColumnName("RID");
    ntc.setTripleColumnName("RDF_TRIPLE");
    ntc.loadNTriple(file, "ROW_BN_TAB", "_NA", "row_bn_model", bnId, false);
    assertTrue(out.toString().contains("Loading (non-batch style) successful."), out.toString());
    assertTrue(out.toString().contains("Total triples converted: 5"), out.toString());
    assertEquals(sorted(TRIPLES), export("row_bn_model", bnId));
  }

  @Test
  void loadsAsBatch() throws Exception
  {
    OracleConnection conn = connect();
    int id = createModel(conn, "BATCH_TAB", "ID", "TRIPLE", "batch_model");
    int bnId = createModel(conn, "BATCH_BN_TAB", "ID", "TRIPLE", "batch_bn_model");
    String file = write("batch.nt", INPUT);

    NTripleConverter.setConnection(conn);
    NTripleConverter.nTriple2NDMBatch(file, "BATCH_TAB", "batch1", "batch_model");
    assertEquals(5, count(conn, "BATCH_TAB"));
    assertEquals(sorted(TRIPLES), export("batch_model", id));

    // With a temporary table name, START_BATCH$ takes four parameters.
    NTripleConverter.setBatchLoadTmpTabName("BATCH_TMP");
    try
    {
      NTripleConverter.nTriple2NDMBatch(file, "BATCH_BN_TAB", "batch2", "batch_bn_model", bnId);
    }
    finally
    {
      NTripleConverter.setBatchLoadTmpTabName(null);
    }
    assertEquals(sorted(TRIPLES), export("batch_bn_model", bnId));
  }

  @Test
  void exportsEachKindOfTerm() throws Exception
  {
    // Objects of more than 4000 characters go in and come out through a CLOB.
    String text = "\"" + "long text ".repeat(500) + "\"";
    String triples = TRIPLES + "<http://e.org/s> <http://e.org/t> " + text + " .\n" +
      "<http://e.org/s> <http://e.org/t> " + text + "@en .\n" +
      "<http://e.org/s> <http://e.org/t> " + text + "^^<http://e.org/type> .\n";
    OracleConnection conn = connect();
    int id = createModel(conn, "EXPORT_TAB", "ID", "TRIPLE", "export_model");
    NTripleConverter.setConnection(conn);
    NTripleConverter.nTriple2NDM(write("export.nt", triples), "EXPORT_TAB", "export_model");

    assertEquals(sorted(triples), export("", id));
    // Both export forms must give all eight triples, the three long ones included.
    assertEquals(sorted(triples), export("export_model", id));
  }

  @Test
  void storedProcedureEntryPointsUseTheServerConnection() throws Exception
  {
    OracleConnection conn = connect();
    String[] tables = {"INNER_ROW", "INNER_ROW_BN", "INNER_BATCH", "INNER_BATCH_BN"};
    int[] ids = new int[tables.length];
    for(int i = 0; i < tables.length; i++)
      ids[i] = createModel(conn, tables[i], "ID", "TRIPLE", tables[i].toLowerCase());
    String file = write("inner.nt", INPUT);

    // With the static connection cleared, these loads can succeed only through a connection that
    // the Inner methods get for themselves.
    NTripleConverter.setConnection(null);
    NTripleConverter.nTriple2NDMInner(file, "INNER_ROW", "inner_row");
    NTripleConverter.nTriple2NDMInner(file, "INNER_ROW_BN", "inner_row_bn", ids[1]);
    NTripleConverter.nTriple2NDMBatchInner(file, "INNER_BATCH", "inner_b", "inner_batch");
    NTripleConverter.nTriple2NDMBatchInner(file, "INNER_BATCH_BN", "inner_bn_b", "inner_batch_bn",
      ids[3]);

    // Export goes through the static connection, so it is set again first.
    NTripleConverter.setConnection(conn);
    for(int i = 0; i < tables.length; i++)
    {
      assertEquals(5, count(conn, tables[i]), tables[i]);
      assertEquals(sorted(TRIPLES), export(tables[i].toLowerCase(), ids[i]), tables[i]);
    }
  }

  @Test
  void failedLoadsReportAndRollBack() throws Exception
  {
    OracleConnection conn = connect();
    int id = createModel(conn, "ERR_TAB", "ID", "TRIPLE", "err_model");
    int badId = createModel(conn, "BAD_TAB", "ID", "TRIPLE", "bad_model");
    String file = write("err.nt", INPUT);

    NTripleConverter.setConnection(null);
    assertFails("DB Connection is null.",
      () -> NTripleConverter.nTriple2NDM(file, "ERR_TAB", "err_model"));
    NTripleConverter.setConnection(conn);
    // An unknown model name has no ID to look up.
    assertFails("Model ID incorrect",
      () -> NTripleConverter.nTriple2NDM(file, "ERR_TAB", "no_model"));
    // id + 1 is not err_model's ID, so the given ID and the model name disagree.
    assertFails("Mismatch", () -> NTripleConverter.nTriple2NDM(file, "ERR_TAB", "err_model", id + 1));
    // A table name containing '; DROP' fails the SQL-name check.
    assertFails("Invalid SQL name",
      () -> NTripleConverter.nTriple2NDM(file, "ERR_TAB; DROP", "err_model"));
    NTripleConverter.nTriple2NDM(file, "ERR_TAB", "err_model");
    assertFails("Application table contains data",
      () -> NTripleConverter.nTriple2NDMBatch(file, "ERR_TAB", "err_batch", "err_model"));

    // With a batch size of 1 a commit falls every 40 rows: of 45 good lines, 40 stay. A failed
    // batch load before it leaves the table empty, with the triggers that fill the model enabled.
    StringBuilder lines = new StringBuilder();
    for(int i = 1; i <= 45; i++)
      lines.append("<http://e.org/s" + i + "> <http://e.org/p> \"" + i + "\" .\n");
    // The 46th line has no object, so parsing fails after 45 good lines.
    lines.append("<http://e.org/s> <http://e.org/p> .\n");
    String bad = write("bad.nt", lines.toString());
    assertFails("<http://e.org/s> <http://e.org/p> .",
      () -> NTripleConverter.nTriple2NDMBatch(bad, "BAD_TAB", "bad_batch", "bad_model"));
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    NTripleConverter ntc = new NTripleConverter(System.out, new PrintStream(err, true));
    ntc.setLocalConnection(connect());
    ntc.setBatchSize(1);
    assertFails("<http://e.org/s> <http://e.org/p> .",
      () -> ntc.loadNTriple(bad, "BAD_TAB", "_NA", "bad_model", 0, false));
    // The report names s45, the subject of the last good line before the malformed one.
    assertTrue(err.toString().contains("Subject: <http://e.org/s45>"), err.toString());
    assertEquals(40, count(conn, "BAD_TAB"));
    // The model also holds 40 triples, which shows that the row-by-row load's triggers ran, so the
    // failed batch load had not left them disabled.
    assertEquals(40, export("bad_model", badId).size());
  }
}
