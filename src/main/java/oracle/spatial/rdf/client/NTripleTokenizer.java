/*
 * Matches each whole line against one precompiled pattern and stores the three captured terms in
 * fields that the getters return, so one tokenizer can be reused line by line. Before any parse
 * the getters give null. A failed parse throws before the fields change, so they still hold the
 * previous line's terms.
 */
package oracle.spatial.rdf.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits one N-Triple line into its subject, property and object. Each term keeps its N-Triple
 * form: IRIs their angle brackets, blank nodes their "_:" prefix, and literals their quotes,
 * escapes, language tag or datatype. The closing '.' and a '#' comment after it are dropped.
 */
public class NTripleTokenizer
{
  private static final String IRI = "<[^<>\\s]*>";
  /**
   * The last character may not be '.', so in "_:b2." the dot is left to end the triple.
   */
  private static final String BLANK_NODE = "_:[^\\s<>\"]*[^\\s<>\".]";
  // Runs of plain characters are taken whole, so long literals do not deepen the regex stack.
  private static final String LITERAL =
    "\"(?:[^\"\\\\]++|\\\\.)*+\"(?:@[A-Za-z]+(?:-[A-Za-z0-9]+)*|\\^\\^" + IRI + ")?";
  private static final String SPACE = "[ \\t]*";

  /**
   * The property may only be an IRI. Spaces and tabs between terms are optional, so terms may
   * touch, as in <s><p><o>.
   */
  private static final Pattern ms_patTriple = Pattern.compile(
    SPACE + "(" + IRI + "|" + BLANK_NODE + ")" + SPACE + "(" + IRI + ")" + SPACE +
    "(" + IRI + "|" + BLANK_NODE + "|" + LITERAL + ")" + SPACE + "\\." + SPACE + "(?:#.*)?");

  private String m_szSubject = null;
  private String m_szProperty = null;
  private String m_szObject = null;

  /**
   * Parses one line. A line that is not subject, property, object and '.' throws an exception
   * that shows the line.
   */
  public void parse(String inLine)
    throws Exception
  {
    Matcher m = ms_patTriple.matcher(inLine);
    if(!m.matches())
      throw new Exception("Malformed N-Triple line: " + inLine);

    m_szSubject = m.group(1);
    m_szProperty = m.group(2);
    m_szObject = m.group(3);
  }

  public String getSubject()
  {
    return m_szSubject;
  }

  public String getProperty()
  {
    return m_szProperty;
  }

  public String getObject()
  {
    return m_szObject;
  }
}
