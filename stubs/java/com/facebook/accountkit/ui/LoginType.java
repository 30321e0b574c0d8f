// Stand-in for the Account Kit SDK's com.facebook.accountkit.ui.LoginType.
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL, PHONE
}
