// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): social account types.
package com.fineboost.auth.m;

public enum SType {
    FACEBOOK("facebook"),
    GOOGLE("google");

    private final String name;

    SType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
