// Stand-in for Firebase's InstanceIdResult (an AAR): the messaging token of this app instance.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
