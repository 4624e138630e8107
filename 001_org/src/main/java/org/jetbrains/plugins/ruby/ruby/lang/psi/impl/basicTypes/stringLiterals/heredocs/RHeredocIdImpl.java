/*
 * PSI element for the opening marker of a Ruby heredoc, such as <<-EOS, typed as String. getId
 * strips the << or <<- prefix and any quoting to get the terminator name. getHeredocValue climbs
 * from this element towards its enclosing statement. At each level, findHeredocValue searches the
 * following siblings, and for a block call the start of its block, for a heredoc body whose
 * terminator has that name.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RHeredocIdImpl extends RPsiElementBaseImpl implements RHeredocId, RExpressionEx {
  public RHeredocIdImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    return RTypeFactory.createTypeClassName("String", this);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRHeredocId(this);
    } else {
      super.accept(visitor);
    }
  }

  public RHeredocValue getHeredocValue() {
    final String myHeredocId = this.getId();

    // Walk up from this element to the enclosing statement (inclusive),
    // looking for a matching heredoc value after each ancestor
    {
      PsiElement aChild = this;
      // The climb ends at this statement, which is itself searched, or earlier if an ancestor is
      // null.
      final RPsiElement aParentStatement = RubyPsiUtil.getInstance().getStatement(this);
      do {
        // The current element is searched before moving up, so a body next to the marker wins over
        // one found higher in the tree.
        final RHeredocValue found = findHeredocValue(myHeredocId, aChild);
        if (found != null) {
          return found;
        }

        if (aChild == null || aChild == aParentStatement) {
          break;
        }

        aChild = aChild.getParent();
      } while (true);
    }
    return null;
  }

  @Nullable
  private static RHeredocValue findHeredocValue(final String myHeredocId, PsiElement aChild) {
    // For a block call, a heredoc value that is a direct child of its block, or else the first
    // child of the block's compound statement, is returned at once with no id comparison.
    if (aChild instanceof RBlockCall) {
      // We should check block of block call
      final RCodeBlock aBlock = ((RBlockCall) aChild).getBlock();
      PsiElement first = PsiTreeUtil.getChildOfType(aBlock, RHeredocValue.class);
      if (first == null) {
        first = aBlock.getCompoundStatement().getFirstChild();
      }
      if (first instanceof RHeredocValue) {
        return (RHeredocValue) first;
      }
    }


    while (true) {
      if (aChild == null) {
        break;
      }
      // Each pass jumps to the next RHeredocValue sibling. A body with another id is passed over
      // by starting the next search from it, and when none remains, value is null and the loop
      // ends.
      final RHeredocValue value = PsiTreeUtil.getNextSiblingOfType(aChild, RHeredocValue.class);
      if (value != null) {
        final String valueId = value.getId();
        if (valueId == null || myHeredocId.equals(valueId)) {
          // A value without an id matches any heredoc id
          return value;
        }
      }
      aChild = value;
    }
    return null;
  }

  public String getId() {
    final String text = this.getText();
    final int encodedOffset;
    // The longer prefix is tested first, since text starting with <<- also starts with <<. For
    // example, <<-EOS gives offset 3 and id EOS, and <<EOS gives offset 2 and the same id.
    if (text.startsWith("<<-")) {
      encodedOffset = 3;
    } else if (text.startsWith("<<")) {
      encodedOffset = 2;
    } else {
      // Any other text is not a heredoc marker. getHeredocValue calls getId first, so this
      // exception reaches its callers.
      throw new IllegalStateException("Heredoc id must start with <<");
    }
    final String id = text.substring(encodedOffset);
    // string may be quoted
    return TextUtil.removeQuoting(id);
  }
}
