package oracle.spatial.rdf.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.sql.CLOB;

/**
 * Loads N-Triple files into an application table through SDO_RDF_TRIPLE_S inserts, and writes a
 * model's stored links back out as N-Triples. A connection set on the instance takes precedence
 * over the static one.
 */
public class NTripleConverter
{
  PrintStream m_psOut = null;
  PrintStream m_psErr = null;

  public NTripleConverter()
  {
    m_psOut = System.out;
    m_psErr = System.err;
  }

  public NTripleConverter(PrintStream psOut, PrintStream psErr)
  {
    m_psOut = psOut;
    m_psErr = psErr;
  }

  private int m_iBatchSize = 25;

  /**
  * Sets the batch size of the inserts. Default is 25.
  */
  public void setBatchSize(int inBatchSize)
  {
    // Must be positive. loadNTriple uses it both as the Oracle execute-batch size and to derive
    // the commit interval.
    m_iBatchSize = inBatchSize;
  }

  private String m_szIDColumnName = "ID";

  /**
  * Gets the name of the column in the RDF table which holds the ID.
  */
  public String getIdColumnName()
  {
    return m_szIDColumnName;
  }

  /**
  * Sets the name of the column in the RDF table which holds the ID. Default is
  * "ID".
  */
  public void setIdColumnName(String inIdColumnName)
  {
    m_szIDColumnName = inIdColumnName;
  }

  private String m_szTripleColumnName = "TRIPLE";

  /**
  * Gets the name of the column in the RDF table which holds the triple.
  */
  public String getTripleColumnName()
  {
    return m_szTripleColumnName;
  }

  /**
  * Sets the name of the column in the RDF table which holds the triple. Default
  * is "TRIPLE".
  */
  public void setTripleColumnName(String inTripleColumnName)
  {
    m_szTripleColumnName = inTripleColumnName;
  }

  /**
   * Static, so all instances share it. loadNTriple reads it once at the start. When it is
   * non-null, batch mode calls the four-argument START_BATCH$ with this name.
   */
  private static String ms_szBatchLoadTmpTabName = null;

  /**
  * An internal parameter used to facilitate batch loading.
  */
  public static String getBatchLoadTmpTabName()
  {
    return ms_szBatchLoadTmpTabName;
  }

  /**
  * An internal parameter used to facilitate batch loading.
  */
  public static void setBatchLoadTmpTabName(String inBatchLoadTmpTabName)
  {
    ms_szBatchLoadTmpTabName = inBatchLoadTmpTabName;
  }

  private static OracleConnection ms_conn = null;

  /**
  * To be used only if the same connection needs to be static-ish, and shared
  * amongst different calls.
  */
  public static void setConnection(OracleConnection inConn)
  {
    ms_conn = inConn;
  }

  private OracleConnection m_conn = null;

  /**
  * Sets the connection used by this instance.
  */
  public void setLocalConnection(OracleConnection inConn)
  {
    m_conn = inConn;
  }

  /**
  * Copies the character stream of a CLOB into the writer.
  */
  private void writeClob(char[] cbuf, int bufLen, Reader r, BufferedWriter w)
    throws IOException
  {
    int nf;
    // Reads at most bufLen characters per call, so bufLen must not exceed cbuf.length. The reader
    // is left open and the writer unflushed.
    while((nf = r.read(cbuf, 0, bufLen)) != -1)
      w.write(cbuf, 0, nf);
  }

  /**
  * Verifies through DBMS_ASSERT that the given name is a valid SQL name.
  */
  private void checkSqlName(String inName, boolean bQualified)
    throws SQLException
  {
    // Table and column names are concatenated into SQL text, so they are checked first.
    // DBMS_ASSERT raises an error for an invalid name, so running the query is the whole check and
    // its result is discarded. The qualified form also accepts schema-prefixed names.
    PreparedStatement psName = m_conn.prepareStatement(bQualified
      ? "SELECT SYS.DBMS_ASSERT.QUALIFIED_SQL_NAME(?) FROM DUAL"
      : "SELECT SYS.DBMS_ASSERT.SIMPLE_SQL_NAME(?) FROM DUAL");
    try
    {
      psName.setString(1, inName);
      psName.executeQuery().close();
    }
    finally
    {
      psName.close();
    }
  }

