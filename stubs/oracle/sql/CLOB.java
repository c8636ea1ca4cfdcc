// Stand-in for the database's JDBC driver: a character large object held in memory.
package oracle.sql;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

public class CLOB extends SerialClob
{
  public static final int DURATION_SESSION = 10;

  private String m_szText;

  public CLOB(String inText) throws SQLException
  {
    // SerialClob's own buffer stays empty, so inherited methods not overridden here, such as
    // position or truncate, see no text, unlike a real CLOB.
    super(new char[0]);
    m_szText = inText;
  }

  /**
   * An empty CLOB; the cache flag and duration change nothing in memory.
   */
  public static CLOB createTemporary(Connection inConn, boolean bCache, int inDuration)
    throws SQLException
  {
    return new CLOB("");
  }

  /**
   * Writes inText from the 1-based position inPos on, growing the CLOB as needed.
   */
  @Override
  public int setString(long inPos, String inText)
  {
    m_szText = new StringBuilder(m_szText)
      .replace((int) inPos - 1, (int) inPos - 1 + inText.length(), inText).toString();
    return inText.length();
  }

  @Override
  public String getSubString(long inPos, int inLength)
  {
    return m_szText.substring((int) inPos - 1, (int) inPos - 1 + inLength);
  }

  @Override
  public long length()
  {
    return m_szText.length();
  }

  @Override
  public Reader getCharacterStream()
  {
    return new StringReader(m_szText);
  }

  /**
   * How many characters a reader of this CLOB is best given per call.
   */
  public int getBufferSize()
  {
    return 8192;
  }
}
