/*
 * An immutable pair of a contact name and e-mail, set once in the constructor.
 */
package com.zalvonor.fan10.entities;

/**
 * Device contact with an e-mail address.
 */
public class Contact {

    private String name;
    private String email;

    public Contact(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
