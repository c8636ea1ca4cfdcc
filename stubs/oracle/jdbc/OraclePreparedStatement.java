// Stand-in for the database's JDBC driver: a prepared statement with execute batching.
package oracle.jdbc;

import java.sql.SQLException;

/**
 * Only these two of Oracle's many added methods are declared.
 */
public interface OraclePreparedStatement extends java.sql.PreparedStatement
{
  /**
   * From now on executeUpdate queues its rows and sends them once inBatchValue rows wait.
   */
  void setExecuteBatch(int inBatchValue) throws SQLException;

  /**
   * Sends the queued rows and returns how many were sent.
   */
  int sendBatch() throws SQLException;
}
