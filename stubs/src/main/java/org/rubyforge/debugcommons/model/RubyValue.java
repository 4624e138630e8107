// Stand-in of the outside library debug-commons (org.rubyforge.debugcommons, the client side of the Ruby
// debugger back end; not served by Maven): the value of a variable as the back end reports it: the class of
// the object, its text, its object id and the variables inside it (instance variables, elements, entries).
package org.rubyforge.debugcommons.model;

public class RubyValue {
    private final String myReferenceTypeName;
    private final String myValueString;
    private final String myObjectId;
    private final RubyVariable[] myVariables;
    RubyVariable myOwner;

    public RubyValue(String referenceTypeName, String valueString, String objectId, RubyVariable... variables) {
        myReferenceTypeName = referenceTypeName;
        myValueString = valueString;
        myObjectId = objectId;
        myVariables = variables;
    }

    public String getReferenceTypeName() {
        return myReferenceTypeName;
    }

    public String getValueString() {
        return myValueString;
    }

    public String getObjectId() {
        return myObjectId;
    }

    public boolean hasVariables() {
        return myVariables.length > 0;
    }

    public RubyVariable[] getVariables() {
        return myVariables;
    }

    /** The variable that holds this value. */
    public RubyVariable getOwner() {
        return myOwner;
    }
}
