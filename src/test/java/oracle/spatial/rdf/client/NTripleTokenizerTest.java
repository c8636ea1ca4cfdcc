/*
 * Runs NTripleTokenizer on single lines. Well-formed triples must come back as their three terms
 * unchanged, and malformed ones must throw with the whole line in the message.
 */
package oracle.spatial.rdf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NTripleTokenizerTest
{
  private static void assertTriple(String line, String s, String p, String o) throws Exception
  {
    NTripleTokenizer t = new NTripleTokenizer();
    t.parse(line);
    assertEquals(s, t.getSubject());
    assertEquals(p, t.getProperty());
    assertEquals(o, t.getObject());
  }

  @Test
  void keepsEachTermInItsNTripleForm() throws Exception
  {
    assertTriple("<http://e.org/s> <http://e.org/p> <http://e.org/o> .",
      "<http://e.org/s>", "<http://e.org/p>", "<http://e.org/o>");
    // A tab and double spaces separate the terms, and the blank node runs straight into the '.'.
    assertTriple("_:b1\t<http://e.org/p>  _:b2.", "_:b1", "<http://e.org/p>", "_:b2");
    assertTriple("<s> <p> \"two \\\"quoted\\\" words \\u00e9\\\\\" . # comment",
      "<s>", "<p>", "\"two \\\"quoted\\\" words \\u00e9\\\\\"");
    assertTriple("<s> <p> \"chat\"@fr-BE .", "<s>", "<p>", "\"chat\"@fr-BE");
    assertTriple("<s><p>\"1\"^^<http://www.w3.org/2001/XMLSchema#int>.",
      "<s>", "<p>", "\"1\"^^<http://www.w3.org/2001/XMLSchema#int>");
    // A 100000-character literal checks that matching a long quoted run neither fails nor
    // overflows the stack.
    String longText = "\"" + "x".repeat(100000) + "\"";
    assertTriple("<s> <p> " + longText + " .", "<s>", "<p>", longText);
  }

  @Test
  void rejectsMalformedLines()
  {
    // In order: no object, no '.', an unclosed IRI, an unclosed literal, a literal whose closing
    // quote is escaped, a literal subject, a blank-node property, and text after the '.'.
    for(String line : new String[] {
      "<s> <p> .", "<s> <p> <o>", "<s <p> <o> .", "<s> <p> \"open .", "<s> <p> \"end\\\" .",
      "\"lit\" <p> <o> .", "<s> _:p <o> .", "<s> <p> <o> . extra" })
    {
      Exception e = assertThrows(Exception.class, () -> new NTripleTokenizer().parse(line));
      assertTrue(e.getMessage().contains(line), e.getMessage());
    }
  }
}
