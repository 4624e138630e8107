// Stand-in of the licence server and its client: the server can't be had, so this stand-in refuses every
// request (obtaining a licence, checking a key, exchanging a key, signing in to a profile), as a server that grants nothing would.
package com.jetbrains.ls.a;

import com.jetbrains.ls.responses.AbstractResponse;
import com.jetbrains.ls.responses.ExchangeKeyResponse;
import com.jetbrains.ls.responses.ResponseCode;
import com.jetbrains.ls.responses.SignInResponse;

import java.util.Collections;

public class u {
    public static final String REFUSAL = "The licence server refused the request";

    /** Exchanges a legacy licence key for a new one. */
    public static ExchangeKeyResponse a(String productCode, String legacyKey, String firstName, String lastName, String email) {
        return new ExchangeKeyResponse(ResponseCode.ERROR, REFUSAL, null);
    }

    /** Asks the server at the URL for the product's licence. */
    public static AbstractResponse obtainLicense(String serverUrl, String productCode) {
        return new AbstractResponse(ResponseCode.ERROR, REFUSAL);
    }

    /** Asks the server whether the key is a valid licence key of the product. */
    public static AbstractResponse checkKey(String productCode, String key) {
        return new AbstractResponse(ResponseCode.ERROR, REFUSAL);
    }

    /** Signs in to the user's profile to get the product's licences. */
    public static SignInResponse signIn(String productCode, String userName, String password) {
        return new SignInResponse(ResponseCode.ERROR, REFUSAL, Collections.emptyMap());
    }
}
