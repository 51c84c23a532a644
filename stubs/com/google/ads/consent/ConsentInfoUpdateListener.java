package com.google.ads.consent;

/** Stand-in for the ad-consent SDK's lookup listener. */
public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
