/*
 * Carries a single email string, which is null until setEmail is called.
 */
package com.garrorio.android.events;

public class SendEmailEvent {

    String email;

    public SendEmailEvent() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
