// Stand-in of the licence server's client library: how the server answered a request.
package com.jetbrains.ls.responses;

public enum ResponseCode {
    OK, ERROR
}
