/*
 * Drives a RubyStackFrame built on a debugger proxy and frame objects created by the test, and
 * checks what the debugger tree shows. The first test covers the frame label and the order of the
 * children: frame variables, then globals the source text mentions, then a group of the other
 * globals. It also covers a value that is shortened in the tree and completed by its full
 * evaluator, and the expression range the evaluator finds at an offset. The second test checks
 * that a finished proxy makes the children computation report an error. Node and Presentation
 * record what the frame hands them, and Node waits on a latch because children arrive
 * asynchronously.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueGroup;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.rubyforge.debugcommons.RubyDebuggerProxy;
import org.rubyforge.debugcommons.model.RubyFrame;
import org.rubyforge.debugcommons.model.RubyThread;
import org.rubyforge.debugcommons.model.RubyValue;
import org.rubyforge.debugcommons.model.RubyVariable;

import javax.swing.Icon;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class RubyStackFrameTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void variablesThenMentionedGlobalsThenTheOtherGlobals() throws Exception {
    // The script is written before the launcher starts; it mentions $greeting but not $stdout, and
    // that decides which global is listed directly.
    File script = folder.newFile("greet.rb");
    Files.write(script.toPath(), "def greet(name)\n  puts $greeting + name\nend\n".getBytes());
    Launcher launcher = Launcher.start(folder.getRoot());
    // A fresh char array of 2500 holds only '\0', and replacing it gives 2500 x characters.
    String longText = new String(new char[2500]).replace('\0', 'x');
    RubyThread thread = new RubyThread(1);
    RubyFrame frame = new RubyFrame(thread, script.getPath(), 2, "greet",
                                    new RubyVariable("name", new RubyValue("String", "Bob", "0x10")),
                                    new RubyVariable("text", new RubyValue("String", longText, "0x12")));
    // The proxy knows two globals: $greeting, which the script uses, and $stdout, which it does
    // not.
    RubyDebuggerProxy proxy = new RubyDebuggerProxy(new RubyVariable("$greeting", new RubyValue("String", "Hello ", "0x20")),
                                                    new RubyVariable("$stdout", new RubyValue("IO", "#<IO:<STDOUT>>", "0x22")));
    RubyStackFrame stackFrame = new RubyStackFrame(launcher.getProject(), new SourcePositionConverter(), proxy, thread, frame);
    final StringBuilder label = new StringBuilder();
    // Only the text fragments are collected, and the icon is ignored.
    stackFrame.customizePresentation(new ColoredTextContainer() {
      public void append(String fragment, SimpleTextAttributes attributes) {
        label.append(fragment);
      }

      public void setIcon(Icon icon) {
      }
    });
    assertEquals("greet [greet.rb:2]", label.toString());

    Node node = new Node();
    // The children can arrive after computeChildren returns, so await blocks until the last list
    // or an error comes in.
    stackFrame.computeChildren(node);
    node.await();
    // Names are gathered across lists in the order they were added: the two frame variables, then
    // the mentioned global $greeting.
    assertEquals("[name, text, $greeting]", node.names.toString());
    Presentation name = new Presentation();
    node.children.get(0).getValue(0).computePresentation(name, XValuePlace.TREE);
    // The type and the quoted value are set separately, and the test joins them with a space.
    assertEquals("String \"Bob\"", name.type + " " + name.value);
    Presentation text = new Presentation();
    node.children.get(0).getValue(1).computePresentation(text, XValuePlace.TREE);
    // In the tree, the 2500-character value is cut to 2000 characters, and a full value evaluator
    // is attached.
    assertEquals(2000, text.value.length());
    text.full.startEvaluation(text);
    // The full evaluation reports back through the same Presentation; 2502 is two more than the
    // 2500 characters of the raw value.
    assertEquals(2502, text.value.length());

    // The third list added carries the remaining globals as a bottom group, so index 2 depends on
    // the order of the lists.
    XValueGroup globals = node.children.get(2).getBottomGroups().get(0);
    Node globalsNode = new Node();
    globals.computeChildren(globalsNode);
    // Expanding that group is asynchronous too, and it holds only $stdout because $greeting was
    // already listed.
    globalsNode.await();
    assertEquals("[$stdout]", globalsNode.names.toString());

    Document document = FileDocumentManager.getInstance().getDocument(stackFrame.getSourcePosition().getFile());
    // Adding 2 places the offset on the r inside the name, so the range must widen to the whole
    // $greeting, sign included.
    int offset = document.getText().indexOf("$greeting") + 2;
    assertEquals("$greeting", stackFrame.getEvaluator().getExpressionRangeAtOffset(launcher.getProject(), document, offset, false)
      .substring(document.getText()));
    launcher.getApplication().dispose();
  }

  @Test
  public void endedProcessGivesTheVariablesAnErrorMessage() throws Exception {
    File script = folder.newFile("a.rb");
    Files.write(script.toPath(), "puts 1\n".getBytes());
    Launcher launcher = Launcher.start(folder.getRoot());
    RubyThread thread = new RubyThread(1);
    RubyDebuggerProxy proxy = new RubyDebuggerProxy();
    // The proxy is finished before any children are requested.
    proxy.finish();
    Node node = new Node();
    new RubyStackFrame(launcher.getProject(), new SourcePositionConverter(), proxy, thread, new RubyFrame(thread, script.getPath(), 1, "main"))
      .computeChildren(node);
    node.await();
    // The error arrives in place of any children, and setErrorMessage also releases the latch.
    assertEquals("[error: The debugged process has finished]", node.names.toString());
    launcher.getApplication().dispose();
  }

  /**
   * Collects every children list and its names; the latch is released by the last list or by an
   * error, whichever comes first.
   */
  private static class Node implements XCompositeNode {
    final List<XValueChildrenList> children = new ArrayList<XValueChildrenList>();
    final List<String> names = new ArrayList<String>();
    final CountDownLatch done = new CountDownLatch(1);

    /**
     * synchronized so that lists added from different threads are recorded one at a time.
     */
    public synchronized void addChildren(XValueChildrenList list, boolean last) {
      children.add(list);
      for (int i = 0; i < list.size(); i++) names.add(list.getName(i));
      if (last) done.countDown();
    }

    public void tooManyChildren(int remaining) {
    }

    public void setErrorMessage(String message) {
      names.add("error: " + message);
      done.countDown();
    }

    public boolean isObsolete() {
      return false;
    }

    /**
     * Waits at most 20 seconds and fails the test if neither the last list nor an error arrived.
     */
    void await() throws InterruptedException {
      assertTrue(done.await(20, TimeUnit.SECONDS));
    }
  }

  /**
   * Records the type and value the frame sets and keeps the full value evaluator so the test can
   * start it. evaluated and errorOccurred both overwrite value, so afterwards it holds the full
   * text or the error message.
   */
  private static class Presentation implements XValueNode, XFullValueEvaluator.XFullValueEvaluationCallback {
    String type;
    String value;
    XFullValueEvaluator full;

    public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
      this.type = type;
      this.value = value;
    }

    public void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) {
      full = fullValueEvaluator;
    }

    public boolean isObsolete() {
      return false;
    }

    public void evaluated(String fullValue) {
      value = fullValue;
    }

    public void errorOccurred(String errorMessage) {
      value = errorMessage;
    }
  }
}
