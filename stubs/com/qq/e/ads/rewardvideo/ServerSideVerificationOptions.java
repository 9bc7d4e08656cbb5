package com.qq.e.ads.rewardvideo;

/** Stand-in for the GDT ad SDK: the user a reward is verified for; the custom data goes
 * to the verifying server, which the stand-in has none of. */
public class ServerSideVerificationOptions {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public static class Builder {

        private final ServerSideVerificationOptions options = new ServerSideVerificationOptions();

        public Builder setCustomData(String customData) {
            return this;
        }

        public Builder setUserId(String userId) {
            options.userId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return options;
        }
    }
}
