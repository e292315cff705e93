// Stand-in for the Facebook SDK (a sign-in service that can't be had here): the signed-in user's profile, current until logOut.
package com.facebook;

public class Profile {
    private static Profile sCurrent;
    private final String mName;

    public Profile(String name) {
        mName = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }
}
