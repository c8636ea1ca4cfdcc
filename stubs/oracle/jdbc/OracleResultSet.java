// Stand-in for the database's JDBC driver: a result set that hands out CLOB columns.
package oracle.jdbc;

import java.sql.SQLException;

import oracle.sql.CLOB;

/**
 * Declares only getCLOB of Oracle's many added getters.
 */
public interface OracleResultSet extends java.sql.ResultSet
{
  CLOB getCLOB(int inColumnIndex) throws SQLException;
}