  /**
   * Lines that are empty after trimming or start with '#' are skipped. Every other line becomes
   * one row, and its ID is its 1-based position among loaded lines. A positive inBlankNodeModelId
   * sends triples with a "_:" subject or object through the blank-node insert. On any failure the
   * uncommitted rows are rolled back and the first exception is rethrown.
   */
  public void loadNTriple(
    String inFileName,
    String inTableName,
    String inBatchName,
    String inModelName,
    int inBlankNodeModelId,
    boolean bBatchMode)
      throws Exception
  {
    NTripleTokenizer nTriple = new NTripleTokenizer();
    boolean bBlankNodeModelAvailable = (inBlankNodeModelId > 0)?true:false;
    BufferedReader inFile = null;
    int iRowCount = 0;
    int modelID = 0;
    String subject = "";
    String property = "";
    String object = "";
    int misMatchModelRows = 0;
    int nRowCtr = 0;
    Exception ex = null;
    // Set while the table's triggers are disabled, so that a failure re-enables them.
    boolean bTriggersDisabled = false;
    OraclePreparedStatement   blankNodePS = null;
    OraclePreparedStatement   ps = null;
    // Temporary CLOBs are freed once the inserts that use them are done.
    List<CLOB> tempClobs = new ArrayList<CLOB>();

    String szTmpTabNameForBatchLoad = getBatchLoadTmpTabName();

    try
    {
      // The static connection is copied into the instance, so later calls keep it even if
      // setConnection is called again.
      if(m_conn == null)
        m_conn = ms_conn;

      //### If connection is still null, we cannot continue. Else, go on.
      if(m_conn == null)
        throw new Exception("DB Connection is null.");

      // Set autocommit off.
      m_conn.setAutoCommit(false);

      inFile = new BufferedReader(new FileReader(inFileName));

      /* BEGIN: Determine the model ID */
      PreparedStatement objPS = m_conn.prepareStatement(
              "SELECT SDO_RDF.GET_MODEL_ID(?) id FROM DUAL");
      objPS.setString(1, inModelName);
      ResultSet rsModelID = objPS.executeQuery();
      // If no row comes back, modelID stays 0 and is rejected below.
      if(rsModelID.next())
        modelID = rsModelID.getInt(1);
      objPS.close();
      // A blank-node model ID, when given, must equal the ID resolved from the model name.
      if(bBlankNodeModelAvailable && modelID != inBlankNodeModelId)
      {
        throw new Exception("Mismatch between the model ID " + modelID +
               " and the blank-node model ID " + inBlankNodeModelId +
               ". Check model name parameter.");
      }
      if(modelID == 0)
        throw new Exception("Model ID incorrect. Check model name '" +
                 inModelName + "' parameter.");

      /* END: Determine the model ID */

      checkSqlName(inTableName, true);
      checkSqlName(getIdColumnName(), false);
      checkSqlName(getTripleColumnName(), false);

      if(bBatchMode)
      {
        /* Check if any data is present */
        PreparedStatement psObj = m_conn.prepareStatement(
          "SELECT COUNT(*) cnt FROM " + inTableName + " ");
        try
        {
          ResultSet rsObj = psObj.executeQuery();
          // Batch mode only accepts an empty application table.
          if(rsObj.next() && rsObj.getInt("cnt") != 0)
            throw new Exception(
              "Application table contains data. Cannot proceed.");
        }
        finally
        {
          psObj.close();
        }

        /////////////////////////////////////////////////////////////
        //### 1. Start (BATCH)                                   ###//
        /////////////////////////////////////////////////////////////

        CallableStatement callStmt=null;
        if(szTmpTabNameForBatchLoad != null)
        {
          callStmt =
            m_conn.prepareCall("{ call MDSYS.SDO_RDF_INTERNAL.START_BATCH$(?, ?, ?, ?) }");
          callStmt.setString(1, szTmpTabNameForBatchLoad);
          callStmt.setInt(2, modelID);
          callStmt.setString(3, inModelName);
          callStmt.setString(4, inBatchName);
        }
        else
        {
          callStmt = m_conn.prepareCall("{ call MDSYS.SDO_RDF_INTERNAL.START_BATCH$(?, ?, ?) }");
          callStmt.setInt(1, modelID);
          callStmt.setString(2, inModelName);
          callStmt.setString(3, inBatchName);
        }
        callStmt.execute();
        callStmt.close();


        /////////////////////////////////////////////////////////////
        //### 2. Start (BATCH)                                   ###//
        /////////////////////////////////////////////////////////////

        //### We'll disable all triggers so that inserts will complete faster.
        String odciSql =
          "ALTER TABLE " + inTableName + " DISABLE ALL TRIGGERS";

        // ALTER TABLE is DDL, so Oracle commits the open transaction around it. The START_BATCH$
        // work above is therefore committed here, and a later rollback does not undo it.
        PreparedStatement odciPS = m_conn.prepareStatement(odciSql);
        odciPS.executeUpdate();
        bTriggersDisabled = true;
        odciPS.close();

        m_psOut.println("Batch loading started...");
      }
      else
      {
        m_psOut.println("Loading (non-batch style) started...");
      }
      m_psOut.flush();

      /////////////////////////////////////////////////////////////
      //### 3. Start (BATCH)                                   ###//
      /////////////////////////////////////////////////////////////

      if(bBatchMode)
      {
        // In batch mode the blank-node insert takes seven placeholders and the plain one six.
        // Outside batch mode they take six and five. The binds in the loop must match these
        // counts exactly.
        blankNodePS = (OraclePreparedStatement) m_conn.prepareStatement(
         "INSERT INTO " + inTableName +
         " (" + getIdColumnName() + ", " + getTripleColumnName() + ") " +
         " VALUES (?, SDO_RDF_TRIPLE_S(?, ?, ?, ?, ?, ?)) ");

        ps = (OraclePreparedStatement) m_conn.prepareStatement(
         "INSERT INTO " + inTableName +
         " (" + getIdColumnName() + ", " + getTripleColumnName() + ") " +
         "VALUES (?, SDO_RDF_TRIPLE_S(?, ?, ?, ?, ?)) ");

         // With Oracle batching, executeUpdate queues rows and sends them once m_iBatchSize are
         // pending. Rows still queued at the end are sent by sendBatch after the loop.
         blankNodePS.setExecuteBatch(m_iBatchSize);
         ps.setExecuteBatch(m_iBatchSize);
      }
      else  /* Non-batch style, normal inserts */
      {

        blankNodePS = (OraclePreparedStatement) m_conn.prepareStatement(
         "INSERT INTO " + inTableName +
         " (" + getIdColumnName() + ", " + getTripleColumnName() + ") " +
         " VALUES (?, SDO_RDF_TRIPLE_S(?, ?, ?, ?, ?)) ");

        ps = (OraclePreparedStatement) m_conn.prepareStatement(
         "INSERT INTO " + inTableName +
         " (" + getIdColumnName() + ", " + getTripleColumnName() + ") " +
         " VALUES (?, SDO_RDF_TRIPLE_S(?, ?, ?, ?)) ");

      }

      long    lBeTime = System.currentTimeMillis();
      String  szRead = null;

      while((szRead = inFile.readLine()) != null)
      {
        szRead = szRead.trim();
        // Ignore empty lines and comments.
        if(szRead.length() == 0 || szRead.charAt(0) == '#')
          continue;

        //### NTripleTokenizer will parse and generate the subject, property
        //### and object.
        nTriple.parse(szRead.trim());

        subject = nTriple.getSubject();
        property = nTriple.getProperty();
        object = nTriple.getObject();

        iRowCount++;

        PreparedStatement obj = null;
        if(
           (bBlankNodeModelAvailable)
           &&
           (subject.startsWith("_:")
            ||
            object.startsWith("_:"))
          )
        {
          obj = blankNodePS;
          // In batch mode position 2 takes the numeric model ID and position 6 the literal
          // "BATCH". Outside batch mode they take the model name and the blank-node model ID.
          obj.setInt(1, iRowCount);
          // Triple.
          if(bBatchMode)
            obj.setInt(2,modelID);
          else
            obj.setString(2,inModelName);
          obj.setString(3, subject);
          obj.setString(4, property);
          // Objects of up to 4000 characters are bound as strings. From 4001 characters on, the
          // object goes in a temporary CLOB, freed at the end of the load.
          if(object.length() < 4001)
            obj.setString(5, object);
          else
          {
  	          CLOB clob = CLOB.createTemporary (m_conn, false, CLOB.DURATION_SESSION);
	            tempClobs.add(clob);
	            clob.setString (1, object);
	            obj.setClob(5, clob);
          }
          if(bBatchMode)
            obj.setString(6, "BATCH");
          else
            obj.setInt(6, inBlankNodeModelId);
          // Execute.
          if(bBatchMode)
          {
            obj.setInt(7, inBlankNodeModelId);
            misMatchModelRows += obj.executeUpdate();
          }
          else
            misMatchModelRows += obj.executeUpdate();
        }
        else
        {
          obj = ps;
          // ID.
          obj.setInt(1, iRowCount);
          // Triple.
          if(bBatchMode)
            obj.setInt(2,modelID);
          else
            obj.setString(2,inModelName);
          obj.setString(3, subject);
          obj.setString(4, property);
          if(object.length() < 4001)
            obj.setString(5, object);
          else
          {
  	          CLOB clob = CLOB.createTemporary (m_conn, false, CLOB.DURATION_SESSION);
	            tempClobs.add(clob);
	            clob.setString (1, object);
	            obj.setClob(5, clob);
          }
          if(bBatchMode)
            obj.setString(6, "BATCH");
          // Execute.
          nRowCtr += obj.executeUpdate();
        }

        // Commits every m_iBatchSize*40 rows, which is every 1000 rows with the default of 25. A
        // batch size of zero makes this modulus throw.
        if(iRowCount%(m_iBatchSize*40) == 0)
          m_conn.commit();

        // Progress is printed every 100000 rows, with whole elapsed seconds.
        if(iRowCount % 100000 == 0)
        {
          m_psOut.print("\nRows: " + iRowCount);
          m_psOut.print(
            ", Elapsed time (sec): "
            + (System.currentTimeMillis() - lBeTime)/1000);
          m_psOut.println();
          m_psOut.flush();
        }
      }

      if(bBatchMode)
      {
        // blankNodePS only holds rows when a blank-node model is given, so only then does it need
        // flushing.
        if(bBlankNodeModelAvailable)
          nRowCtr += blankNodePS.sendBatch();
        nRowCtr += ps.sendBatch();
      }

      if(bBatchMode)
      {
        //### 4: Re-enable all triggers
        String odciSql =
          "ALTER TABLE " + inTableName + " ENABLE ALL TRIGGERS";

        PreparedStatement odciPS = m_conn.prepareStatement(odciSql);
        odciPS.executeUpdate();
        bTriggersDisabled = false;
        odciPS.close();

        //### 5: LOCK TABLE tablename IN SHARE MODE;
        String lockSql =
          "LOCK TABLE " + inTableName + " IN SHARE MODE NOWAIT";

        // NOWAIT makes this fail at once if another session holds a conflicting lock. The share
        // lock lasts until the commit below, so no other session can change the table while the
        // model exchange runs.
        PreparedStatement lockPS = m_conn.prepareStatement(lockSql);

        //### must finish within a wait time
        lockPS.executeUpdate();

        //### 6: SDO_RDF.EXCHANGE_MODEL   (internal call)
        CallableStatement callStmt =
          m_conn.prepareCall("{ call MDSYS.SDO_RDF_INTERNAL.EXCHANGE_MODEL_PART$(?, ?) }");
        callStmt.setInt(1, modelID);
        callStmt.setString(2,inBatchName);
        callStmt.execute();
        // Closing the statement does not release the table lock; only the commit or rollback ends
        // it.
        callStmt.close();

        //### 7: Close the lock statement
        lockPS.close();

        m_psOut.println("Batch loading successful.");
      }
      else
      {
        m_psOut.println("Loading (non-batch style) successful.");
      }

      m_conn.commit();

      m_psOut.println("Total triples converted: " + iRowCount);
      m_psOut.println();
      m_psOut.print("Elapsed time (sec): ");
      m_psOut.print((System.currentTimeMillis() - lBeTime)/1000);
      m_psOut.println();
      m_psOut.flush();
    }
    catch(Exception e_)
    {
      ex = e_;
    }
    finally
    {
      // Closed before any rollback, so that rows they still hold are rolled back too.
      try
      {
        if(blankNodePS != null)
          blankNodePS.close();
        if(ps != null)
          ps.close();
      }
      catch(Throwable th_){}

      // The last parsed triple is printed only once at least one line has been read, to locate the
      // failing input.
      if(ex != null)
      {
        if(iRowCount > 0)
        {
          m_psErr.println("Subject: " + subject);
          m_psErr.println("Property: " + property);
          m_psErr.println("Object: " + object);
          m_psErr.println("\nLoading up to rows = " + iRowCount);
          m_psErr.flush();
        }
        if(m_conn != null)
        {
          try
          {
            m_conn.rollback();
          }
          catch(Throwable th_){}
        }
        // Re-enabling the triggers is DDL and commits, so it comes after the rollback.
        if(bTriggersDisabled)
        {
          try
          {
            PreparedStatement odciPS = m_conn.prepareStatement(
              "ALTER TABLE " + inTableName + " ENABLE ALL TRIGGERS");
            odciPS.executeUpdate();
            odciPS.close();
          }
          catch(Throwable th_){}
        }
      }

      for(CLOB clob : tempClobs)
      {
        try
        {
          clob.free();
        }
        catch(Throwable th_){}
      }


      try
      {
        if(inFile != null)
          inFile.close();
      }
      catch(Throwable th_){}

      // The original exception is rethrown; failures during rollback and close are swallowed so
      // they cannot replace it.
      if(ex != null)
        throw ex;
    }
  }

