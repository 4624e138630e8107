/*
 * Parses property list files into a tree of Dictionary, List, String, Long, Double, Boolean, Date
 * and byte[] values. readAnyFormat reads the whole file, refuses the binary format, and chooses
 * the XML parser when the trimmed text opens with '<', or the ASCII reader otherwise; in both
 * cases the root must be a dictionary. The XML is parsed to a DOM and walked recursively by tag
 * name. The ASCII reader is a recursive-descent parser that keeps one position in the text and
 * only moves it forward. Malformed input reaches the caller as an IOException that names the file.
 */
package com.jetbrains.cidr.xcode.plist;

import com.jetbrains.cidr.xcode.Dictionary;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads property lists, in the XML format or the old-style ASCII format of .xcspec files.
 */
public class PlistDriver {
  /**
   * Reads a property list whose root is a dictionary, in either format.
   */
  @NotNull
  public static Dictionary readAnyFormat(@NotNull File file) throws IOException {
    byte[] bytes = Files.readAllBytes(file.toPath());
    // The UTF-8 text serves the format check and the ASCII reader, while the XML parser gets the
    // raw bytes and so reads the document's own encoding declaration.
    String text = new String(bytes, StandardCharsets.UTF_8);
    // Binary lists begin with the marker bplist and are refused before either parser sees them.
    if (text.startsWith("bplist")) throw new IOException("binary property lists are not supported: " + file);
    // The trim lets leading whitespace come before the XML declaration.
    Object root = text.trim().startsWith("<") ? readXml(bytes, file) : new AsciiReader(text, file).readRoot();
    if (!(root instanceof Dictionary)) throw new IOException("the root of " + file + " is not a dictionary");
    return (Dictionary)root;
  }

