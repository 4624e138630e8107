// Stand-in of the licence server's client library: the answer to a profile sign-in, with the profile's licences.
package com.jetbrains.ls.responses;

import java.util.Map;

public class SignInResponse extends AbstractResponse {
    private final Map<String, String> myLicenses;

    public SignInResponse(ResponseCode responseCode, String message, Map<String, String> licenses) {
        super(responseCode, message);
        myLicenses = licenses;
    }

    /** The licence keys of the profile, each with its licensee's name. */
    public Map<String, String> getLicenses() {
        return myLicenses;
    }
}
