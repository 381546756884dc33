package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's start-up settings (app id and name). */
public class TTAdConfig {

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
