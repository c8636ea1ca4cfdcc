// Stand-in for the database's JDBC driver: accepts every jdbc:oracle: URL, ignores user and
// password, and connects to the one in-memory database of this JVM (see MemoryDatabase).
package memdb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class MemoryDriver implements Driver
{
  static
  {
    try
    {
      DriverManager.registerDriver(new MemoryDriver());
    }
    catch(SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String inUrl, Properties inInfo)
  {
    // No login happens, unlike with the Oracle driver: any inInfo works, and no database has to be
    // reachable.
    return acceptsURL(inUrl) ? new MemoryDatabase().connection() : null;
  }

  public boolean acceptsURL(String inUrl)
  {
    return inUrl.startsWith("jdbc:oracle:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String inUrl, Properties inInfo)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException("getParentLogger");
  }
}
