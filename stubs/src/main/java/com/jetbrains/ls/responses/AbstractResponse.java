// Stand-in of the licence server's client library: the server's answer, a code and a message.
package com.jetbrains.ls.responses;

public class AbstractResponse {
    private final ResponseCode myResponseCode;
    private final String myMessage;

    public AbstractResponse(ResponseCode responseCode, String message) {
        myResponseCode = responseCode;
        myMessage = message;
    }

    public ResponseCode getResponseCode() {
        return myResponseCode;
    }

    public String getMessage() {
        return myMessage;
    }
}
