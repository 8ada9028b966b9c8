/*
 * Maps the status text of a trial response onto a fixed set of constants, falling back to
 * NO_INFORMATION for null or unrecognised text.
 */
package com.bririzo.merp.enterprise;

public enum TrialStatus {
    ACTIVATED("ACTIVATED"),
    NOT_ACTIVATED("NOT_ACTIVATED"),
    EXPIRED("EXPIRED"),
    NO_INFORMATION("");

    private final String mStatus;

    TrialStatus(String status) {
        mStatus = status;
    }

    public static TrialStatus get(String status) {
        for (TrialStatus trialStatus : TrialStatus.values()) {
            // Comparison is exact and case-sensitive, so "activated" would not match ACTIVATED.
            if (trialStatus.mStatus.equals(status)) {
                return trialStatus;
            }
        }
        return NO_INFORMATION;
    }
}
