// Stand-in of the host platform: a pattern made of an accepted class and conditions; and() adds a condition.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
    private final Class<T> acceptedClass;
    private final List<ElementPattern<?>> conditions = new ArrayList<>();

    protected ObjectPattern(Class<T> acceptedClass) {
        this.acceptedClass = acceptedClass;
    }

    @SuppressWarnings("unchecked")
    public Self and(ElementPattern<?> pattern) {
        // The platform's patterns are immutable and each condition gives a new pattern, while this
        // stub adds to and returns this one.
        conditions.add(pattern);
        return (Self)this;
    }

    @Override
    public boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        if (!acceptedClass.isInstance(o)) return false;
        for (ElementPattern<?> condition : conditions) {
            if (!condition.accepts(o, context)) return false;
        }
        return true;
    }
}
