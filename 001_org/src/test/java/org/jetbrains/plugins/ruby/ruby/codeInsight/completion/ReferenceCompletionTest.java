/*
 * Checks the names offered by completion in several positions. These are class methods after a
 * class and a dot, inherited and included members, names that match no member, and plain locals
 * and parameters. Each test starts a fresh launcher over its own temporary folder with the shared
 * animal.rb. That file declares Animal with instance method speak and class method create, plus
 * module Walker with walk_far.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.idea.Launcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collections;

import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.CARET;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.complete;
import static org.jetbrains.plugins.ruby.ruby.codeInsight.CodeInsightTestUtil.file;
import static org.junit.Assert.assertEquals;

/**
 * Completion at the caret, as the host asks the references there.
 */
public class ReferenceCompletionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @Before
  public void start() throws Exception {
    // Every test gets its own launcher, so files from one test never reach another.
    launcher = Launcher.start(folder.getRoot());
    file(launcher, "animal.rb", "class Animal\n  def speak\n  end\n  def self.create\n  end\nend\nmodule Walker\n  def walk_far\n  end\nend\n");
  }

  @After
  public void stop() {
    launcher.getProject().dispose();
    launcher.getApplication().dispose();
  }

  @Test
  public void aClassOffersItsClassMethods() throws Exception {
    // On Shop.bu only the class method build is offered. The instance method buy shares the prefix
    // but is left out.
    assertEquals(Arrays.asList("build"), complete(file(launcher, "shop.rb", "class Shop\n  def self.build\n  end\n  def buy\n  end\nend\nShop.bu" + CARET + "\n")));
    // create is inherited from Animal, which is declared in animal.rb.
    assertEquals(Arrays.asList("create"), complete(file(launcher, "dog.rb", "class Dog < Animal\nend\nDog.cr" + CARET + "\n")));
    // and the instance methods of Class, as the interpreter's stubs declare it
    file(launcher, "core.rb", "class Class\n  def new\n  end\nend\n");
    // Class#new only becomes available once core.rb declares it, and Dog is found from the dog.rb
    // written a line earlier.
    assertEquals(Arrays.asList("new"), complete(file(launcher, "new.rb", "Dog.ne" + CARET + "\n")));
  }

  @Test
  public void theNameBeingTypedIsNoMemberOfTheReceiver() throws Exception {
    // Nothing Dog has starts with "sn", so nothing is offered.
    assertEquals(Collections.emptyList(), complete(file(launcher, "dog.rb", "class Dog < Animal\nend\nd = Dog.new\nd.sn" + CARET + "\n")));
    // d is a parameter with no known type, so again nothing is offered.
    assertEquals(Collections.emptyList(), complete(file(launcher, "run.rb", "def run(d)\n  d.sn" + CARET + "\nend\n")));
  }

  @Test
  public void membersOfIncludedModulesAreOffered() throws Exception {
    // walk_far reaches Dog only through include Walker.
    assertEquals(Arrays.asList("walk_far"), complete(file(launcher, "dog.rb", "class Dog < Animal\n  include Walker\nend\nd = Dog.new\nd.wa" + CARET + "\n")));
  }

  @Test
  public void aDotOffersTheReceiversMethodsOnly() throws Exception {
    // dog.rb gives Dog a constant, a field and initialize, so the next calls can check that none
    // but methods follow a dot.
    file(launcher, "dog.rb", "class Dog < Animal\n  MAX = 10\n  def initialize\n    @legs = 4\n  end\nend\n");
    // The parameter speed_limit also starts with "sp", yet after "d." only the method speak is
    // offered.
    assertEquals(Arrays.asList("speak"), complete(file(launcher, "run.rb", "def run(speed_limit)\n  d = Dog.new\n  d.sp" + CARET + "\nend\n")));
    // no field or constant follows a dot
    assertEquals(Arrays.asList("initialize", "speak"), complete(file(launcher, "run.rb", "def run\n  d = Dog.new\n  d." + CARET + "\nend\n")));
  }

  @Test
  public void localsAndParametersAreOffered() throws Exception {
    // Without a receiver, both the parameter and the local starting with "sp" are offered, the
    // parameter first.
    assertEquals(Arrays.asList("speed_limit", "speed"),
                 complete(file(launcher, "car.rb", "class Car\n  def run(speed_limit)\n    speed = 1\n    sp" + CARET + "\n  end\nend\n")));
  }
}
