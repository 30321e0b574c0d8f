/*
 * Holds a contact that can be picked for an invitation, with a name, email, optional phone number
 * and a selection flag.
 */
package com.garrorio.android.models;

/**
 * An address-book or Google contact offered for invitation. source says where it came from.
 */
public class Contact {

    private String name, email, phoneNumber, source;
    /**
     * isChecked starts false and is changed only through setIsChecked.
     */
    private boolean isChecked;

    public Contact() {
    }

    /**
     * This constructor leaves phoneNumber null and isChecked false; the no-argument one leaves
     * every field at its default.
     */
    public Contact(String name, String email, String source) {
        this.name = name;
        this.email = email;
        this.source = source;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getEmail() { return email; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public boolean getIsChecked() { return isChecked; }
    public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
}
