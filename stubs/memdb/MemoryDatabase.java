// Stand-in for the database: runs the SQL that NTripleConverter and its callers send on tables,
// RDF models, values and links held in memory. All connections of one JVM share that data; each
// instance is one connection, which keeps what it changed since its last commit to roll it back.
package memdb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.sql.CLOB;

class MemoryDatabase
{
  record Table(List<String> columns, List<Object[]> rows) {}
  record Model(int id, String name) {}
  record Value(String text, String type, String literalType, String language, String longValue) {}
  record Link(int modelId, Value s, Value p, Value o) {}
  record Batch(int modelId, List<Link> links) {}

  /**
   * Every connection reads and writes these maps directly, so rows not yet committed are at once
   * visible to other connections in this stub. The database, unlike this, shows them to other
   * sessions only after commit.
   */
  private static final Map<String, Table> ms_tables = new HashMap<>();
  private static final List<Model> ms_models = new ArrayList<>();
  private static final Map<String, Value> ms_values = new HashMap<>();
  private static final List<Link> ms_links = new ArrayList<>();
  private static final Map<String, Batch> ms_batches = new HashMap<>();
  private static final Set<String> ms_disabledTriggers = new HashSet<>();

  private static final String SIMPLE_NAME = "(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"]+\")";
  private static final Pattern ms_patLiteral =
    Pattern.compile("\"(.*)\"(?:@([A-Za-z0-9-]+)|\\^\\^<([^<>\\s]*)>)?", Pattern.DOTALL);

  private final List<Runnable> m_undo = new ArrayList<>();
  private boolean m_bAutoCommit = true;

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> inType, InvocationHandler inHandler, Class<?>... inMore)
  {
    Class<?>[] types = Arrays.copyOf(inMore, inMore.length + 1);
    types[inMore.length] = inType;
    return (T) Proxy.newProxyInstance(MemoryDatabase.class.getClassLoader(), types, inHandler);
  }

  private static SQLException unsupported(Method inMethod)
  {
    return new SQLFeatureNotSupportedException("Not supported: " + inMethod.getName());
  }

  OracleConnection connection()
  {
    return proxy(OracleConnection.class, (p, m, a) ->
    {
      switch(m.getName())
      {
        case "setAutoCommit":
          m_bAutoCommit = (Boolean) a[0];
          if(m_bAutoCommit)
            m_undo.clear();
          return null;
        case "commit":
          m_undo.clear();
          return null;
        case "rollback":
          for(int i = m_undo.size() - 1; i >= 0; i--)
            m_undo.get(i).run();
          m_undo.clear();
          return null;
        // Closing does nothing here. Unlike a real JDBC connection, a closed one still runs
        // statements, and its uncommitted changes stay in place.
        case "close":
          return null;
        case "prepareStatement":
        case "prepareCall":
          return statement((String) a[0]);
        case "createStatement":
          return statement(null);
      }
      throw unsupported(m);
    });
  }

  /**
   * A statement for inSql, or for the SQL given to executeQuery when inSql is null. With
   * setExecuteBatch, executeUpdate queues its rows until that many wait.
   */
  private Object statement(String inSql)
  {
    Map<Integer, Object> params = new HashMap<>();
    List<Map<Integer, Object>> queue = new ArrayList<>();
    int[] executeBatch = {0};
    return proxy(OraclePreparedStatement.class, (p, m, a) ->
    {
      switch(m.getName())
      {
        case "setString":
        case "setInt":
        case "setClob":
          params.put((Integer) a[0], a[1]);
          return null;
        case "setExecuteBatch":
          executeBatch[0] = (Integer) a[0];
          return null;
        case "executeUpdate":
          if(executeBatch[0] <= 0)
            return run(inSql, params);
          queue.add(new HashMap<>(params));
          return queue.size() < executeBatch[0] ? 0 : send(inSql, queue);
        case "sendBatch":
          return send(inSql, queue);
        case "execute":
          return !(run(inSql, params) instanceof Integer);
        case "executeQuery":
          // executeQuery with an SQL argument runs that SQL even on a statement from
          // prepareStatement or prepareCall, unlike JDBC, which throws for that call on a prepared
          // statement.
          return a == null ? run(inSql, params) : run((String) a[0], Map.of());
        case "close":
          return null;
      }
      throw unsupported(m);
    }, CallableStatement.class, OracleStatement.class);
  }

  private int send(String inSql, List<Map<Integer, Object>> inQueue) throws SQLException
  {
    List<Map<Integer, Object>> rows = new ArrayList<>(inQueue);
    inQueue.clear();
    for(Map<Integer, Object> row : rows)
      run(inSql, row);
    return rows.size();
  }

  private static OracleResultSet resultSet(String[] inLabels, List<Object[]> inRows)
  {
    int[] cursor = {-1};
    return proxy(OracleResultSet.class, (p, m, a) ->
    {
      if(m.getName().equals("next"))
        return ++cursor[0] < inRows.size();
      if(m.getName().equals("close"))
        return null;
      int col = a[0] instanceof String
        ? Arrays.asList(inLabels).indexOf(((String) a[0]).toUpperCase()) + 1 : (Integer) a[0];
      if(col < 1)
        throw new SQLException("Invalid column name: " + a[0]);
      Object v = inRows.get(cursor[0])[col - 1];
      switch(m.getName())
      {
        case "getInt":
          // A null column value throws NullPointerException here, unlike JDBC, whose getInt gives
          // 0 for SQL NULL.
          return ((Number) v).intValue();
        case "getString":
          return v == null ? null : v.toString();
        case "getCLOB":
          return v;
      }
      throw unsupported(m);
    });
  }

  private static OracleResultSet oneValue(String inLabel, Object inValue)
  {
    return resultSet(new String[] {inLabel}, List.<Object[]>of(new Object[] {inValue}));
  }

  private static Table table(String inName) throws SQLException
  {
    Table t = ms_tables.get(inName.toUpperCase());
    if(t == null)
      throw new SQLException("Table or view does not exist: " + inName);
    return t;
  }

  /**
   * The models with the given ID (an Integer) or name: one or none.
   */
  private static List<Model> models(Object inKey)
  {
    return ms_models.stream().filter(m -> inKey.equals(m.id())
      || inKey instanceof String && m.name().equalsIgnoreCase((String) inKey)).toList();
  }

  private static Model model(Object inKey) throws SQLException
  {
    List<Model> found = models(inKey);
    if(found.isEmpty())
      throw new SQLException("No such RDF model: " + inKey);
    return found.get(0);
  }

  private <T> void add(List<T> inList, T inItem)
  {
    inList.add(inItem);
    m_undo.add(() -> inList.remove(inList.lastIndexOf(inItem)));
  }

  /**
   * Puts inValue under inKey, or removes the key when inValue is null.
   */
  private <K, V> void put(Map<K, V> inMap, K inKey, V inValue)
  {
    V old = inValue == null ? inMap.remove(inKey) : inMap.put(inKey, inValue);
    m_undo.add(() ->
    {
      if(old == null)
        inMap.remove(inKey);
      else
        inMap.put(inKey, old);
    });
  }

  /**
   * The value of an N-Triple term; a term bound as a CLOB gets a long literal type.
   */
  private Value value(Object inTerm) throws SQLException
  {
    boolean bLong = inTerm instanceof Clob;
    String term = bLong
      ? ((Clob) inTerm).getSubString(1, (int) ((Clob) inTerm).length()) : (String) inTerm;
    if(!bLong && term.length() > 4000)
      throw new SQLException("String of more than 4000 characters bound: " + term.substring(0, 40));
    Value v = ms_values.get(term);
    if(v != null)
      return v;
    Matcher m = ms_patLiteral.matcher(term);
    if(term.matches("<[^<>\\s]*>"))
      v = new Value(term.substring(1, term.length() - 1), "UR", null, null, null);
    else if(term.matches("_:\\S+"))
      v = new Value(term, "BN", null, null, null);
    else if(m.matches())
    {
      String type = m.group(3) != null ? "TL" : m.group(2) != null ? "PL@" : "PL";
      // A long literal's text is only in its long value.
      v = bLong ? new Value(null, type.replaceFirst("L", "LL"), m.group(3), m.group(2), m.group(1))
        : new Value(m.group(1), type, m.group(3), m.group(2), null);
    }
    else
      throw new SQLException("Not an RDF term: " + term);
    put(ms_values, term, v);
    return v;
  }

  private static Matcher match(String inRegex, String inSql)
  {
    Matcher m = Pattern.compile(inRegex, Pattern.CASE_INSENSITIVE).matcher(inSql);
    return m.matches() ? m : null;
  }

  /**
   * Runs one statement: a query gives its result set, any other statement its row count.
   */
  private Object run(String inSql, Map<Integer, Object> p) throws SQLException
  {
    // One space between words and none around brackets and commas.
    String sql = inSql.trim().replaceAll("\\s+", " ").replaceAll(" ?([(),{}]) ?", "$1");
    for(int i = 1; i <= sql.length() - sql.replace("?", "").length(); i++)
      if(!p.containsKey(i))
        throw new SQLException("Missing IN or OUT parameter at index " + i + ": " + inSql);

    // Only the statement shapes matched below are understood, after spacing is normalized; any
    // other SQL throws, unlike the database. CREATE TABLE drops column types, and LOCK TABLE only
    // checks that the table exists, taking no lock.
    Object result = 0;
    Matcher m;
    if((m = match("CREATE TABLE (\\S+?)\\((.*)\\)", sql)) != null)
    {
      m_undo.clear();
      if(ms_tables.containsKey(m.group(1).toUpperCase()))
        throw new SQLException("Name is already used by an existing object: " + m.group(1));
      List<String> columns = new ArrayList<>();
      for(String column : m.group(2).split(",(?![^(]*\\))"))
        columns.add(column.trim().split(" ")[0].toUpperCase());
      ms_tables.put(m.group(1).toUpperCase(), new Table(columns, new ArrayList<>()));
    }
    else if(sql.equalsIgnoreCase("{call SDO_RDF.CREATE_RDF_MODEL(?,?,?)}"))
    {
      if(!table((String) p.get(2)).columns().contains(((String) p.get(3)).toUpperCase()))
        throw new SQLException("No column " + p.get(3) + " in table " + p.get(2));
      if(!models(p.get(1)).isEmpty())
        throw new SQLException("RDF model already exists: " + p.get(1));
      add(ms_models, new Model(ms_models.stream().mapToInt(Model::id).max().orElse(0) + 1,
        (String) p.get(1)));
    }
    else if(sql.equalsIgnoreCase("SELECT SDO_RDF.GET_MODEL_ID(?)id FROM DUAL"))
    {
      List<Object[]> rows = new ArrayList<>();
      for(Model x : models(p.get(1)))
        rows.add(new Object[] {x.id()});
      result = resultSet(new String[] {"ID"}, rows);
    }
    else if((m = match("SELECT SYS.DBMS_ASSERT.(SIMPLE|QUALIFIED)_SQL_NAME\\(\\?\\)FROM DUAL",
      sql)) != null)
    {
      String name = (String) p.get(1);
      if(!name.matches(m.group(1).equalsIgnoreCase("SIMPLE")
        ? SIMPLE_NAME : SIMPLE_NAME + "(?:\\." + SIMPLE_NAME + ")*"))
        throw new SQLException("Invalid SQL name: " + name);
      result = oneValue("NAME", name);
    }
    else if((m = match("SELECT COUNT\\(\\*\\)cnt FROM (\\S+)", sql)) != null)
      result = oneValue("CNT", table(m.group(1)).rows().size());
    else if((m = match("\\{call MDSYS.SDO_RDF_INTERNAL.START_BATCH\\$\\((\\?,)?\\?,\\?,\\?\\)\\}",
      sql)) != null)
    {
      int k = m.group(1) == null ? 0 : 1;
      Model model = model(p.get(2 + k));
      if(!p.get(1 + k).equals(model.id()))
        throw new SQLException("Model ID " + p.get(1 + k) + " is not the ID of " + model.name());
      put(ms_batches, (String) p.get(3 + k), new Batch(model.id(), new ArrayList<>()));
    }
    else if((m = match("ALTER TABLE (\\S+) (DISABLE|ENABLE) ALL TRIGGERS", sql)) != null)
    {
      m_undo.clear();
      table(m.group(1));
      if(m.group(2).equalsIgnoreCase("DISABLE"))
        ms_disabledTriggers.add(m.group(1).toUpperCase());
      else
        ms_disabledTriggers.remove(m.group(1).toUpperCase());
    }
    else if((m = match("LOCK TABLE (\\S+) IN SHARE MODE NOWAIT", sql)) != null)
      table(m.group(1));
    else if((m = match("INSERT INTO (\\S+?)\\((\\S+?),(\\S+?)\\)VALUES" +
      "\\(\\?,SDO_RDF_TRIPLE_S\\(\\?,\\?,\\?,\\?(,\\?){0,2}\\)\\)", sql)) != null)
    {
      // Parameters: row ID; model name, or model ID in the BATCH forms; subject, property,
      // object; then 'BATCH' and the blank-node model ID, either or both.
      Table t = table(m.group(1));
      int idCol = t.columns().indexOf(m.group(2).toUpperCase());
      int tripleCol = t.columns().indexOf(m.group(3).toUpperCase());
      if(idCol < 0 || tripleCol < 0)
        throw new SQLException("Invalid identifier in " + inSql);
      boolean bBatch = "BATCH".equals(p.get(6));
      Model model = model(p.get(2));
      if(p.containsKey(bBatch ? 7 : 6))
        model(p.get(bBatch ? 7 : 6));
      Batch batch = null;
      for(Batch b : bBatch ? ms_batches.values() : List.<Batch>of())
        if(b.modelId() == model.id())
          batch = b;
      if(bBatch && batch == null)
        throw new SQLException("No batch started for model " + model.name());
      Link link = new Link(model.id(), value(p.get(3)), value(p.get(4)), value(p.get(5)));
      Object[] row = new Object[t.columns().size()];
      row[idCol] = p.get(1);
      row[tripleCol] = link;
      add(t.rows(), row);
      // Outside batch mode the table's trigger adds the triple to the model.
      if(bBatch || !ms_disabledTriggers.contains(m.group(1).toUpperCase()))
        add(bBatch ? batch.links() : ms_links, link);
      result = 1;
    }
    else if(sql.equalsIgnoreCase("{call MDSYS.SDO_RDF_INTERNAL.EXCHANGE_MODEL_PART$(?,?)}"))
    {
      Batch batch = ms_batches.get((String) p.get(2));
      if(batch == null || !p.get(1).equals(batch.modelId()))
        throw new SQLException("No batch " + p.get(2) + " started for model ID " + p.get(1));
      put(ms_batches, (String) p.get(2), null);
      for(Link link : batch.links())
        add(ms_links, link);
    }
    else if((m = match("\\QSELECT b.value_name.GETURL()sub,b.value_type,a.value_name.GETURL()prop," +
      "c.value_name.GETURL()obj,c.value_type,c.long_value llit,c.literal_type lt," +
      "c.language_type lang FROM MDSYS.RDF_VALUE$ a,MDSYS.RDF_VALUE$ b,MDSYS.RDF_VALUE$ c," +
      "MDSYS.\\E(?:RDF_LINK\\$|RDFM_(\\S+)) d WHERE d.model_id=(-?\\d+)\\Q AND d.reif_link='N' " +
      "AND d.p_value_id=a.value_id AND d.start_node_id=b.value_id " +
      "AND d.end_node_id=c.value_id\\E", sql)) != null)
    {
      int modelId = Integer.parseInt(m.group(2));
      int viewId = m.group(1) == null ? modelId : model(m.group(1)).id();
      List<Object[]> rows = new ArrayList<>();
      for(Link l : ms_links)
        if(l.modelId() == modelId && viewId == modelId)
          rows.add(new Object[] {l.s().text(), l.s().type(), l.p().text(), l.o().text(),
            l.o().type(), l.o().longValue() == null ? null : new CLOB(l.o().longValue()),
            l.o().literalType(), l.o().language()});
      // With no labels, these columns can be read only by index in this stub, unlike the database,
      // where aliases such as sub, prop and obj also work.
      result = resultSet(new String[0], rows);
    }
    else
      throw new SQLException("Unsupported SQL: " + inSql);

    if(m_bAutoCommit)
      m_undo.clear();
    return result;
  }
}
