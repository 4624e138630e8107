/*
 * Finds and removes the class-level calls that declare reader, writer and accessor properties in a
 * Ruby class, working from the class's symbol and its FIELD_READER and FIELD_WRITER children. Each
 * lookup first resolves the class's symbol with SymbolUtil.getSymbolByContainer and yields nothing
 * when it is absent. A symbol's kind is then settled by comparing the RPropertyType's toString()
 * with the command name of the symbol's declaring RCall. removeProperty builds on the same lookups
 * and rewrites or deletes the declaring calls in the PSI tree.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.hash.HashSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.actions.generate.RPropertyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Children;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyPropertiesUtil {

  @Nullable
  public static RCall findFirstPropertyDeclaration(RClass rclass, RPropertyType type) {
    // With no symbol for the class there are no children to search, so every property type gives
    // null.
    if (SymbolUtil.getSymbolByContainer(rclass) == null) return null;
    switch (type) {
      case READER:
        for (Symbol reader : getReaders(rclass)) {
          if (isReader(reader)) return (RCall)reader.getPsiElement();
        }
        return null;
      case WRITER:
        for (Symbol writer : getWriters(rclass)) {
          if (isWriter(writer)) return (RCall)writer.getPsiElement();
        }
        return null;
      // Readers are searched before writers, so an accessor call reached through a reader symbol
      // is returned ahead of one reached through a writer symbol.
      case ACCESSOR:
        List<Symbol> symbols = new ArrayList<Symbol>();
        symbols.addAll(getReaders(rclass));
        symbols.addAll(getWriters(rclass));
        for (Symbol symbol : symbols) {
          if (isAccessor(symbol)) return (RCall)symbol.getPsiElement();
        }
        return null;
    }
    return null;
  }

  public static boolean isReader(Symbol symbol) {
    return matchesPropertyType(symbol, RPropertyType.READER);
  }

  public static boolean isWriter(Symbol symbol) {
    return matchesPropertyType(symbol, RPropertyType.WRITER);
  }

  public static boolean isAccessor(Symbol symbol) {
    return matchesPropertyType(symbol, RPropertyType.ACCESSOR);
  }

  /**
   * Symbols of both field kinds are kept only when their declaring call's command name equals
   * type.toString() exactly, so the enum's string form must match the command text. A symbol
   * without a PSI element never matches.
   */
  private static boolean matchesPropertyType(Symbol symbol, RPropertyType type) {
    RCall psiElement = (RCall)symbol.getPsiElement();
    if (psiElement == null || !type.toString().equals(psiElement.getCallType().getCommandName())) {
      return false;
    }
    return true;
  }

  public static List<Symbol> getWriters(RClass rclass) {
    return getSymbolsByType(rclass, Type.FIELD_WRITER);
  }

  public static List<Symbol> getReaders(RClass rclass) {
    return getSymbolsByType(rclass, Type.FIELD_READER);
  }

  /**
   * A call can yield both a reader and a writer child, so the hash set keeps each symbol once. The
   * result therefore follows the set's iteration order rather than source order.
   */
  public static List<Symbol> getAccessors(RClass rclass) {
    final Symbol symbol = SymbolUtil.getSymbolByContainer(rclass);
    if (symbol == null) return Collections.emptyList();

    final Children children = symbol.getChildren();
    final Set<Symbol> symbols = new HashSet<Symbol>();

    symbols.addAll(children.getSymbolsOfType(Type.FIELD_READER, rclass));
    symbols.addAll(children.getSymbolsOfType(Type.FIELD_WRITER, rclass));

    final List<Symbol> result = new ArrayList<Symbol>();
    
    for (Symbol symbol1 : symbols) {
      if (isAccessor(symbol1)) {
        result.add(symbol1);
      }
    }

    return result;
  }

  public static List<Symbol> getSymbolsByType(RClass rClass, Type type) {
    final Symbol symbol = SymbolUtil.getSymbolByContainer(rClass);
    if (symbol == null) return Collections.emptyList();

    final Children children = symbol.getChildren();
    return children.getSymbolsOfType(type, rClass);
  }

  /**
   * Returns true when at least one declaring call matched name and type, and false when nothing
   * was changed.
   */
  public static boolean removeProperty(String name, RClass rClass, RPropertyType propertyType) {
    boolean removed = false;
    List<Symbol> symbols = new ArrayList<Symbol>();
    symbols.addAll(getReaders(rClass));
    symbols.addAll(getWriters(rClass));
    List<RCall> result = new ArrayList<RCall>();
    for (Symbol symbol : symbols) {
      // Names are compared after getPropertyName strips a trailing "=", so a writer symbol "foo="
      // matches name "foo".
      if (!name.equals(getPropertyName(symbol))) continue;
      if (!matchesPropertyType(symbol, propertyType)) continue;
      // A call that declares both the reader and the writer for one name shows up through two
      // symbols but is rewritten only once.
      if (!result.contains(symbol.getPsiElement())) result.add((RCall)symbol.getPsiElement());
    }
    if (!result.isEmpty()) {
      removed = true;
      for (RCall call : result) {
        List<String> arguments = new ArrayList<String>();
        for (RPsiElement rPsiElement : (List<RPsiElement>)(List)call.getCallArguments().getElements()) {
          // Drops only the argument whose trimmed text is ":" plus name. For arguments ":foo,
          // :bar" and name "foo", only ":bar" is kept.
          if (!rPsiElement.getText().trim().equals(":" + name)) {
            arguments.add(rPsiElement.getText());
          }
        }
        if (arguments.isEmpty()) {
          call.delete();
        }
        else {
          // Rebuilds the call from its command and the kept argument texts joined with ", ",
          // giving the command followed by " :bar" in the example above.
          call.replace(RubyElementFactory.createExpressionFromText(rClass, call.getCommand() + " " + StringUtil.join(arguments, ", ")));
        }
      }
    }
    return removed;
  }

  @Nullable
  public static String getPropertyName(@NotNull Symbol symbol) {
    String name = symbol.getName();
    if (name != null && name.endsWith("=")) {
      return name.substring(0, name.length() - 1);
    }
    return name;
  }
}
