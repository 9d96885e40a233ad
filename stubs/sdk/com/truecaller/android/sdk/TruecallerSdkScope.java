// Stand-in for the Truecaller SDK, which no registry here serves: only what LoginActivity calls.
package com.truecaller.android.sdk;

import android.content.Context;

/** The settings TruecallerSDK.init is given; the display options are kept as they are set. */
public class TruecallerSdkScope {
    final Context context;
    final ITrueCallback callback;

    private TruecallerSdkScope(Builder builder) {
        context = builder.context;
        callback = builder.callback;
    }

    public static class Builder {
        private final Context context;
        private final ITrueCallback callback;
        private int consentMode, buttonColor, buttonTextColor, loginTextPrefix, loginTextSuffix, ctaTextPrefix,
                buttonShapeOptions, footerType, consentTitleOption, sdkOptions;
        private String privacyPolicyUrl, termsOfServiceUrl;

        public Builder(Context context, ITrueCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public Builder consentMode(int value) { consentMode = value; return this; }

        public Builder buttonColor(int value) { buttonColor = value; return this; }

        public Builder buttonTextColor(int value) { buttonTextColor = value; return this; }

        public Builder loginTextPrefix(int value) { loginTextPrefix = value; return this; }

        public Builder loginTextSuffix(int value) { loginTextSuffix = value; return this; }

        public Builder ctaTextPrefix(int value) { ctaTextPrefix = value; return this; }

        public Builder buttonShapeOptions(int value) { buttonShapeOptions = value; return this; }

        public Builder privacyPolicyUrl(String value) { privacyPolicyUrl = value; return this; }

        public Builder termsOfServiceUrl(String value) { termsOfServiceUrl = value; return this; }

        public Builder footerType(int value) { footerType = value; return this; }

        public Builder consentTitleOption(int value) { consentTitleOption = value; return this; }

        public Builder sdkOptions(int value) { sdkOptions = value; return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(this);
        }
    }
}
