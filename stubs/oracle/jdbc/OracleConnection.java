// Stand-in for the database's JDBC driver: a connection to the in-memory database of memdb.
package oracle.jdbc;

/**
 * Declares nothing of its own here, unlike Oracle's interface, which adds many methods.
 */
public interface OracleConnection extends java.sql.Connection
{
}
