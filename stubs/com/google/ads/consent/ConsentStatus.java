package com.google.ads.consent;

/** Stand-in for the ad-consent SDK's status. */
public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
