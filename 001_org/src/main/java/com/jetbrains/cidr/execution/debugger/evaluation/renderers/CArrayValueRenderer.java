/*
 * Renders C arrays in the debugger views. createIfCArray reads the element count from the
 * bracketed suffix of the variable's type. The value text is then either the backend's readable
 * string or, for C-string types, a quoted literal rebuilt from the first batch of elements.
 * Children are fetched in batches from the current index and addressed as parent[index].
 */
package com.jetbrains.cidr.execution.debugger.evaluation.renderers;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrElementValue;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrPhysicalValue;
import com.jetbrains.cidr.execution.debugger.evaluation.EvaluationContext;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CArrayValueRenderer extends ContainerValueRenderer {
  public static final String ERROR_READING_VARIABLE = "<error reading variable>";
  /**
   * Splits one element's readable value into its signed code, an optional L, u or U prefix, the
   * quoted text, and the closing quote or the error marker. For example, "72 'H'" gives 72, an
   * empty prefix and H.
   */
  private static final Pattern CHARACTER_PATTERN = Pattern.compile("(\\-?\\d+) *([LuU]?)'(.*)('|" + Pattern.quote(ERROR_READING_VARIABLE) + ")");
  private final int arrayLength;
  private final boolean readableOnly;
  /**
   * Set only in the constructor, and only when readableOnly is false.
   */
  private boolean isCString = false;

  public CArrayValueRenderer(CidrPhysicalValue value, int arrayLength, boolean readableOnly) {
    super(value);
    this.arrayLength = arrayLength;
    this.readableOnly = readableOnly;

    if (!readableOnly) {
      this.isCString = myValue.getTypesHelper().isCStringType(myValue);
    }
  }

  @Nullable
  public static ValueRenderer createIfCArray(final CidrPhysicalValue value, final LLValue var, boolean readableOnly) {
    // The greedy prefix captures the digits of the last bracket pair, so "char [16]" yields "16".
    // A type with no brackets gives no match and a null result.
    final List<String> match = StringUtil.findMatches(var.getBestType(), Pattern.compile(".*\\[(\\d*)\\]"));
    CArrayValueRenderer result = null;
    if (match.size() > 0) {
      try {
        final String s = match.get(0);
        final int arrayLength;
        try {
          // Empty brackets give a length of 0. Digits too long for a long throw here, and the
          // outer catch turns that into a null result.
          arrayLength = s.length() != 0 ? (int)Long.parseLong(s) : 0;
        }
        catch (NumberFormatException e) {
          throw e;
        }
        result = new CArrayValueRenderer(value, arrayLength, readableOnly);
      } catch (NumberFormatException ignored) {
      }
    }
    return result;
  }

  @Override
  @NotNull
  protected String doComputeValue(@NotNull final EvaluationContext context) throws ExecutionException {
    if (readableOnly) {
      return myValue.getVar().getReadableValue();
    }
    if (isCString) {
      try {
        // Only the first getBatchSize() elements are read, so a longer string stops at that many
        // characters.
        final List<LLValue> children = context.getVariableChildrenRange(myValue.getVar(), 0, getBatchSize());

        String resultString = new String();
        String charType = "";
        for (LLValue ch : children) {
          context.checkExpiration();
          final String value = ch.getReadableValue();
          final Matcher matcher = CHARACTER_PATTERN.matcher(value);
          // An element that can't be parsed is logged and ends the string with the characters
          // collected so far.
          if (!matcher.matches()) {
            CidrDebuggerLog.LOG.error("failed to parse character: " + value);
            break;
          }
          int charCode = Integer.parseInt(matcher.group(1));
          // A zero code is the terminator.
          if (charCode == 0) break;
          charType = matcher.group(2);
          String charString = matcher.group(3);
          final String meta = matcher.group(4);
          if (charCode < 0) {
            if ("u".equals(charType)) {
              // negative u'..' codes are mapped to their unsigned 16-bit value
              charCode += 65536;
            }
          }

          // Characters the backend could not read are rebuilt from their code. Codes 0x20 to 0x7e
          // become the character itself; otherwise a plain char gets an octal escape and a
          // prefixed one a hex escape. For example, plain -56 becomes 200 and then \310.
          if (ERROR_READING_VARIABLE.equals(meta)) {
            if (charCode < 0) {
              // negative plain chars are mapped to their unsigned 8-bit value
              if (charType.isEmpty()) {
                charCode += 256;
              }
            }

            if (charCode >= 0x20 && charCode <= 0x7e) {
              charString = Character.toString((char)charCode);
            } else {
              if (charType.isEmpty()) {
                charString = String.format("\\%03o", charCode);
              } else {
                charString = String.format("\\x%x", charCode);
              }
            }
          }

          // For the L, u and U prefixes, a defined code point replaces the text, so code 233
          // renders as é.
          if ("L".equals(charType) || "u".equals(charType) || "U".equals(charType)) {
            if (Character.isDefined(charCode)) {
              charString = String.copyValueOf(Character.toChars(charCode));
            }
          }
          resultString += charString;
        }
        // The prefix of the last parsed element goes in front, giving L"..." for wide elements.
        // When no element was parsed, the result is a bare pair of quotes.
        final String result = charType + "\"" + resultString + "\"";
        return result;
      }
      catch (DBCannotCollectVariablesException e) {
        // Elements that can't be collected leave the value empty.
        return "";
      }
    }
    return "";
  }

  @Override
  protected int computeChildrenCount(@NotNull final EvaluationContext context) {
    // This is the length parsed from the type, which is 0 for unsized arrays.
    return arrayLength;
  }

  @Override
  @NotNull
  public String getChildEvaluationExpression(@NotNull final CidrPhysicalValue child, final boolean needDereference) {
    try {
      // Children must be CidrElementValue. A parent buf with index 3 gives "(buf)[3]".
      final String evaluationExpression = "(" + myValue.getEvaluationExpression() + ")[" + ((CidrElementValue)child).getIndex() + "]";
      return evaluationExpression;
    }
    catch (NumberFormatException e) {
      throw e;
    }
  }

  @Override
  protected void doComputeChildren(@NotNull final EvaluationContext context, @NotNull final XCompositeNode container, final boolean initial)
    throws ExecutionException, DBCannotCollectVariablesException {
    // getCurrentIndex() is read again after the batch is added, so the remainder counts from
    // wherever adding left the index. A positive remainder makes the node offer more children.
    addElementsTo(context, context.getVariableChildrenRange(myValue.getVar(), getCurrentIndex(), getBatchSize()), container, true);
    final int childrenCountLeft = arrayLength - getCurrentIndex();
    if (childrenCountLeft > 0) {
      container.tooManyChildren(childrenCountLeft);
    }
  }
}
