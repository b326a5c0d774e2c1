// Stand-in for the Truecaller sign-in SDK (not served by any registry here): no Truecaller app is
// ever present, so the SDK is never usable and a profile request fails. Only what this app calls.
package com.truecaller.android.sdk;

import android.content.Context;

public class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(Builder builder) {
        callback = builder.callback;
    }

    /** Takes the look and text options of the consent screen; with no Truecaller app none is shown. */
    public static class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        /**
         * Each option setter here ignores its argument and returns the builder unchanged, unlike
         * the real SDK, which applies it to its consent screen.
         */
        public Builder consentMode(int mode) { return this; }
        public Builder buttonColor(int color) { return this; }
        public Builder buttonTextColor(int color) { return this; }
        public Builder loginTextPrefix(int option) { return this; }
        public Builder loginTextSuffix(int option) { return this; }
        public Builder ctaTextPrefix(int option) { return this; }
        public Builder buttonShapeOptions(int option) { return this; }
        public Builder privacyPolicyUrl(String url) { return this; }
        public Builder termsOfServiceUrl(String url) { return this; }
        public Builder footerType(int type) { return this; }
        public Builder consentTitleOption(int option) { return this; }
        public Builder sdkOptions(int options) { return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(this);
        }
    }
}