  /**
   * Writes every non-reified link of inModelID to inFileName, one N-Triple per line. An empty
   * table name reads MDSYS.RDF_LINK$. Otherwise it reads MDSYS.RDFM_ followed by the name, which
   * must pass as a simple SQL name.
   */
  public void convertLinks(String inFileName, String inTableName, int inModelID)
    throws Exception
  {
    BufferedWriter outFile = null;
    int iRowCount = 0;
    Reader isSubClob = null;
    Exception ex = null;

    char[] cbuf = null;
    int bufLen = 0;
    OracleStatement stmt = null;

    try
    {
      if(m_conn == null)
        m_conn = ms_conn;

      //### If connection is still null, we cannot continue. Else, go on.
      if(m_conn == null)
        throw new Exception("DB Connection is null.");

      outFile = new BufferedWriter(new FileWriter(inFileName));

      stmt = (OracleStatement) m_conn.createStatement();
      OracleResultSet results = null;
      if(inTableName.length() == 0)
      {
        results =
          (OracleResultSet) stmt.executeQuery(
          "SELECT b.value_name.GETURL() sub, b.value_type, a.value_name.GETURL() prop, " +
          "c.value_name.GETURL() obj, c.value_type, c.long_value llit, c.literal_type lt, c.language_type lang " +
          "FROM MDSYS.RDF_VALUE$ a, MDSYS.RDF_VALUE$ b, MDSYS.RDF_VALUE$ c, MDSYS.RDF_LINK$ d " +
          "WHERE d.model_id=" + inModelID + " AND d.reif_link='N' " +
          "AND d.p_value_id=a.value_id AND d.start_node_id=b.value_id AND d.end_node_id=c.value_id " );
      }
      else
      {
        checkSqlName(inTableName, false);
        results =
          (OracleResultSet) stmt.executeQuery(
          "SELECT b.value_name.GETURL() sub, b.value_type, a.value_name.GETURL() prop, " +
          "c.value_name.GETURL() obj, c.value_type, c.long_value llit, c.literal_type lt, c.language_type lang " +
          "FROM MDSYS.RDF_VALUE$ a, MDSYS.RDF_VALUE$ b, MDSYS.RDF_VALUE$ c, MDSYS.RDFM_" + inTableName +" d " +
          "WHERE d.model_id=" + inModelID + " AND d.reif_link='N' " +
          "AND d.p_value_id=a.value_id AND d.start_node_id=b.value_id AND d.end_node_id=c.value_id " );
      }

      while (results.next ())
      {
  	    String szSub = results.getString(1);
	      String szSubType = results.getString(2);
  	    String szProp = results.getString(3);
	      String szObj= results.getString(4);
	      String szObjType= results.getString(5);
        if(szObjType.equals("CTLL") ||
           szObjType.equals("TLL") ||
           szObjType.equals("CPLL@") ||
           szObjType.equals("PLL@") ||
           szObjType.equals("CPLL") ||
           szObjType.equals("PLL") )
        {
          // Long literal types keep their text in the CLOB column, so a character stream and a
          // buffer of the CLOB's buffer size are prepared for the writes below.
          CLOB clob = results.getCLOB(6);
          isSubClob = clob.getCharacterStream();
          bufLen = clob.getBufferSize();
          cbuf = new char[bufLen];
        }

        String szLiteralType = results.getString(7);
	      String szLanguage = results.getString(8);

	      //### Turn IRI into FQMI
        if(szSubType.equals("UR"))
           szSub = "<" + szSub + ">";
        // Only URIs get angle brackets; other subjects and BN objects are written as stored. For
        // example, TL object abc with literal type T becomes "abc"^^<T>, and PL@ object abc with
        // language en becomes "abc"@en.
        if(szObjType.equals("UR"))
           szObj = "<" + szObj + ">";
	      else if(szObjType.equals("CPL") ||
                szObjType.equals("PL"))
          szObj = "\"" + szObj + "\"";
        else if(szObjType.equals("CTL") ||
                szObjType.equals("TL"))
          szObj = "\"" + szObj + "\"" + "^^<" + szLiteralType + ">";
        else if(szObjType.equals("CPL@") ||
                szObjType.equals("PL@"))
          szObj = "\"" + szObj + "\"" + "@" + szLanguage;

        //### Turn attribute IRI into FQMI
        szProp = "<" + szProp + ">";

        //### Short values are written as they are; long literals are
        //### streamed from their CLOB.
        if(szObjType.equals("UR") ||
           szObjType.equals("CPL")  ||
           szObjType.equals("BN") ||
           szObjType.equals("PL") ||
           szObjType.equals("CTL") ||
           szObjType.equals("TL") ||
           szObjType.equals("CPL@") ||
           szObjType.equals("PL@"))
        {
          outFile.write(szSub + " " + szProp + " " + szObj + " .");
          outFile.newLine();
        }
        else if(szObjType.equals("CPLL") ||
                szObjType.equals("PLL"))
        {
          // Long literals are written in three pieces: the opening quote, the streamed CLOB text,
          // then the closing quote and suffix.
          outFile.write(szSub + " " + szProp + " " + "\"");
          writeClob(cbuf, bufLen, isSubClob, outFile);
          outFile.write("\"" + " .");
          outFile.newLine();
        }
        else if(szObjType.equals("CTLL") ||
                szObjType.equals("TLL"))
        {
          outFile.write(szSub + " " + szProp + " " + "\"");
          writeClob(cbuf, bufLen, isSubClob, outFile);
          outFile.write("\"" + "^^<" + szLiteralType + "> .");
          outFile.newLine();
        }
        else if(szObjType.equals("CPLL@") ||
                szObjType.equals("PLL@"))
        {
          outFile.write(szSub + " " + szProp + " " + "\"");
          writeClob(cbuf, bufLen, isSubClob, outFile);
          outFile.write("\"" + "@" + szLanguage + " .");
          outFile.newLine();
        }
        else
        {
          outFile.write(szSub + " " + szProp + " " + szObj + " .");
          outFile.newLine();
        }
        if(isSubClob != null)
        {
          isSubClob.close();
          isSubClob = null;
        }
      }
      results.close();
      // The second close in finally is harmless, since closing a BufferedWriter again has no
      // effect.
      outFile.close();
    }
    catch(Exception e_)
    {
      ex = e_;
    }
    finally
    {
      try
      {
        if(outFile != null)
          outFile.close();
        if(isSubClob != null)
          isSubClob.close();
      }
      catch(Throwable th_){}

      // Closing the statement also closes its result set.
      try
      {
        if(stmt != null)
          stmt.close();
      }
      catch(Throwable th_){}

      if(ex != null)
        throw ex;
    }
  }

