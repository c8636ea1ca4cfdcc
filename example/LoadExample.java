/*
 * Builds everything through plain JDBC on one connection. It creates a table with a NUMBER column
 * and an SDO_RDF_TRIPLE_S column, defines an RDF model over that triple column, then loads and
 * exports through NTripleConverter's static methods. The order is required: the load needs the
 * model to exist, and the export needs the model's numeric ID, which is read back with
 * GET_MODEL_ID after the load.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.OracleConnection;
import oracle.spatial.rdf.client.NTripleConverter;

/**
 * Loads the N-Triples file named by the first argument into a new model, writes the model back
 * out to the file named by the second, and prints that file.
 */
public class LoadExample
{
  public static void main(String[] args) throws Exception
  {
    OracleConnection conn = (OracleConnection) DriverManager.getConnection("jdbc:oracle:mem:");
    conn.prepareStatement("CREATE TABLE example_tab (id NUMBER, triple SDO_RDF_TRIPLE_S)")
      .executeUpdate();
    CallableStatement call = conn.prepareCall("{ call SDO_RDF.CREATE_RDF_MODEL(?, ?, ?) }");
    call.setString(1, "example");
    call.setString(2, "example_tab");
    call.setString(3, "triple");
    call.execute();

    NTripleConverter.setConnection(conn);
    NTripleConverter.nTriple2NDM(args[0], "example_tab", "example");

    PreparedStatement ps = conn.prepareStatement("SELECT SDO_RDF.GET_MODEL_ID(?) id FROM DUAL");
    ps.setString(1, "example");
    ResultSet rs = ps.executeQuery();
    // The query gives one row for an existing model, so next must move onto it before getInt reads
    // the ID.
    rs.next();
    NTripleConverter.NDM2NTriple(args[1], "example", rs.getInt(1));
    System.out.print(Files.readString(Path.of(args[1])));
  }
}
