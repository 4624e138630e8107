// Stand-in of the native debugger front end, the program behind LLDBDriver, which can't be had here. It answers
// the protocol's requests (a request name and its fields in, a reply's fields out) from a small model of a
// stopped program that the caller sets up: the frame's variables with their children, Objective-C objects at
// addresses, loaded modules and breakpoints. Expressions are evaluated over that model: variables, indexing and
// members, casts, message sends to the objects, and a few runtime functions.
package lldbfrontend;

import java.util.*;
import java.util.function.BiConsumer;

public class LLDBFrontend {
    /** A variable of the stopped frame, or a child of one. A value text "0x..." makes it a pointer. */
    public static class Variable {
        private final String myName;
        private final String myType;
        private final String myValue;
        private final List<Variable> myChildren = new ArrayList<>();

        Variable(String name, String type, String value) {
            myName = name;
            myType = type;
            myValue = value;
        }

        public Variable addChild(String name, String type, String value) {
            Variable child = new Variable(name, type, value);
            myChildren.add(child);
            return child;
        }
    }

    /** An object of the stopped program: its class, superclasses, description, and the items (and keys) of a collection. */
    public static class ObjCObject {
        private final String myClassName;
        private final String myDescription;
        private final List<String> mySuperclasses = new ArrayList<>();
        private List<Long> myItems;
        private List<Long> myKeys;
        private boolean myEnumerator;
        private int myPosition;

        ObjCObject(String className, String description) {
            myClassName = className;
            myDescription = description;
        }

        public ObjCObject superclasses(String... names) {
            mySuperclasses.addAll(Arrays.asList(names));
            return this;
        }

        public ObjCObject items(long... addresses) {
            myItems = new ArrayList<>();
            for (long address : addresses) myItems.add(address);
            return this;
        }

        public ObjCObject keys(long... addresses) {
            myKeys = new ArrayList<>();
            for (long address : addresses) myKeys.add(address);
            return this;
        }

        boolean isKindOf(String className) {
            return myClassName.equals(className) || mySuperclasses.contains(className);
        }

        boolean respondsTo(String selector) {
            switch (selector) {
                // Only these selectors are answered here, and any other gives false, so a send
                // such as hash fails as unrecognized; real objects inherit such methods from
                // NSObject.
                case "description": case "class": case "isKindOfClass:": case "respondsToSelector:":
                    return true;
                case "count": case "objectEnumerator":
                    return myItems != null && !myEnumerator;
                case "keyEnumerator": case "objectForKey:":
                    return myKeys != null;
                case "nextObject":
                    return myEnumerator;
                case "UTF8String":
                    return isKindOf("NSString");
                default:
                    return false;
            }
        }
    }

    /** A computed value: its type, its text, and the number or address it holds. */
    private static class Val {
        final String type;
        final String text;
        final long number;
        final boolean pointer;
        final Variable variable;

        Val(String type, String text, long number, boolean pointer, Variable variable) {
            this.type = type;
            this.text = text;
            this.number = number;
            this.pointer = pointer;
            this.variable = variable;
        }
    }

    private static class EvaluationError extends RuntimeException {
        EvaluationError(String message) {
            super(message);
        }
    }

    private final List<Variable> myVariables = new ArrayList<>();
    private final Map<Long, ObjCObject> myObjects = new HashMap<>();
    private final Map<Long, Variable> myHandedOut = new HashMap<>();
    private final Map<String, String> mySettings = new LinkedHashMap<>();
    private final List<String> myImportedScripts = new ArrayList<>();
    private final List<String> myModules = new ArrayList<>();
    private final Map<Integer, String> myBreakpoints = new LinkedHashMap<>();
    private boolean myDynamicValues = true;
    private boolean myValuesFiltering;
    private long myNextId = 1;
    private long myNextAddress = 0x7f0000;
    private int myNextBreakpoint = 1;
    private BiConsumer<String, Map<String, Object>> myEventListener = (event, fields) -> {};

    // ---- the model, set up by the caller

    public Variable addVariable(String name, String type, String value) {
        Variable variable = new Variable(name, type, value);
        myVariables.add(variable);
        return variable;
    }

    public ObjCObject addObject(long address, String className, String description) {
        ObjCObject object = new ObjCObject(className, description);
        myObjects.put(address, object);
        return object;
    }

    /** The program loads a module: the front end sends the ModulesLoaded event. */
    public void loadModule(String path) {
        myModules.add(path);
        Map<String, Object> fields = new HashMap<>();
        fields.put("modules", Collections.singletonList(path));
        myEventListener.accept("ModulesLoaded", fields);
    }

