/*
 * Checks which renderer the factory picks for each kind of value and what each one shows. setUp
 * fills a scripted LLDB frontend with variables and the objects at their addresses, then creates
 * an evaluation context for a stack frame. renderer evaluates a name in that context as
 * Objective-C++ and asks the factory for its renderer, and children collects what a renderer adds
 * through a node that fails the test on an error or on too many children.
 */
package com.jetbrains.cidr.execution.debugger.evaluation;

import com.intellij.idea.Launcher;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.evaluation.renderers.ValueRenderer;
import lldbfrontend.LLDBFrontend;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class ValueRendererFactoryTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private EvaluationContext context;

  @Before
  public void setUp() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    LLDBFrontend frontend = new LLDBFrontend();
    // A char array with all four elements given, so it shows as the string "hi" yet still has four
    // children.
    LLDBFrontend.Variable greeting = frontend.addVariable("greeting", "char [4]", "\"hi\"");
    greeting.addChild("[0]", "char", "104 'h'");
    greeting.addChild("[1]", "char", "105 'i'");
    greeting.addChild("[2]", "char", "0 '\\0'");
    greeting.addChild("[3]", "char", "0 '\\0'");
    frontend.addVariable("dict", "NSDictionary *", "0x100");
    // A dictionary object whose superclasses mark it as an NSDictionary, with two keys and two
    // values given by address.
    frontend.addObject(0x100, "__NSDictionaryI", "{}").superclasses("NSDictionary", "NSObject").keys(0x110, 0x111).items(0x120, 0x121);
    frontend.addVariable("url", "CFURLRef", "0x200");
    // A CFURLRef variable that points to an NSURL, so its description is shown in quotes.
    frontend.addObject(0x200, "NSURL", "file:///tmp/").superclasses("NSObject");
    frontend.addVariable("cls", "Class", "0x300");
    frontend.addObject(0x300, "NSString", "NSString");
    frontend.addVariable("person", "Person *", "0x400");
    // The same object reached through a typed pointer and through id, so both paths must show its
    // quoted description.
    frontend.addVariable("someone", "id", "0x400");
    frontend.addObject(0x400, "Person", "<Person: Ann>").superclasses("NSObject");
    // No object exists at this address, so the pointer shows only as its raw address.
    frontend.addVariable("point", "Point *", "0x500");
    context = new CidrDebugProcess(frontend, new UserDataHolderBase()).createEvaluationContext(new CidrStackFrame(1, 0));
  }

  @After
  public void tearDown() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  @Test
  public void rendersEachKindOfValue() throws Exception {
    assertEquals("\"hi\"", renderer("greeting").computeValue(context));
    assertEquals("\"file:///tmp/\"", renderer("url").computeValue(context));
    assertEquals("NSString", renderer("cls").computeValue(context));
    assertEquals(4, children(renderer("greeting")).size());
    assertEquals("\"<Person: Ann>\"", renderer("someone").computeValue(context));
    assertEquals("\"<Person: Ann>\"", renderer("person").computeValue(context));
    assertEquals("0x500", renderer("point").computeValue(context));

    XValueChildrenList entries = children(renderer("dict"));
    assertEquals(2, entries.size());
    XValueChildrenList entry = new XValueChildrenList();
    // Expands the second dictionary entry; its value, at index 1, is read through allValues
    // objectAtIndex:1, which gives 0x121.
    entries.getValue(1).computeChildren(node(entry));
    assertEquals("[[((id)dict) allValues] objectAtIndex:1]", ((CidrPhysicalValue)entry.getValue(1)).getEvaluationExpression());
    assertEquals("0x121", ((CidrPhysicalValue)entry.getValue(1)).getVar().getReadableValue());
  }

  private ValueRenderer renderer(String name) throws Exception {
    CidrPhysicalValue value = new CidrPhysicalValue(context.evaluate(name, DebuggerDriver.StandardDebuggerLanguage.OBJC_PLUS_PLUS), name, null);
    return ServiceManager.getService(ValueRendererFactory.class).createValueRenderer(context, value);
  }

  private XValueChildrenList children(ValueRenderer renderer) {
    XValueChildrenList children = new XValueChildrenList();
    renderer.computeChildren(context, node(children));
    return children;
  }

  /**
   * Copies each child's name and value into the given list; tooManyChildren and setErrorMessage
   * throw, so any overflow or error fails the test.
   */
  private static XCompositeNode node(XValueChildrenList into) {
    return new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) into.add(children.getName(i), children.getValue(i));
      }

      @Override
      public void tooManyChildren(int remaining) {
        throw new AssertionError("more children: " + remaining);
      }

      @Override
      public void setErrorMessage(String message) {
        throw new AssertionError(message);
      }

      @Override
      public boolean isObsolete() {
        return false;
      }
    };
  }
}
