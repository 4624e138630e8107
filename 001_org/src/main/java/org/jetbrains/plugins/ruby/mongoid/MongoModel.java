/*
 * Wraps a Ruby class as a Mongoid model and reads the class's field declarations. fromClass admits
 * only classes that pass MongoidUtil.isMongoidIncluded, and getFields turns each matching field
 * call in the wrapped class into a MongoField.
 */
package org.jetbrains.plugins.ruby.mongoid;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class MongoModel {
    private final RClass rClass;

    private MongoModel(@NotNull final RClass aClass) {
        rClass = aClass;
    }

    public RClass getRClass() {
        return rClass;
    }

    @Nullable
    public static MongoModel fromClass(@NotNull final RClass rClass) {
        // Gives null instead of a model for classes without a Mongoid include, and also while
        // indexing is in progress, because the check is false then.
        return MongoidUtil.isMongoidIncluded(rClass) ? new MongoModel(rClass) : null;
    }

    @Nullable
    public List<MongoField> getFields() {
        final List<MongoField> result = new ArrayList<MongoField>();

        final List<RCall> calls = getRClass().findCallsOfType(MongoidCallTypeProvider.FIELD);
        if (calls != null) {
            for (RCall call : calls) {
                final List<String> callArgs = call.getEvaluatedCallArguments();
                // The field name must be the only evaluated argument, so calls with no evaluated
                // arguments or with several are skipped.
                if (callArgs.size() != 1) {
                    continue;
                }
                String name = callArgs.get(0);

                final List<RPsiElement> callPsiArgs = call.getArguments();
                // A second PSI argument is needed to read the type option from.
                if (callPsiArgs.size() < 2) {
                    continue;
                }
                RPsiElement arg = callPsiArgs.get(1);
                String dataType = "";
                if (arg instanceof RAssoc) {
                    final RAssoc assoc = (RAssoc) arg;
                    final RPsiElement key = assoc.getKey();
                    // Only an association whose key text equals TYPE_KEY yields a field, so a
                    // field call without a type option is left out of the result.
                    if (key != null && key.getText().equals(MongoidUtil.TYPE_KEY)) {
                        final RPsiElement value = assoc.getValue();
                        if (value != null) {
                            dataType = value.getText();
                            result.add(new MongoField(name, dataType));
                        }
                    }
                }
            }
        }

        return result;
    }
}
