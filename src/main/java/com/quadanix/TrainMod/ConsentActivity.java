/*
 * Runs the ad-consent check at startup, then hands off to MainActivity. onCreate calls
 * requestConsentInfo, which asks the consent SDK for the user's status. Outside the EEA, or when a
 * status is already known, it finishes at once. An UNKNOWN status shows the consent form first.
 * Every branch, including both error callbacks, ends in finishConsent, which saves the choice,
 * opens MainActivity and closes this screen.
 */
package com.quadanix.TrainMod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

    /**
     * These two strings must stay equal to the copies in MainActivity, which reads the flag stored
     * here.
     */
    public static final String PREFS_NAME = "Begyxdg2qfq2w8iy";
    private static final String NON_PERSONALIZED_ADS_KEY = "Ks20tjaffmuyvay";
    private ConsentForm consentForm;

    private void finishConsent(boolean personalizedAds) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The flag is stored inverted, so true means non-personalized. commit writes
        // synchronously, so the value is on disk before MainActivity starts.
        settings.edit().putBoolean(NON_PERSONALIZED_ADS_KEY, !personalizedAds).commit();
        startActivity(new Intent(ConsentActivity.this, MainActivity.class));
        // Closing this activity keeps Back in MainActivity from returning to the consent screen.
        finish();
    }

    private void requestConsentInfo () {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The only publisher id sent comes from a string resource.
        String[] publisherIds = {getString(R.string.njvxisc)};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                ConsentInformation consentInformation = ConsentInformation.getInstance(getBaseContext());
                // This is false only when the location is known to be outside the EEA; then
                // personalized ads are used without asking.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            finishConsent(true); break;
                        case NON_PERSONALIZED:
                            finishConsent(false); break;
                        // UNKNOWN is the only case that shows the form. Here finishConsent is
                        // deferred to the form's callbacks.
                        case UNKNOWN:
                            showConsentForm();
                    }
                } else {
                    finishConsent(true);
                }
            }

            // A failed status lookup falls back to non-personalized ads and still moves on to
            // MainActivity.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                finishConsent(false);
            }
        });
    }

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            // If the resource is not a valid URL, the exception is ignored and privacyUrl stays
            // null when passed to the builder.
            privacyUrl = new URL(getString(R.string.R683ifjmhrlqfprd));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    // The form cannot be shown before load() completes, so show is called from
                    // this callback.
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    // Any result other than PERSONALIZED stores non-personalized, including a
                    // closed form with an ad-free preference.
                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED))
                            finishConsent(true);
                        else
                            finishConsent(false);
                    }

                    // A form error also continues with non-personalized ads, so the user is never
                    // left on this screen.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        finishConsent(false);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous, and every later step happens in the listener callbacks above.
        consentForm.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gwnytefcp1dhck);

        requestConsentInfo();
    }
}
