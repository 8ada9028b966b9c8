/*
 * Maps a subscription status string from the server to one of four states.
 */
package com.bririzo.merp.enterprise;

public enum SubscriptionStatus {
    ACTIVATED("ACTIVATED"),
    INVALID("INVALID"),
    EXPIRED("EXPIRED"),
    /**
     * This empty string is also matched by the loop, so an empty status gives NO_INFORMATION
     * through the match itself.
     */
    NO_INFORMATION("");

    private final String mStatus;

    SubscriptionStatus(String status) {
        mStatus = status;
    }

    /**
     * The match is exact and case-sensitive; null or unknown strings fall back to NO_INFORMATION.
     */
    public static SubscriptionStatus get(String status) {
        for (SubscriptionStatus subscriptionStatus : SubscriptionStatus.values()) {
            // equals is called on the constant, so a null argument never throws.
            if (subscriptionStatus.mStatus.equals(status)) {
                return subscriptionStatus;
            }
        }
        return NO_INFORMATION;
    }
}
