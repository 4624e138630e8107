/*
 * Recognises Sinatra application files by their require calls and collects template names from
 * them. isSinatraAppFile gates both template queries, and the symbol provider uses it too.
 * getNamedTemplates gathers the evaluated arguments of template calls, either from anywhere in a
 * class or from the top-level block calls of a file. getViewsFolder locates the views directory
 * under a Ruby module.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.hash.HashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class SinatraUtil {

  public static final String SINATRA = "sinatra";
  public static final String VIEWS = "views";

  /**
   * True only for a Ruby file backed by a virtual file with a require whose resolved path as a
   * whole matches the regex sinatra; since matches tests the full string, a path such as
   * sinatra/base does not count.
   */
  public static boolean isSinatraAppFile(PsiFile file){
    if (!(file instanceof RFile)) return false;

    VirtualFile vFile = file.getVirtualFile();
    if (vFile == null) return false;

    final List<RCall> requires = ((RFile)file).getRequires();
    for (RCall require : requires) {
      final String fullPath = RFileUtil.getRequirePath(vFile, require);
      if (fullPath != null && fullPath.matches(SINATRA)) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static VirtualFile getViewsFolder(Module module){
    // Only direct children of the first content root are checked, so a views folder nested deeper
    // or under another root yields null.
    if (RModuleUtil.getInstance().hasRubySupport(module)){
      VirtualFile contentRoot = RModuleUtil.getInstance().getFirstContentRoot(module);
      if (contentRoot == null) return null;
      VirtualFile[] children = contentRoot.getChildren();
      for (VirtualFile child : children) {
        if (child.isDirectory() && child.getName().equals(VIEWS)) return child;
      }
    }
    return null;
  }

  @Nullable
  public static Set<String> getNamedTemplates(@NotNull RClass rClass){
    PsiFile file = rClass.getContainingFile();
    // Null only when the class has no containing file; a file that is not a Sinatra app yields an
    // empty set instead.
    if (file == null) return null;
    Set<String> result = new HashSet<String>();
    if (isSinatraAppFile(file)){
      final List<RCall> templateCalls = getAllCallsOfTypes(rClass, SinatraCallTypeProvider.TEMPLATE);
      for (RCall templateCall : templateCalls) {
        // The set drops duplicates, so two calls template :index contribute index once.
        result.addAll(templateCall.getEvaluatedCallArguments());
      }
   }
    return result;
  }

  public static Set<String> getNamedTemplates(@NotNull RFile file){
    Set<String> result = new HashSet<String>();
    if (isSinatraAppFile(file)){
      final List<RCall> templateCalls = getFileCallsOfType(file, SinatraCallTypeProvider.TEMPLATE);
      for (RCall templateCall : templateCalls) {
        result.addAll(templateCall.getEvaluatedCallArguments());
      }
   }
    return result;
  }

  private static List<RCall> getAllCallsOfTypes(@NotNull RClass rClass, RubyCallType ... callTypes){
    List<RCall> result = new ArrayList<RCall>();
    // Calls are concatenated per call type, in the order the types are passed.
    for (RubyCallType callType : callTypes) {
      result.addAll(rClass.findCallsOfType(callType));
    }
    return result;
  }

  private static List<RCall> getFileCallsOfType(@NotNull RFile rFile, RubyCallType callType){
    List<RCall> result = new ArrayList<RCall>();
    // Only top-level statements are scanned, so template calls nested inside classes or other
    // blocks are not collected here.
    List<RPsiElement> statements = rFile.getCompoundStatement().getStatements();
    for (RPsiElement statement : statements) {
      if (statement instanceof RBlockCall) {
        RBlockCall blockCall = (RBlockCall)statement;
      // A statement counts only if it is a block call wrapping an RCall of the requested type, for
      // example template :layout do ... end.
      if (blockCall.getCall() instanceof RCall) {
        RCall call = (RCall) blockCall.getCall();
      if (call.getCallType().equals(callType))
        result.add(call);
      }
    }
    }
    return result;
  }
}
