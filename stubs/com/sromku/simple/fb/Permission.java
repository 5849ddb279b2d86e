/* Stand-in for Simple Facebook's Permission: the permissions its login asks for. */
package com.sromku.simple.fb;

public enum Permission {
    PUBLIC_PROFILE("public_profile"),
    EMAIL("email");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
