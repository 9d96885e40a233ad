// Stand-in for the Truecaller SDK, which no registry here serves: only what LoginActivity calls.
package com.truecaller.android.sdk;

/** A signed profile shared by the user. */
public class TrueProfile {
    public String payload;
    public String signature;
    public String signatureAlgorithm;
}
