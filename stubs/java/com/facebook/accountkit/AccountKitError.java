// Stand-in for the Account Kit SDK's com.facebook.accountkit.AccountKitError.
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        /**
         * The SDK defines several error types; this stub has one.
         */
        NOT_LOGGED_IN("No account is logged in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + ": " + errorType.getMessage();
    }
}