  public static void nTriple2NDMBatch(String nTripleFile,
                      String applTabName,
                      String modelName,
                      String modelTabName)
                      throws Exception
  {
    // modelName is passed on as the batch name and modelTabName as the model name. No blank-node
    // model is given.
    new NTripleConverter().loadNTriple(nTripleFile, applTabName, modelName, modelTabName, 0, true);
  }

  public static void nTriple2NDMBatch(String nTripleFile,
                      String applTabName,
                      String modelName,
                      String modelTabName,
                      int inBNMID)
                      throws Exception
  {
    new NTripleConverter().loadNTriple(nTripleFile, applTabName, modelName, modelTabName, inBNMID, true);
  }

  public static void nTriple2NDM(String nTripleFile,
                      String applTabName,
                      String modelName,
                      int inBNMID)
                      throws Exception
  {
    // Non-batch loads pass "_NA" as the batch name.
    new NTripleConverter().loadNTriple(nTripleFile, applTabName, "_NA", modelName, inBNMID, false);
  }

  public static void nTriple2NDM(String nTripleFile,
                      String applTabName,
                      String modelName)
                      throws Exception
  {
    new NTripleConverter().loadNTriple(nTripleFile, applTabName, "_NA", modelName, 0, false);
  }

  public static void NDM2NTriple(String outputFile,
                                 String applTableName,
                                 int inModelID) throws Exception
  {
    new NTripleConverter().convertLinks(outputFile, applTableName, inModelID);
  }

