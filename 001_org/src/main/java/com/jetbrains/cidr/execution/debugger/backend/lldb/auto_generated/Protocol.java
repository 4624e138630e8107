/*
 * Holds the message types exchanged with the front end, all backed by plain maps keyed by field
 * name. A request holds a command name and a read-only view of its fields. Each reply class wraps
 * the returned map, and its getters cast fields on demand, so a missing or mistyped field surfaces
 * only when read. LLDBTransport builds replies reflectively, which ties every Response subclass to
 * a public constructor taking a Map.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Messages between LLDBDriver and the debugger front end. A request names its command and carries its fields;
 * a reply carries the common response (valid or not, with the error) and the command's own fields.
 */
public final class Protocol {
    /**
     * Only the nested classes are used; this outer class is never instantiated.
     */
    private Protocol() {
    }

    public static class CompositeRequest {
        private final String name;
        private final Map<String, Object> fields;

        public CompositeRequest(String name, Map<String, Object> fields) {
            this.name = name;
            // The result is an unmodifiable view, so later changes to the builder's map would
            // still show through it.
            this.fields = Collections.unmodifiableMap(fields);
        }

        public String getName() {
            return name;
        }

        public Map<String, Object> getFields() {
            return fields;
        }

        @Override
        public String toString() {
            // Used in error messages, for example "RemoveBreakpoint{id=3}".
            return name + fields;
        }
    }

    public static class CommonResponse {
        private final boolean isValid;
        private final String errorMessage;

        CommonResponse(boolean isValid, String errorMessage) {
            this.isValid = isValid;
            this.errorMessage = errorMessage;
        }

        public boolean getIsValid() {
            return isValid;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * A reply of the front end. Each subclass is built from the reply's fields.
     */
    public abstract static class Response {
        protected final Map<String, Object> fields;

        protected Response(Map<String, Object> fields) {
            this.fields = fields;
        }

        public CommonResponse getCommonResponse() {
            // A new object is built on each call. Only Boolean.TRUE counts as valid, so a missing
            // or non-boolean isValid makes the reply invalid, and a missing errorMessage yields
            // null.
            return new CommonResponse(Boolean.TRUE.equals(fields.get("isValid")), (String) fields.get("errorMessage"));
        }
    }

    public static class HandleConsoleCommand_Res extends Response {
        /**
         * This public Map constructor is the one LLDBTransport finds with
         * getConstructor(Map.class); each subclass needs one like it.
         */
        public HandleConsoleCommand_Res(Map<String, Object> fields) {
            super(fields);
        }

        public boolean hasOut() {
            // A present key holding null counts as absent.
            return fields.get("out") != null;
        }

        public String getOut() {
            return (String) fields.get("out");
        }

        public boolean hasErr() {
            return fields.get("err") != null;
        }

        public String getErr() {
            return (String) fields.get("err");
        }
    }

    public static class DynamicValuesPolicy_Res extends Response {
        public DynamicValuesPolicy_Res(Map<String, Object> fields) {
            super(fields);
        }
    }

    public static class ValuesFilteringPolicy_Res extends Response {
        public ValuesFilteringPolicy_Res(Map<String, Object> fields) {
            super(fields);
        }
    }

    public static class AddBreakpoint_Res extends Response {
        public AddBreakpoint_Res(Map<String, Object> fields) {
            super(fields);
        }

        public int getId() {
            // The id must be an Integer; any other number type fails the cast, and a missing id
            // fails when unboxing.
            return (Integer) fields.get("id");
        }
    }

    public static class RemoveBreakpoint_Res extends Response {
        public RemoveBreakpoint_Res(Map<String, Object> fields) {
            super(fields);
        }
    }

    public static class EvaluateExpression_Res extends Response {
        public EvaluateExpression_Res(Map<String, Object> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public Value getValue() {
            // The nested map is wrapped as it is, not copied.
            return new Value((Map<String, Object>) fields.get("value"));
        }
    }

    public static class GetVariableChildren_Res extends Response {
        public GetVariableChildren_Res(Map<String, Object> fields) {
            super(fields);
        }

        @SuppressWarnings("unchecked")
        public List<Value> getChildrenList() {
            List<Value> children = new ArrayList<>();
            // Builds a new list on every call, with one Value per map in the reply's "children"
            // list, in the same order.
            for (Object child : (List<Object>) fields.get("children")) children.add(new Value((Map<String, Object>) child));
            return children;
        }
    }

    public static class Value {
        private final Map<String, Object> fields;

        Value(Map<String, Object> fields) {
            this.fields = fields;
        }

        public long getId() {
            // Accepts any Number, so an Integer 5 and a Long 5 both give 5L.
            return ((Number) fields.get("id")).longValue();
        }

        public String getName() {
            return (String) fields.get("name");
        }

        public String getType() {
            return (String) fields.get("type");
        }

        public String getValue() {
            return (String) fields.get("value");
        }

        public boolean getValid() {
            // As with isValid, anything other than Boolean.TRUE reads as false.
            return Boolean.TRUE.equals(fields.get("valid"));
        }

        public boolean getIsObjCObjectPointer() {
            return Boolean.TRUE.equals(fields.get("objc_object_pointer"));
        }

        public boolean hasAddress() {
            return fields.get("address") != null;
        }

        public long getAddress() {
            // Call only after hasAddress returns true; otherwise the cast or unboxing of a missing
            // address fails.
            return ((Number) fields.get("address")).longValue();
        }
    }
}