  private static Object readXml(byte[] bytes, File file) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // the DOCTYPE names Apple's DTD by URL, which is neither fetched nor needed
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Element plist = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
      List<Element> children = elements(plist);
      // The plist element must wrap exactly one value element; whitespace between tags does not
      // count, because elements() keeps only Element nodes.
      if (!plist.getTagName().equals("plist") || children.size() != 1) throw new IOException("not a property list: " + file);
      return xmlValue(children.get(0));
    }
    catch (IOException e) {
      // IOExceptions raised by the checks here pass through as they are instead of being wrapped
      // again below.
      throw e;
    }
    catch (Exception e) {
      // Parser, configuration and number-format errors are wrapped, so each failure reaches the
      // caller as an IOException.
      throw new IOException("cannot read " + file + ": " + e.getMessage(), e);
    }
  }

  private static Object xmlValue(Element element) throws IOException {
    // The element's full text is used by the scalar cases; a string is returned untrimmed, so its
    // leading and trailing spaces are kept.
    String text = element.getTextContent();
    switch (element.getTagName()) {
      case "dict": {
        Map<String, Object> map = new LinkedHashMap<>();
        List<Element> children = elements(element);
        // Children alternate key and value, and the loop stops before an unpaired last child,
        // which the check after the loop reports; with 5 children, pairs 0-1 and 2-3 are read and
        // the fifth child throws.
        for (int i = 0; i + 1 < children.size(); i += 2) {
          if (!children.get(i).getTagName().equals("key")) throw new IOException("expected <key> in <dict>, found <" + children.get(i).getTagName() + ">");
          // A repeated key keeps the place of its first entry but takes the later value, as
          // LinkedHashMap does.
          map.put(children.get(i).getTextContent(), xmlValue(children.get(i + 1)));
        }
        if (children.size() % 2 != 0) throw new IOException("a <key> without a value in <dict>");
        return new Dictionary(map);
      }
      case "array": {
        List<Object> list = new ArrayList<>();
        for (Element child : elements(element)) list.add(xmlValue(child));
        return list;
      }
      case "string":
        return text;
      case "integer":
        // Integers become Long, and text out of long range or not numeric throws
        // NumberFormatException, which readXml wraps.
        return Long.parseLong(text.trim());
      case "real":
        return Double.parseDouble(text.trim());
      case "true":
        return Boolean.TRUE;
      case "false":
        return Boolean.FALSE;
      case "date":
        // Instant.parse expects ISO-8601 instant text in UTC ending in Z.
        return Date.from(Instant.parse(text.trim()));
      case "data":
        // The MIME decoder ignores line breaks and other characters outside the base64 alphabet,
        // so data wrapped over many lines still decodes.
        return Base64.getMimeDecoder().decode(text.trim());
      default:
        throw new IOException("unknown property list element <" + element.getTagName() + ">");
    }
  }

  /**
   * Collects only the element children, in document order; text, comment and whitespace nodes are
   * skipped.
   */
  private static List<Element> elements(Element parent) {
    List<Element> result = new ArrayList<>();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element) result.add((Element)child);
    }
    return result;
  }

  /**
   * The old-style format: { key = value; ... }, ( value, ... ), "quoted" or bare strings, <hex data>, and comments.
   */
  private static class AsciiReader {
    private final String myText;
    private final File myFile;
    /**
     * The offset of the next unread character; every read method moves it past what it consumed.
     */
    private int myPos;

    AsciiReader(String text, File file) {
      myText = text;
      myFile = file;
    }

    /**
     * After the root value only whitespace or comments may remain.
     */
    Object readRoot() throws IOException {
      Object root = readValue();
      skipSpaceAndComments();
      if (myPos < myText.length()) throw error("unexpected text after the root value");
      return root;
    }

    private Object readValue() throws IOException {
      skipSpaceAndComments();
      // Running out of text where a value is due is an error, which also reports an unclosed brace
      // or parenthesis.
      if (myPos >= myText.length()) throw error("unexpected end");
      char c = myText.charAt(myPos);
      if (c == '{') {
        myPos++;
        Map<String, Object> map = new LinkedHashMap<>();
        // Entries take the form key = value; up to the closing brace, and eat skips whitespace and
        // comments before it looks.
        while (!eat('}')) {
          Object key = readValue();
          // A key is parsed like any value, so a dictionary, list or data key is caught here.
          if (!(key instanceof String)) throw error("a dictionary key must be a string");
          expect('=');
          map.put((String)key, readValue());
          expect(';');
        }
        return new Dictionary(map);
      }
      if (c == '(') {
        myPos++;
        List<Object> list = new ArrayList<>();
        // A comma after an element lets the loop test for ')' again, so a trailing comma is
        // accepted: "( a , )" gives [a].
        while (!eat(')')) {
          list.add(readValue());
          if (!eat(',')) {
            // Without a comma the list must close at once, so "( a b )" fails with expected ')' at
            // b.
            expect(')');
            break;
          }
        }
        return list;
      }
      if (c == '<') {
        int end = myText.indexOf('>', myPos);
        if (end < 0) throw error("unterminated data");
        // Whitespace inside the angle brackets is dropped, so "<0a 0b>" and "<0a0b>" both give the
        // same two bytes.
        String hex = myText.substring(myPos + 1, end).replaceAll("\\s", "");
        myPos = end + 1;
        // Each pair of hex digits makes one byte, and an odd last digit is left out: "abc" gives
        // one byte from "ab".
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
      }
      if (c == '"') return readQuoted();
      // Any other value is a bare string of characters that isBare accepts, so a number such as 42
      // stays the string "42".
      int start = myPos;
      while (myPos < myText.length() && isBare(myText.charAt(myPos))) myPos++;
      // If not even one bare character follows, the character here fits no rule, such as a stray
      // '='.
      if (start == myPos) throw error("unexpected '" + c + "'");
      return myText.substring(start, myPos);
    }

    /**
     * Reads from the opening quote to the next unescaped quote, and turns backslash escapes into
     * the characters they stand for.
     */
    private String readQuoted() throws IOException {
      StringBuilder result = new StringBuilder();
      myPos++;
      while (myPos < myText.length() && myText.charAt(myPos) != '"') {
        char c = myText.charAt(myPos++);
        // A backslash that is the last character of the text is appended as it is, and the string
        // is then reported as unterminated.
        if (c == '\\' && myPos < myText.length()) {
          char e = myText.charAt(myPos++);
          switch (e) {
            case 'n': result.append('\n'); break;
            case 't': result.append('\t'); break;
            case 'r': result.append('\r'); break;
            case 'U': case 'u':
              result.append((char)Integer.parseInt(myText.substring(myPos, myPos + 4), 16));
              myPos += 4;
              break;
            default:
              if (e >= '0' && e <= '7') {
                // An octal escape takes up to three digits beginning with e: end starts at e and
                // may reach myPos+2, so \101 gives 'A' (65), and \7x gives char 7 with x left to
                // read.
                int end = myPos - 1;
                while (end < myPos + 2 && end < myText.length() && myText.charAt(end) >= '0' && myText.charAt(end) <= '7') end++;
                result.append((char)Integer.parseInt(myText.substring(myPos - 1, end), 8));
                myPos = end;
              }
              else {
                // Any other escaped character stands for itself, so \" gives a quote and \\ a
                // backslash.
                result.append(e);
              }
          }
        }
        else {
          result.append(c);
        }
      }
      if (myPos >= myText.length()) throw error("unterminated string");
      myPos++;
      return result.toString();
    }

    private static boolean isBare(char c) {
      // The characters allowed in an unquoted string: letters, digits and _$+/:.- cover
      // identifiers, paths and values such as 1.0.
      return Character.isLetterOrDigit(c) || "_$+/:.-".indexOf(c) >= 0;
    }

    private void skipSpaceAndComments() {
      while (myPos < myText.length()) {
        if (Character.isWhitespace(myText.charAt(myPos))) {
          myPos++;
        }
        else if (myText.startsWith("//", myPos)) {
          int end = myText.indexOf('\n', myPos);
          myPos = end < 0 ? myText.length() : end + 1;
        }
        else if (myText.startsWith("/*", myPos)) {
          int end = myText.indexOf("*/", myPos + 2);
          myPos = end < 0 ? myText.length() : end + 2;
        }
        else {
          return;
        }
      }
    }

    /**
     * Consumes c only if it is the next character after whitespace and comments; otherwise the
     * position is left after the skipped whitespace.
     */
    private boolean eat(char c) {
      skipSpaceAndComments();
      if (myPos < myText.length() && myText.charAt(myPos) == c) {
        myPos++;
        return true;
      }
      return false;
    }

    private void expect(char c) throws IOException {
      if (!eat(c)) throw error("expected '" + c + "'");
    }

    /**
     * The message gives the file and the current offset, which is where parsing stopped.
     */
    private IOException error(String message) {
      return new IOException(myFile + ": " + message + " at offset " + myPos);
    }
  }
}
