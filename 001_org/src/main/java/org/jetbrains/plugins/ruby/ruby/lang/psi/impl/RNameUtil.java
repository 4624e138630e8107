/*
 * Static helpers for Ruby names. They build, store and compare stub names made of a path of name
 * parts plus a global flag, turn qualified names into paths and back, and rename elements.
 * createName fills a private RStubName from getPath and isGlobal. serialize and deSerialize write
 * and read such a name in stub streams, so the byte layout of the two must stay in step.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.StringBuilderSpinAllocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RNameUtil extends RNameUtilCore {
  private RNameUtil() {
  }

  /**
   * Only spaces and line feeds are stripped; tabs and carriage returns stay.
   */
  @NonNls
  private static final Pattern whitespacePattern = Pattern.compile(" |\\n");
  @NotNull
  public static String getPresentableName(@NotNull String text) {
    return whitespacePattern.matcher(text).replaceAll("");
  }

  /**
   * Unwraps names, class objects and grouped expressions until a reference is reached; a reference
   * counts as global only when it has no receiver, and anything else, null included, is not
   * global.
   */
  public static boolean isGlobal(@Nullable PsiElement e) {
    if (e instanceof RName) {
      return isGlobal(e.getFirstChild());
    }
    else if (e instanceof RClassObject) {
      return isGlobal(((RClassObject)e).getExpression());
    }
    else if (e instanceof RGroupedExpression) {
      return isGlobal(((RGroupedExpression)e).getExpression());
    } else if (!(e instanceof RReference)) {
      return false;
    } else {
      return ((RReference)e).getReceiver() == null;
    }
  }

  public static RStubName createName(@NotNull PsiElement name) {
    List<String> path = getPath(name);
    return new MyRStubName(new StringRefList(path), isGlobal(name));
  }

  /**
   * Layout: one marker byte (0 for null, 1 otherwise), then the global flag, the path size as a
   * var int and each path part as a name.
   */
  public static void serialize(@Nullable RStubName rstubName, StubOutputStream dataStream) throws IOException {
    if (rstubName == null) {
      dataStream.writeByte((byte)0);
      return;
    }
    dataStream.writeByte((byte)1);
    dataStream.writeBoolean(rstubName.isGlobal());
    List<String> path = rstubName.getPath();
    dataStream.writeVarInt(path.size());
    for (String anPath : path) {
      dataStream.writeName(anPath);
    }
  }

  @Nullable
  public static RStubName deSerialize(StubInputStream dataStream) throws IOException {
    // Any non-zero marker is read as a present name.
    int type = dataStream.readByte();
    if (type == 0) {
      return null;
    }
    // The flag must be read before the path because serialize writes it first.
    boolean isGlobal = dataStream.readBoolean();
    return new MyRStubName(StringRefList.deserialize(dataStream), isGlobal);
  }

  /**
   * A base name starting with the delimiter is absolute, so it is compared with the FQN after
   * dropping its first two characters and ignoring the parent. Otherwise the name is qualified by
   * the parent container's name with location, which is empty for no parent or a file parent.
   */
  public static boolean matchesFQN(String fqn, String prefix, @Nullable RContainer parent, String baseName) {
    if (baseName.startsWith(SYMBOL_DELIMITER)) {
      return fqn.equals(baseName.substring(2));
    }
    String controlString;
    if(parent == null || parent instanceof RFile){
      controlString = "";
    } else {
      controlString = RContainerPresentationUtil.getContainerNameWithLocation(parent, false);
    }
    // A container name not starting with the prefix never matches; otherwise the FQN is compared
    // with the qualified name below.
    if (!controlString.startsWith(prefix)) {
      return false;
    }
    // With an empty container name the base name stands alone, e.g. parent "Foo" and base "bar"
    // give "Foo", the delimiter, then "bar".
    String name = StringUtil.isEmpty(controlString) ? baseName : controlString + SYMBOL_DELIMITER + baseName;
    return fqn.equals(name);
  }

  /**
   * Joins the parts with the delimiter, but puts '.' before the last part: ["A","B","m"] gives A,
   * delimiter, B, ".m". A single part is returned as is, and an empty list gives an empty string.
   */
  @Nullable
  public static String getMethodFullQualifiedName(List<String> path) {
    if (path == null) return null;

    StringBuilder sb = StringBuilderSpinAllocator.alloc();
    try {
      int nameCount = path.size();
      for (int i = 0; i < nameCount; i++) {

        if (i > 0) {
          sb.append(i == nameCount - 1 ? '.' : SYMBOL_DELIMITER);
        }
        sb.append(path.get(i));
      }

      return sb.toString();

    } finally {
      StringBuilderSpinAllocator.dispose(sb);
    }
  }

  /**
   * Every character of the short delimiter and '.' splits, and runs of them give no empty parts,
   * so "A.m" yields ["A","m"].
   */
  public static List<String> qualifiedNameToPath(@NotNull String symbolDataFqn) {
    final List<String> result = new ArrayList<String>();
    final StringTokenizer tok = new StringTokenizer(symbolDataFqn, SHORT_SYMBOL_DELIMITER + ".");
    while (tok.hasMoreTokens()) {
      result.add(tok.nextToken());
    }
    return result;
  }

  /**
   * An empty path counts as constant.
   */
  public static boolean isConstantPath(List<String> path) {
    for (String el : path) {
      if (!TextUtil.isConstId(el)) {
          return false;
      }
    }
    return true;
  }

  @Nullable
  public static PsiElement rename(PsiElement element, @NotNull String newName) throws IncorrectOperationException {
    // String literals are checked first so their own setName is used before the general
    // named-element case; other elements are not renamed and give null.
    if (element instanceof RBaseStringImpl) {
      return ((RBaseStringImpl)element).setName(newName);
    } else if (element instanceof  PsiNamedElement) {
      return ((PsiNamedElement)element).setName(newName);
    }
    return null;
  }

  /**
   * Name value kept in stubs; two instances are equal when both the global flag and the path list
   * match, and hashCode uses the same two fields.
   */
  private static class MyRStubName implements RStubName {
    private final StringRefList pathList;
    private final boolean global;

    public MyRStubName(StringRefList pathList, boolean global) {
      this.pathList = pathList;
      this.global = global;
    }

    @Override
    @NotNull
    public String getBaseName() {
      String name = RNameUtilCore.getName(getPath());
      return name;
    }

    @Override
    @NotNull
    public List<String> getPath() {
      return pathList.getStrings();
    }

    @Override
    @NotNull
    public String getFullName() {
      // The full name is built from the path and the global flag, so two names with the same path
      // but different flags print differently.
      return RNameUtilCore.getFullQualifiedName(getPath(), isGlobal());
    }

    @Override
    public boolean isGlobal() {
      return global;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MyRStubName)) return false;

      MyRStubName that = (MyRStubName)o;

      if (global != that.global) return false;
      if (pathList != null ? !pathList.equals(that.pathList) : that.pathList != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = (pathList != null ? pathList.hashCode() : 0);
      result = 31 * result + (global ? 1 : 0);
      return result;
    }

    @Override
    public String toString() {
      return getFullName();
    }
  }
}
