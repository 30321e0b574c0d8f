// Stand-in for the Account Kit SDK's com.facebook.accountkit.AccessToken: the token of an Account Kit login.
package com.facebook.accountkit;

public class AccessToken {
    private final String accountId;
    private final String token;

    public AccessToken(String accountId, String token) {
        this.accountId = accountId;
        this.token = token;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getToken() {
        return token;
    }
}