    public void setEventListener(BiConsumer<String, Map<String, Object>> listener) {
        myEventListener = listener;
    }

    public String getSetting(String name) {
        return mySettings.get(name);
    }

    public List<String> getImportedScripts() {
        return myImportedScripts;
    }

    public boolean isDynamicValuesEnabled() {
        return myDynamicValues;
    }

    public boolean isValuesFilteringEnabled() {
        return myValuesFiltering;
    }

    /** The breakpoints set, as "path:line". */
    public Collection<String> getBreakpoints() {
        return myBreakpoints.values();
    }

    // ---- the protocol

    public Map<String, Object> handle(String request, Map<String, Object> fields) {
        try {
            switch (request) {
                case "DynamicValuesPolicy":
                    myDynamicValues = (Boolean) fields.get("enabled");
                    return reply(null);
                case "ValuesFilteringPolicy":
                    myValuesFiltering = (Boolean) fields.get("enabled");
                    return reply(null);
                case "HandleConsoleCommand":
                    return console((String) fields.get("command"));
                case "AddBreakpoint": {
                    if (myModules.isEmpty()) return reply("invalid target, create a target using the 'target create' command");
                    int id = myNextBreakpoint++;
                    myBreakpoints.put(id, fields.get("path") + ":" + fields.get("line"));
                    Map<String, Object> reply = reply(null);
                    reply.put("id", id);
                    return reply;
                }
                case "RemoveBreakpoint":
                    return reply(myBreakpoints.remove((Integer) fields.get("id")) == null ? "no breakpoint with id " + fields.get("id") : null);
                case "EvaluateExpression": {
                    Map<String, Object> reply = reply(null);
                    reply.put("value", describe((String) fields.get("expression"), evaluate((String) fields.get("expression"))));
                    return reply;
                }
                case "GetVariableChildren": {
                    Variable parent = myHandedOut.get(((Number) fields.get("id")).longValue());
                    List<Variable> all = parent == null ? Collections.emptyList() : parent.myChildren;
                    int from = Math.min((Integer) fields.get("from"), all.size());
                    int to = Math.min(from + (Integer) fields.get("count"), all.size());
                    List<Map<String, Object>> children = new ArrayList<>();
                    for (Variable child : all.subList(from, to)) children.add(describe(child.myName, variableValue(child)));
                    Map<String, Object> reply = reply(null);
                    reply.put("children", children);
                    return reply;
                }
                default:
                    return reply("unknown request " + request);
            }
        }
        catch (EvaluationError e) {
            return reply(e.getMessage());
        }
    }

