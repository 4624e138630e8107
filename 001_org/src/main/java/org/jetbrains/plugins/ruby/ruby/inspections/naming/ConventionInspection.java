/*
 * Checks Ruby names against configurable length bounds and regular expressions, and builds the
 * settings panel that edits them. Subclasses supply default regexes and lengths, and the field
 * initializers below call those methods. `isValid` is the single test that each subclass visitor
 * calls on a name. The cached Patterns must track the string fields: `readSettings` recompiles
 * both after loading, and the RubyMotion text field updates the motion pattern and string together
 * as the user types.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.codeInspection.ui.ConventionOptionsPanel;
import com.intellij.codeInspection.ui.RegExFormatter;
import com.intellij.codeInspection.ui.RegExInputVerifier;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyBaseInspection;

public abstract class ConventionInspection extends RubyBaseInspection {
  @Override
  @NotNull
  public String getGroupDisplayName() {
    return "Naming Conventions";
  }

  @NonNls
  protected abstract String getDefaultRegex();

  @NonNls
  protected abstract String getMotionDefaultRegex();

  protected abstract int getDefaultMinLength();

  protected abstract int getDefaultMaxLength();

  /**
   * These initializers run inside the base constructor, before any subclass instance field is set,
   * so the overridden default getters must rely only on constants or static calls, as the
   * subclasses here do.
   */
  public String m_regex = getDefaultRegex();
  public String m_motionRegex = getMotionDefaultRegex();
  public int m_minLength = getDefaultMinLength();
  public int m_maxLength = getDefaultMaxLength();

  /**
   * Compiled once here and again in `readSettings`, so that `isValid` does not recompile the
   * pattern for every name.
   */
  protected Pattern m_regexPattern = Pattern.compile(m_regex);
  protected Pattern m_motionRegexPattern = Pattern.compile(m_motionRegex);

  private static final int regexFieldColumns = 25;

  protected String getRegex() {
    return m_regex;
  }

  protected int getMinLength() {
    return m_minLength;
  }

  protected int getMaxLength() {
    return m_maxLength;
  }

  /**
   * Returns true for names that are exempt, and otherwise requires both length bounds and a full
   * regex match. For example, `+` has no letter and passes, while `a` with a minimum of 2 fails on
   * length before any regex runs. Under RubyMotion support, a match against the motion pattern is
   * enough; if it fails, the name still gets a second chance against the ordinary pattern.
   */
  protected boolean isValid(String name, @Nullable PsiElement element) {
    if (StringUtil.isEmpty(name)) return true;  // anonymous class/module
    if ( !containsAnyLetter(name) ) return true; // operator like +, -, |, ^, !, != etc
    int length = name.length();
    if (length < m_minLength) return false;
    if (length > m_maxLength) return false;

    // A null element yields a null module, and that null is passed on to the RubyMotion support
    // check.
    final Module module = element == null ? null : ModuleUtilCore.findModuleForPsiElement(element);
    if (RubyMotionUtil.getInstance().hasRubyMotionSupport(module)) {
      final Matcher motionMatcher = m_motionRegexPattern.matcher(name);
      if (motionMatcher.matches()) return true;
    }
    final Matcher matcher = m_regexPattern.matcher(name);
    return matcher.matches();
  }

  protected static boolean containsAnyLetter(@NotNull String name) {
    for (int i = 0; i < name.length(); i++) {
      if (Character.isLetter(name.charAt(i))) return true;
    }
    return false;
  }  

  @Override
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    super.readSettings(node);
    m_regexPattern = Pattern.compile(m_regex);
    m_motionRegexPattern = Pattern.compile(m_motionRegex);
  }

  /**
   * Subclasses may override this to add more option components, which are placed after the
   * RubyMotion row.
   */
  public Collection<? extends JComponent> createExtraOptions() {
    return Collections.emptyList();
  }


  /**
   * Builds the RubyMotion pattern row itself and hands the length and main-regex fields to
   * `ConventionOptionsPanel` by their field names, so renaming any of those fields requires
   * changing the strings here.
   */
  public final JComponent createOptionsPanel() {
    GridBagLayout layout = new GridBagLayout();
    JPanel panel = new JPanel(layout);
    JLabel motionLabel = new JLabel("RubyMotion Pattern:");
    final JFormattedTextField motionRegexField = new JFormattedTextField(new RegExFormatter());
    motionRegexField.setValue(m_motionRegexPattern);
    motionRegexField.setColumns(regexFieldColumns);
    motionRegexField.setInputVerifier(new RegExInputVerifier());
    motionRegexField.setFocusLostBehavior(JFormattedTextField.PERSIST);
    UIUtil.fixFormattedField(motionRegexField);
    // Commits on every text change. If the text is not a valid regex, `commitEdit` throws, the
    // exception is ignored, and the last valid pattern and string remain in use.
    DocumentAdapter motionadapter = new DocumentAdapter() {
      public void textChanged(DocumentEvent evt) {
        try {
          motionRegexField.commitEdit();
          m_motionRegexPattern = (Pattern)motionRegexField.getValue();
          m_motionRegex = m_motionRegexPattern.pattern();
        }
        catch (ParseException e) {
        }
      }
    };
    motionRegexField.getDocument().addDocumentListener(motionadapter);
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridx = 0;
    gc.gridy = 0;
    gc.weightx = 0;
    gc.insets.right = 10;
    gc.anchor = GridBagConstraints.EAST;
    gc.fill = GridBagConstraints.HORIZONTAL;
    panel.add(motionLabel, gc);

    gc.gridx = 1;
    gc.gridy = 0;
    gc.weightx = 1;
    gc.insets.right = 0;
    panel.add(motionRegexField, gc);

    //noinspection unchecked
    Collection<JComponent> otherComponents = (Collection<JComponent>)createExtraOptions();
    // Slot 0 holds the RubyMotion panel and the extra components follow in their collection order,
    // so the array has one more entry than the extras.
    final JComponent[] components = new JComponent[1 + otherComponents.size()];
    components[0] = panel;
    int i = 1;
    for (JComponent component : otherComponents) {
      components[i++] = component;
    }
    return new ConventionOptionsPanel(this, "m_minLength", "m_maxLength", "m_regex", "m_regexPattern", components);
  }

  public boolean isEnabledByDefault() {
    return true;
  }
}
