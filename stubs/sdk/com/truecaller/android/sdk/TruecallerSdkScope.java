// Stand-in for the Truecaller SDK, which no registry here serves: only what LoginActivity calls.
package com.truecaller.android.sdk;

import android.content.Context;

/** The settings TruecallerSDK.init is given. No button is drawn here, so the display options are not kept. */
public class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(Builder builder) {
        callback = builder.callback;
    }

    public static class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        public Builder consentMode(int value) { return this; }

        public Builder buttonColor(int value) { return this; }

        public Builder buttonTextColor(int value) { return this; }

        public Builder loginTextPrefix(int value) { return this; }

        public Builder loginTextSuffix(int value) { return this; }

        public Builder ctaTextPrefix(int value) { return this; }

        public Builder buttonShapeOptions(int value) { return this; }

        public Builder privacyPolicyUrl(String value) { return this; }

        public Builder termsOfServiceUrl(String value) { return this; }

        public Builder footerType(int value) { return this; }

        public Builder consentTitleOption(int value) { return this; }

        public Builder sdkOptions(int value) { return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(this);
        }
    }
}
