// Stand-in for AIHelp customer support (a support service that can't be had here): the user info handed to the SDK.
package net.aihelp.config;

public class UserConfig {
    private final String mUserTags;
    private final String mUserName;
    private final String mCustomData;

    private UserConfig(Builder builder) {
        mUserTags = builder.mUserTags;
        mUserName = builder.mUserName;
        mCustomData = builder.mCustomData;
    }

    @Override
    public String toString() {
        return "UserConfig{userTags=" + mUserTags + ", userName=" + mUserName + ", customData=" + mCustomData + "}";
    }

    public static class Builder {
        private String mUserTags;
        private String mUserName;
        private String mCustomData;

        public Builder setUserTags(String userTags) {
            mUserTags = userTags;
            return this;
        }

        public Builder setUserName(String userName) {
            mUserName = userName;
            return this;
        }

        public Builder setCustomData(String customData) {
            mCustomData = customData;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