    private static Map<String, Object> reply(String error) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("isValid", error == null);
        if (error != null) reply.put("errorMessage", error);
        return reply;
    }

    private Map<String, Object> console(String command) {
        String[] words = command.trim().split("\\s+");
        String out;
        // Any setting name is stored here, while lldb rejects a name it doesn't know.
        if (command.startsWith("settings set ") && words.length > 3) {
            mySettings.put(words[2], command.trim().substring("settings set ".length() + words[2].length()).trim());
            out = "";
        }
        else if (command.startsWith("settings show ") && words.length == 3) {
            // An unknown name prints an empty value here, and no type is printed between name and
            // '=' as lldb prints it.
            out = words[2] + " = " + mySettings.getOrDefault(words[2], "") + "\n";
        }
        else if (command.startsWith("script import ") && words.length == 3) {
            // The module is only recorded here; lldb's script command runs a Python import, which
            // fails on a module it can't find.
            myImportedScripts.add(words[2]);
            out = "";
        }
        else if (command.startsWith("log enable -f ") && words.length > 4) {
            mySettings.put("log-file", words[3]);
            out = "";
        }
        else if ((words[0].equals("p") || words[0].equals("print")) && words.length > 1) {
            Val value = evaluate(command.trim().substring(words[0].length()));
            // Printed without the result variable lldb shows, as in "(int) $0 = 5".
            out = "(" + value.type + ") " + value.text + "\n";
        }
        else {
            // Every other command fails here, including common lldb commands such as bt.
            String error = "error: '" + words[0] + "' is not a valid command.\n";
            Map<String, Object> reply = reply(error);
            reply.put("err", error);
            return reply;
        }
        Map<String, Object> reply = reply(null);
        reply.put("out", out);
        return reply;
    }

    private Map<String, Object> describe(String name, Val value) {
        long id = myNextId++;
        if (value.variable != null) myHandedOut.put(id, value.variable);
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", id);
        fields.put("name", name);
        fields.put("type", value.type);
        fields.put("value", value.text == null ? "<variable not available>" : value.text);
        fields.put("valid", value.text != null);
        if (value.pointer) fields.put("address", value.number);
        fields.put("objc_object_pointer", isObjCObjectPointer(value.type));
        return fields;
    }

    /** A pointer to a class of the program's objects (or to one of their superclasses), as the program's types tell. */
    private boolean isObjCObjectPointer(String type) {
        // A pointer counts only when some modelled object is of that class or inherits it, unlike
        // lldb, which goes by the declared type.
        if (type.equals("id")) return true;
        String pointee = type.replaceAll("^(const )?(.*?) ?\\*$", "$2");
        if (pointee.equals(type)) return false;
        for (ObjCObject object : myObjects.values()) {
            if (object.isKindOf(pointee)) return true;
        }
        return false;
    }

    private static Val variableValue(Variable variable) {
        boolean pointer = variable.myValue != null && variable.myValue.startsWith("0x");
        return new Val(variable.myType, variable.myValue, pointer ? Long.decode(variable.myValue) : 0, pointer, variable);
    }

    // ---- expressions

    private Val evaluate(String expression) {
        Parser parser = new Parser(expression);
        Val value = parser.expression();
        parser.skipSpaces();
        if (parser.myPos < expression.length()) throw new EvaluationError("error: unexpected '" + expression.substring(parser.myPos) + "'");
        return value;
    }

    private Variable findVariable(String name) {
        for (Variable variable : myVariables) {
            if (variable.myName.equals(name)) return variable;
        }
        return null;
    }

    private ObjCObject object(Val value) {
        ObjCObject object = myObjects.get(value.number);
        if (object == null) throw new EvaluationError("error: no object at 0x" + Long.toHexString(value.number));
        return object;
    }

    private static Val id(long address) {
        return new Val("id", "0x" + Long.toHexString(address), address, true, null);
    }

    private static Val number(String type, long n) {
        return new Val(type, String.valueOf(n), n, false, null);
    }

    private static Val cString(String text, long address) {
        return new Val("char *", "\"" + text + "\"", address, true, null);
    }

    private long allocate(ObjCObject object) {
        long address = myNextAddress += 0x10;
        myObjects.put(address, object);
        return address;
    }

    private static Val cast(Val value, String type) {
        boolean toPointer = type.endsWith("*") || type.equals("id") || type.equals("Class") || type.equals("SEL") || type.endsWith("Ref");
        // A cast to a non-pointer type keeps the whole number here: (char)300 stays 300, where C
        // gives 44.
        if (!toPointer) return number(type, value.number);
        String text = value.type.endsWith("char *") && type.endsWith("char *") ? value.text : "0x" + Long.toHexString(value.number);
        return new Val(type, text, value.number, true, null);
    }

    private Val call(String function, Val argument) {
        switch (function) {
            case "CFCopyDescription": {
                ObjCObject description = new ObjCObject("__NSCFString", object(argument).myDescription).superclasses("NSString");
                long address = allocate(description);
                return new Val("CFStringRef", "0x" + Long.toHexString(address), address, true, null);
            }
            // Both read the class name of the object at the address here, though the runtime's
            // class_getName expects a Class, not an instance.
            case "class_getName": case "object_getClassName":
                return cString(object(argument).myClassName, 0);
            default:
                throw new EvaluationError("error: use of undeclared identifier '" + function + "'");
        }
    }

    private Val send(Val receiver, String selector, Val argument) {
        if (receiver.type.equals("Class") && !receiver.pointer) {
            if (selector.equals("class")) return receiver;
            throw new EvaluationError("error: no known class method for selector '" + selector + "'");
        }
        if (receiver.number == 0) return id(0);
        ObjCObject object = object(receiver);
        if (!object.respondsTo(selector)) {
            throw new EvaluationError("error: -[" + object.myClassName + " " + selector + "]: unrecognized selector sent to instance");
        }
        switch (selector) {
            case "respondsToSelector:":
                return number("BOOL", object.respondsTo(argument.text) ? 1 : 0);
            case "isKindOfClass:":
                return number("BOOL", object.isKindOf(argument.text) ? 1 : 0);
            case "count":
                return number("NSUInteger", object.myItems.size());
            case "objectEnumerator": case "keyEnumerator": {
                ObjCObject enumerator = new ObjCObject("__NSFastEnumerationEnumerator", "");
                enumerator.myItems = new ArrayList<>(selector.equals("keyEnumerator") ? object.myKeys : object.myItems);
                enumerator.myEnumerator = true;
                return id(allocate(enumerator));
            }
            case "nextObject":
                return id(object.myPosition < object.myItems.size() ? object.myItems.get(object.myPosition++) : 0);
            case "objectForKey:": {
                // Keys match by address here, while NSDictionary compares keys with isEqual: and
                // hash.
                int index = object.myKeys.indexOf(argument.number);
                return id(index < 0 ? 0 : object.myItems.get(index));
            }
            case "description":
                return id(allocate(new ObjCObject("__NSCFString", object.myDescription).superclasses("NSString")));
            case "UTF8String":
                // The C string's address is the receiver's own here, while UTF8String returns a
                // pointer to a separate buffer.
                return cString(object.myDescription, receiver.number);
            default:
                return new Val("Class", object.myClassName, 0, false, null);
        }
    }

    private class Parser {
        private final String myText;
        private int myPos;

        Parser(String text) {
            myText = text;
        }

        Val expression() {
            Val value = primary();
            while (true) {
                skipSpaces();
                if (value.variable != null && eat('[')) {
                    int index = Integer.parseInt(word());
                    expect(']');
                    // Indexing picks a child and checks the range, unlike C, which indexes by
                    // pointer arithmetic with no bounds check.
                    if (index >= value.variable.myChildren.size()) throw new EvaluationError("error: index " + index + " out of range");
                    value = variableValue(value.variable.myChildren.get(index));
                }
                else if (value.variable != null && (eat('.') || eatArrow())) {
                    String member = word();
                    Variable found = null;
                    for (Variable child : value.variable.myChildren) {
                        if (child.myName.equals(member)) found = child;
                    }
                    if (found == null) throw new EvaluationError("error: no member named '" + member + "'");
                    value = variableValue(found);
                }
                else {
                    return value;
                }
            }
        }

        private Val primary() {
            skipSpaces();
            if (eat('(')) {
                int close = closing(myPos - 1, '(', ')');
                String inner = myText.substring(myPos, close).trim();
                if (findVariable(inner) == null && inner.matches("((const|unsigned|signed) )*[A-Za-z_]\\w*( ?\\*)*")) {
                    myPos = close + 1;
                    return cast(expression(), inner);
                }
                Val value = expression();
                expect(')');
                return value;
            }
            if (eat('[')) {
                Val receiver = expression();
                skipSpaces();
                String selector = word();
                Val argument = null;
                if (eat(':')) {
                    selector += ":";
                    argument = expression();
                }
                expect(']');
                return send(receiver, selector, argument);
            }
            if (eat('@')) {
                if (!word().equals("selector")) throw new EvaluationError("error: expected @selector");
                expect('(');
                String selector = myText.substring(myPos, closing(myPos - 1, '(', ')')).trim();
                myPos = closing(myPos - 1, '(', ')') + 1;
                return new Val("SEL", selector, 0, false, null);
            }
            String word = word();
            // Literals are typed long here, while lldb types a plain 5 as int.
            if (Character.isDigit(word.charAt(0))) return number("long", Long.decode(word));
            skipSpaces();
            if (eat('(')) {
                Val argument = expression();
                expect(')');
                return call(word, argument);
            }
            Variable variable = findVariable(word);
            if (variable != null) return variableValue(variable);
            // An unknown capitalised name becomes a class here even if none exists; lldb reports
            // it as undeclared.
            if (Character.isUpperCase(word.charAt(0))) return new Val("Class", word, 0, false, null);
            throw new EvaluationError("error: use of undeclared identifier '" + word + "'");
        }

        private int closing(int open, char openChar, char closeChar) {
            int depth = 0;
            for (int i = open; i < myText.length(); i++) {
                if (myText.charAt(i) == openChar) depth++;
                if (myText.charAt(i) == closeChar && --depth == 0) return i;
            }
            throw new EvaluationError("error: expected '" + closeChar + "'");
        }

        private String word() {
            skipSpaces();
            int start = myPos;
            while (myPos < myText.length() && (Character.isLetterOrDigit(myText.charAt(myPos)) || myText.charAt(myPos) == '_')) myPos++;
            if (start == myPos) throw new EvaluationError("error: expected an expression at '" + myText.substring(start) + "'");
            return myText.substring(start, myPos);
        }

        void skipSpaces() {
            while (myPos < myText.length() && myText.charAt(myPos) == ' ') myPos++;
        }

        private boolean eat(char c) {
            skipSpaces();
            if (myPos < myText.length() && myText.charAt(myPos) == c) {
                myPos++;
                return true;
            }
            return false;
        }

        private boolean eatArrow() {
            if (!myText.startsWith("->", myPos)) return false;
            myPos += 2;
            return true;
        }

        private void expect(char c) {
            if (!eat(c)) throw new EvaluationError("error: expected '" + c + "'");
        }
    }
}