  //Functionality identical to nTriple2NDMBatch, but used when called
  //from within the database, a.k.a as Java Stored Procedure. Required 
  //change is the way to establish the DB connection.
  public static void nTriple2NDMBatchInner(String inputFile,
                                        String applTabName,
                                        String applTabColName,
                                        String modelName)
                                        throws Exception
  {
   NTripleConverter ntc = new NTripleConverter();
   // The connection is set on this instance only, so the static connection is neither used nor
   // changed.
   ntc.setLocalConnection(
             (OracleConnection)DriverManager.getConnection("jdbc:oracle:kprb:"));
   ntc.loadNTriple(inputFile, applTabName, applTabColName, 
                                            modelName, 0, true);
 }

 //Functionality identical to nTriple2NDMBatch, but used when called
 //from within the database, a.k.a as Java Stored Procedure. Required 
 //change is the way to establish the DB connection.
 public static void nTriple2NDMBatchInner(String inputFile,
                                       String applTabName,
                                       String applTabColName,
                                       String modelName,
                                       int inBNMID)
                                       throws Exception
 {  
  NTripleConverter ntc = new NTripleConverter();
  ntc.setLocalConnection(
                  (OracleConnection)DriverManager.getConnection("jdbc:oracle:kprb:"));
  ntc.loadNTriple(inputFile, applTabName, applTabColName, 
                                      modelName, inBNMID, true);
}

  //Functionality identical to nTriple2NDM, but used when called
  //from within the database, a.k.a as Java Stored Procedure. Required 
  //change is the way to establish the DB connection.
  public static void nTriple2NDMInner (String nTripleFile,
                      String applTabName,
                      String modelName,
                      int inBNMID)
                      throws Exception
  {
    NTripleConverter ntc =  new NTripleConverter();
    ntc.setLocalConnection(
         (OracleConnection)DriverManager.getConnection("jdbc:oracle:kprb:"));
    ntc.loadNTriple(nTripleFile, applTabName, "_NA", modelName, inBNMID, false);
  }

  //Functionality identical to nTriple2NDM, but used when called
  //from within the database, a.k.a as Java Stored Procedure. Required 
  //change is the way to establish the DB connection.
  public static void nTriple2NDMInner(String nTripleFile,
                      String applTabName,
                      String modelName)
                      throws Exception
  {
    NTripleConverter ntc =  new NTripleConverter();
    ntc.setLocalConnection(
         (OracleConnection)DriverManager.getConnection("jdbc:oracle:kprb:"));
    ntc.loadNTriple(nTripleFile, applTabName, "_NA", modelName, 0, false);
  }
}
