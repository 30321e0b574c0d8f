// Stand-in for the Account Kit SDK's com.facebook.accountkit.Account: the signed-in account's phone or email.
package com.facebook.accountkit;

public class Account {
    private final PhoneNumber phoneNumber;
    private final String email;

    public Account(PhoneNumber phoneNumber, String email) {
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
