/*
 * Checks that a parameter signature registered for Foo::foo sorts the arguments of a call. The
 * signature is one argument of any kind, then repeated booleans, then a hash whose key "b" holds a
 * boolean. It takes the match that ends after the last argument and asks which definition each
 * argument, hash key and hash value belongs to. Then it inspects a boolean argument and a declared
 * key and checks that both come out OK.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.idea.Launcher;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.*;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.List;

import static org.junit.Assert.*;

public class ParamDefManagerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void signatureGivesEachArgumentItsParameter() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    try {
      ParamDefManager manager = ServiceManager.getService(ParamDefManager.class);
      // The service is the same instance that getInstance returns.
      assertSame(manager, ParamDefManager.getInstance());
      BoolParam bool = new BoolParam();
      // In the hash definition, the constructor receives false and an any-kind expression; the key
      // "b" is added below.
      ParamDefHash hash = new ParamDefHash(false, AnyParamDef.getInstance().toExpr());
      hash.addKey("b", bool.toExpr());
      manager.registerParamDefExpression("Foo::foo", new ParamDefSeq(AnyParamDef.getInstance().toExpr(),
        new ParamDefRepeat(bool.toExpr(), 0, -1, true), hash));
      // Registering under "Foo::foo" makes "foo" one of the known method names.
      assertTrue(manager.getMethodNames().contains("foo"));

      PsiFile file = PsiFileFactory.getInstance(launcher.getProject()).createFileFromText("a.rb", RubyLanguage.INSTANCE,
        "foo :a, true, false, :b => :x, :c => 1\n");
      RCall call = PsiTreeUtil.findChildOfType(file, RCall.class);
      List<RPsiElement> args = call.getArguments();
      // match starts at argument 0 with an empty match and returns every way the signature can
      // consume the arguments.
      List<ParamDefMatch> matches = manager.getParamDefExpression("Foo::foo").match(args, 0, ParamDefMatch.EMPTY);
      ParamDefMatch full = null;
      for (ParamDefMatch match : matches) {
        // A match whose end equals the argument count consumes every argument. The last such match
        // is kept.
        if (match.getEnd() == args.size()) full = match;
      }
      assertNotNull(full);
      assertSame(AnyParamDef.getInstance(), full.find(args.get(0)));
      PsiElement trueValue = args.get(1);
      // Both true and false are taken by the repeated boolean.
      assertSame(bool, full.find(args.get(2)));
      assertSame(bool, full.find(trueValue));
      // Offsets in the call's text serve as file offsets only because the call starts at offset 0
      // of the file.
      PsiElement keyB = file.findElementAt(call.getText().indexOf(":b")).getParent();
      // The key :b belongs to a key definition, while its value :x belongs to the boolean declared
      // for it.
      assertTrue(full.find(keyB) instanceof HashKeyParamDef);
      PsiElement valueX = file.findElementAt(call.getText().indexOf(":x")).getParent();
      assertSame(bool, full.find(valueX));
      // The value 1 of the key :c, which the hash does not declare, belongs to no definition.
      assertNull(full.find(file.findElementAt(call.getText().indexOf("1")).getParent()));

      // Each check is given the whole call and the single argument or key being inspected.
      assertEquals(InspectionResult.Type.OK, bool.inspectReference(new ParamContext(call, (RPsiElement) trueValue)).getType());
      assertEquals(InspectionResult.Type.OK, new HashKeyParamDef(hash).inspectReference(new ParamContext(call, (RPsiElement) keyB)).getType());
    }
    finally {
      launcher.getProject().dispose();
      launcher.getApplication().dispose();
    }
  }
}
