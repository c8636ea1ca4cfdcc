// Stand-in for the database's JDBC driver: a statement of the in-memory database of memdb.
package oracle.jdbc;

/**
 * Declares nothing of its own, unlike Oracle's interface.
 */
public interface OracleStatement extends java.sql.Statement
{
}
