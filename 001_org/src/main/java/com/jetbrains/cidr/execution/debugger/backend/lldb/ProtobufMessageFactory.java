/*
 * Each builder copies its arguments into a fresh HashMap under fixed field names and wraps that
 * map in a CompositeRequest named after the command. The front end reads fields by these names, so
 * a renamed key or command name breaks the request.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the requests LLDBDriver sends to the front end.
 */
class ProtobufMessageFactory {
    static Protocol.CompositeRequest handleConsoleCommand(long threadId, int frameIndex, String command) {
        Map<String, Object> fields = new HashMap<>();
        // Boxed as Long and Integer. The front end receives the boxed objects, not primitive
        // values.
        fields.put("threadId", threadId);
        fields.put("frameIndex", frameIndex);
        fields.put("command", command);
        return new Protocol.CompositeRequest("HandleConsoleCommand", fields);
    }

    static Protocol.CompositeRequest setDynamicValuesEnabled(boolean enabled) {
        Map<String, Object> fields = new HashMap<>();
        // The startup chain sends false here to turn dynamic values off.
        fields.put("enabled", enabled);
        return new Protocol.CompositeRequest("DynamicValuesPolicy", fields);
    }

    static Protocol.CompositeRequest setValuesFilteringEnabled(boolean enabled) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("enabled", enabled);
        return new Protocol.CompositeRequest("ValuesFilteringPolicy", fields);
    }

    static Protocol.CompositeRequest addBreakpoint(String path, int line) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("path", path);
        // This line arrives as CidrBreakpointHandler's zero-based line plus one.
        fields.put("line", line);
        return new Protocol.CompositeRequest("AddBreakpoint", fields);
    }

    static Protocol.CompositeRequest removeBreakpoint(int id) {
        Map<String, Object> fields = new HashMap<>();
        // Boxed as Integer, whereas getVariableChildren sends its id as a Long.
        fields.put("id", id);
        return new Protocol.CompositeRequest("RemoveBreakpoint", fields);
    }

    static Protocol.CompositeRequest evaluateExpression(long threadId, int frameIndex, String expression, DebuggerDriver.StandardDebuggerLanguage language) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("threadId", threadId);
        fields.put("frameIndex", frameIndex);
        fields.put("expression", expression);
        // The language goes as the enum constant's name, for example "OBJC_PLUS_PLUS", so renaming
        // a constant changes what is sent.
        fields.put("language", language.name());
        return new Protocol.CompositeRequest("EvaluateExpression", fields);
    }

    static Protocol.CompositeRequest getVariableChildren(long id, int from, int count) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("id", id);
        // from and count select a window of children, so a container's children can be fetched in
        // batches.
        fields.put("from", from);
        fields.put("count", count);
        return new Protocol.CompositeRequest("GetVariableChildren", fields);
    }
}
