/*
 * Sends the debugger front end requests built by ProtobufMessageFactory through an LLDBTransport
 * and turns the replies into LLValue objects, breakpoint ids and exceptions. The transport runs
 * each request synchronously, and a reply handler passed to sendMessage runs before sendMessage
 * returns. The constructor starts the startup chain by sending the dynamic values request, so that
 * chain runs inside the constructor. Front end events come back through handleEvent, which the
 * transport registers as its listener.
 */
package com.jetbrains.cidr.execution.debugger.backend.lldb;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.Consumer;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotCollectVariablesException;
import com.jetbrains.cidr.execution.debugger.backend.DBCannotEvaluateException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.lldb.auto_generated.Protocol;
import lldbfrontend.LLDBFrontend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

/**
 * Drives the LLDB front end over the protocol. On connection it applies the startup settings (dynamic values,
 * values filtering, STL renderers, logging) as a chain of requests, each reply handler sending the next; the
 * last step marks the driver ready.
 */
public class LLDBDriver extends DebuggerDriver {
    /**
     * Set to TRUE in the launch parameters to import the STL formatters at startup.
     */
    public static final Key<Boolean> ENABLE_STL_RENDERERS = Key.create("LLDB.ENABLE_STL_RENDERERS");

    /** The connection to the front end. */
    final LLDBTransport myTransport;
    /** The connection, once the startup settings are applied. */
    final AtomicReference<LLDBTransport> myReadyTransport = new AtomicReference<>();
    /** The launch parameters. */
    final UserDataHolder myParameters;

    /**
     * Takes the handler for console output and module events, the front end to talk to, and the
     * launch parameters, which include ENABLE_STL_RENDERERS.
     */
    public LLDBDriver(@NotNull Handler handler, @NotNull LLDBFrontend frontend, @NotNull UserDataHolder parameters) {
        super(handler);
        // Both fields are set before the first request because the callback receives this driver
        // and runs during sendMessage, before the constructor returns.
        this.myParameters = parameters;
        this.myTransport = new LLDBTransport(frontend, this::handleEvent);
        myTransport.sendMessage(ProtobufMessageFactory.setDynamicValuesEnabled(false), Protocol.DynamicValuesPolicy_Res.class,
                      new DynamicValuesPolicyCallback(this, "couldn't set dynamic values policy"));
    }

    /**
     * @return whether the startup settings are applied.
     */
    public boolean isReady() {
        // Reads the reference without blocking, so the driver counts as ready as soon as any
        // transport has been stored.
        return myReadyTransport.get() != null;
    }

    /**
     * Passes the front end's console text on to the handler unchanged.
     */
    void handleGDBOutput(String text) {
        myHandler.handleConsoleOutput(text);
    }

    private void handleEvent(String event, Map<String, Object> fields) {
        // Only the "ModulesLoaded" event has an effect, and its fields are ignored; any other
        // event name is dropped.
        if ("ModulesLoaded".equals(event)) myHandler.handleModulesLoaded();
    }

    @Override
    public void executeConsoleCommand(@NotNull String command) {
        // The command goes out with -1 as both the thread id and the frame index, and
        // ConsoleOutputConsumer receives the reply.
        myTransport.sendMessage(ProtobufMessageFactory.handleConsoleCommand(-1, -1, command), Protocol.HandleConsoleCommand_Res.class,
                      new ConsoleOutputConsumer(this));
    }

    @NotNull
    @Override
    public LLValue evaluate(long threadId, int frameIndex, @NotNull String expression, @NotNull StandardDebuggerLanguage language)
        throws ExecutionException, DBCannotEvaluateException {
        // Blocks until the reply arrives. If the transport cannot build the reply class, it throws
        // IllegalStateException rather than ExecutionException.
        Protocol.EvaluateExpression_Res res = myTransport.sendMessageAndWaitForReply(
            ProtobufMessageFactory.evaluateExpression(threadId, frameIndex, expression, language), Protocol.EvaluateExpression_Res.class);
        // An invalid reply becomes DBCannotEvaluateException carrying the front end's own error
        // text, which may be null.
        if (!res.getCommonResponse().getIsValid()) throw new DBCannotEvaluateException(res.getCommonResponse().getErrorMessage());
        return toValue(res.getValue());
    }

    @NotNull
    @Override
    public List<LLValue> getVariableChildren(@NotNull LLValue value, int from, int count)
        throws ExecutionException, DBCannotCollectVariablesException {
        // The parent is identified only by its debugger id, so the LLValue must come from this
        // same front end.
        Protocol.GetVariableChildren_Res res = myTransport.sendMessageAndWaitForReply(
            ProtobufMessageFactory.getVariableChildren(value.getId(), from, count), Protocol.GetVariableChildren_Res.class);
        if (!res.getCommonResponse().getIsValid()) throw new DBCannotCollectVariablesException(res.getCommonResponse().getErrorMessage());
        List<LLValue> children = new ArrayList<>();
        // Children keep the order of the reply's list, and an empty list in the reply gives an
        // empty result.
        for (Protocol.Value child : res.getChildrenList()) children.add(toValue(child));
        return children;
    }

    @Override
    public int addBreakpoint(@NotNull String path, int line) throws ExecutionException {
        // The line is sent as given. CidrBreakpointHandler passes a one-based line.
        Protocol.AddBreakpoint_Res res = myTransport.sendMessageAndWaitForReply(ProtobufMessageFactory.addBreakpoint(path, line), Protocol.AddBreakpoint_Res.class);
        if (!res.getCommonResponse().getIsValid()) {
            throw new ExecutionException("Couldn't set breakpoint at " + path + ":" + line + ": " + res.getCommonResponse().getErrorMessage());
        }
        return res.getId();
    }

    @Override
    public void removeBreakpoint(int id) {
        // This call does not wait for a result of its own; RemoveBreakpointCallback receives the
        // reply, still within this call.
        myTransport.sendMessage(ProtobufMessageFactory.removeBreakpoint(id), Protocol.RemoveBreakpoint_Res.class, new RemoveBreakpointCallback(this));
    }

    private static LLValue toValue(Protocol.Value value) {
        // A reply without an address yields a null address. For such a value isValidPointer is
        // false and getPointer returns "0x0".
        return new LLValue(value.getId(), value.getName(), value.getType(), value.getValue(),
                           value.hasAddress() ? value.getAddress() : null, value.getValid(), value.getIsObjCObjectPointer());
    }

    /**
     * A reply handler that fails with its error text when the reply is not valid.
     */
    abstract static class ThrowIfNotValid<T extends Protocol.Response> implements Consumer<T> {
        private final String error;

        ThrowIfNotValid(String error) {
            this.error = error;
        }

        @Override
        public void consume(T response) {
            if (!response.getCommonResponse().getIsValid()) {
                // The transport calls handlers synchronously, so this exception propagates out of
                // sendMessage to whoever sent the request, including the constructor.
                throw new IllegalStateException(error + ": " + response.getCommonResponse().getErrorMessage());
            }
        }
    }
}
