// Stand-in of the licence server's client library: the answer to a key exchange, with the new key if any.
package com.jetbrains.ls.responses;

public class ExchangeKeyResponse extends AbstractResponse {
    private final String myNewLicenseKey;

    public ExchangeKeyResponse(ResponseCode responseCode, String message, String newLicenseKey) {
        super(responseCode, message);
        myNewLicenseKey = newLicenseKey;
    }

    public String getNewLicenseKey() {
        return myNewLicenseKey;
    }
}
