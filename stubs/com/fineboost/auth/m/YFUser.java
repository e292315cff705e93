// Stand-in for the publisher's game-server SDK com.fineboost (not served here; these classes play its server): a signed-in user.
package com.fineboost.auth.m;

public class YFUser {
    private final String userid;

    protected YFUser(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
