/*
 * Stand-in for the M2 SDK's configuration and its builder (the maker's precompiled SDK, not served
 * by any registry). build() gives null when the api key or the app name is missing.
 */
package com.pelmelix.m2sdk.external;

import android.content.Context;
import android.text.TextUtils;

public class M2SDKConfiguration {

    private final boolean crashExceptionHandling;
    private final boolean sdkAnalyticEvent;

    private M2SDKConfiguration(Builder builder) {
        crashExceptionHandling = builder.crashExceptionHandling;
        sdkAnalyticEvent = builder.sdkAnalyticEvent;
    }

    /** True: errors raised while M2SDK calls listeners go to the logging listeners, not the app. */
    boolean isCrashExceptionHandling() {
        return crashExceptionHandling;
    }

    /** True: M2SDK emits its events to the analytics callback and the logging listeners. */
    boolean isSdkAnalyticEvent() {
        return sdkAnalyticEvent;
    }

    public static class Builder {

        private String apiKey;
        private String appName;
        private boolean crashExceptionHandling;
        private boolean sdkAnalyticEvent;

        public Builder(Context context) {
        }

        public Builder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder withCrashExceptionHandling(boolean crashExceptionHandling) {
            this.crashExceptionHandling = crashExceptionHandling;
            return this;
        }

        public Builder withSdkAnalyticEvent(boolean sdkAnalyticEvent) {
            this.sdkAnalyticEvent = sdkAnalyticEvent;
            return this;
        }

        public M2SDKConfiguration build() {
            if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(appName)) {
                return null;
            }
            return new M2SDKConfiguration(this);
        }
    }
}
