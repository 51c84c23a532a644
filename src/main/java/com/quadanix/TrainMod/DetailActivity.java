/*
 * Shows one item's image and title from the launching intent, lets the user open a separate app
 * named in resources, and runs the consent and ad flow around leaving the screen. onCreate reads
 * the stored consent flag and wires the buttons. onResume asks for an interstitial whenever none
 * is held, and that load's callback, on success or failure, then requests the banner. The next
 * button and finish both go through the interstitial: its dismissal, or its failure to show, calls
 * proceedAfterAd. The shared flag goToMainOnFinish, set just before the ad is shown, decides
 * whether proceedAfterAd opens MainActivity or calls finish again.
 */
package com.quadanix.TrainMod;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows one item passed in the extras and sends the next-button and finish paths through an
 * interstitial when one is loaded. The consent choice is read in onCreate and kept up to date when
 * the form closes, so a new choice affects the next ads requested here.
 */
public class DetailActivity extends AppCompatActivity {
    String outputFileName ;
    String title ;
    /**
     * Placed between a fixed prefix and suffix in onCreate to form the name of the drawable that
     * is looked up.
     */
    String imageId ;
    private AdView bannerAd;
    /**
     * Holds a loaded interstitial only until it starts showing. Showing, failing to show or
     * failing to load set it back to null, which both show paths treat as no ad and onResume
     * treats as a cue to load another.
     */
    private InterstitialAd interstitialAd;
    /**
     * Decides what proceedAfterAd does after an interstitial: true, set by the next button, opens
     * MainActivity; false, set by finish, finishes this activity.
     */
    private boolean goToMainOnFinish;
    // Stored as true when the user chose non-personalized ads
    private static final String PREF_NON_PERSONALIZED_KEY = "Ks20tjaffmuyvay" ;
    /**
     * Set in onCreate from the stored flag; a missing flag counts as non-personalized.
     */
    private boolean personalizedAds;
    public static final String PREFS_NAME = "Begyxdg2qfq2w8iy" ;
    /**
     * Kept in a field because the listener's onConsentFormLoaded needs it to show the same form
     * once loading completes.
     */
    private ConsentForm consentForm;
    /**
     * Stores the inverse of the argument under the non-personalized key, so passing true writes
     * false. commit writes synchronously, and the field is updated afterwards, so only ad requests
     * made after this call use the new choice.
     */
    private void saveConsentChoice(boolean personalized) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_NON_PERSONALIZED_KEY, !personalized).commit();
        personalizedAds = personalized;
    }
    /**
     * The form shows itself from onConsentFormLoaded, so nothing appears until loading ends. If
     * the privacy URL resource does not parse, the exception is swallowed and the builder receives
     * null.
     */
    private void showConsentForm() {
        URL privacyUrl = null ;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {

            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Any status other than PERSONALIZED is saved as a non-personalized choice, and
                // the ad-free flag is ignored.
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    saveConsentChoice(true);
                }
                else {
                    saveConsentChoice(false);
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {

            }
        })
        .withPersonalizedAdsOption()
        .withNonPersonalizedAdsOption()
        .build();
        consentForm.load();
    }
    /**
     * Sends a plain request when personalized ads are allowed; otherwise it adds the AdMob npa=1
     * network extra, which asks for non-personalized ads. The banner is made visible only from
     * onAdLoaded.
     */
    private void loadBannerAd() {
        AdRequest adRequest ;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build() ;
        } else {
            Bundle extras1 = new Bundle() ;
            extras1.putString("npa", "1") ;
            adRequest = new AdRequest.Builder().
            addNetworkExtrasBundle(AdMobAdapter.class, extras1).build() ;
        }
        bannerAd.loadAd(adRequest) ;
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }
        });
    }
    /**
     * Hides the banner first. When no interstitial is held, proceedAfterAd runs at once, so the
     * next button never waits for an ad.
     */
    private void showInterstitialAd() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedAfterAd();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared as soon as an ad starts showing, so coming back to this screen
        // after an ad fetches a fresh one.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }
    private void loadInterstitialAd() {
        AdRequest adRequest ;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras1 = new Bundle() ;
            extras1.putString("npa", "1") ;
            adRequest = new AdRequest.Builder().
            addNetworkExtrasBundle(AdMobAdapter.class, extras1).build() ;
        }
        // The ad unit id comes from resources. The banner is requested only from this callback,
        // after the load has succeeded or failed.
        InterstitialAd.load(this, getString(R.string.detail_interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so the finish call made
                                // after dismissal falls through instead of showing the same ad
                                // again.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Runs the action chosen by goToMainOnFinish. When that action is
                                // finish, interstitialAd is already null, so finish closes the
                                // activity.
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                interstitialAd = null;
                                proceedAfterAd();
                            }
                        });
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    @Override
    public void finish() {
        // Clears the flag so that dismissing a pending interstitial calls finish back rather than
        // opening MainActivity. Example: finish with an ad loaded shows the ad; dismissal calls
        // proceedAfterAd, then finish, which now finds interstitialAd null and calls super.finish.
        goToMainOnFinish = false;
        bannerAd.setVisibility(View.GONE) ;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }
    /**
     * Called when an interstitial closes or fails to show, or at once when none is loaded.
     */
    private void proceedAfterAd() {
        if (goToMainOnFinish) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu) ;
        return true ;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not.
        int id = item.getItemId() ;
        if (id == R.id.menu_consent) {
            try {
                showConsentForm() ;
            } catch (Exception e) {
            }
        }
        if (id == R.id.menu_privacy_policy) {
            // Opens the privacy policy URL with whatever app handles a view intent. If none does,
            // the exception from startActivity is caught and nothing happens.
            Uri privacyUri = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, privacyUri)) ;
            } catch (Exception e) {
            }
        }
        return true ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_detail) ;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The flag defaults to true, so non-personalized ads are used until a personalized choice
        // is saved.
        if (prefs.getBoolean(PREF_NON_PERSONALIZED_KEY, true)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }
        bannerAd = findViewById(R.id.bannerAdView) ;
        // The extras are read without checks. A missing image extra is concatenated as the text
        // "null", so the drawable lookup below then finds no match.
        outputFileName = getIntent().getStringExtra("qft2wzo") ;
        title = getIntent().getStringExtra("acvzkizosedv6") ;
        imageId = getIntent().getStringExtra("wo8pnqqwvls4c6") ;
        ImageView imageView = findViewById(R.id.itemImage) ;
        // getIdentifier looks the drawable up by name at run time and returns 0 when no drawable
        // has that name.
        String imageText = "fld9lgeb" + imageId + "two" ;
        imageView.setImageResource(getResources().getIdentifier(imageText,
        "drawable", getPackageName())) ;
        TextView textView = findViewById(R.id.itemTitle) ;
        textView.setText(title) ;
        Button openGameButton = findViewById(R.id.openGameButton) ;
        Button nextButton = findViewById(R.id.nextButton) ;
        Button consentButton = findViewById(R.id.consentButton) ;
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the ad is shown so that its dismissal opens MainActivity rather than
                // finishing.
                goToMainOnFinish = true;
                showInterstitialAd() ;
            }
        });
        openGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getLaunchIntentForPackage returns null when the package named in resources
                    // has no launchable entry, which leads to the dialog branch.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.game_package_name)) ;
                    if (launchIntent != null) {
                        // NEW_TASK starts the other app in its own task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                        startActivity(launchIntent) ;
                    } else {
                        // The target app is not installed
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this) ;
                        builder.setTitle(getString(R.string.game_missing_title))
                            .setMessage(getString(R.string.game_missing_message))
                            .setPositiveButton(getString(R.string.dialog_positive_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The only button dismisses the dialog, and the user stays on
                                    // this screen.
                                    dialog.cancel() ;
                                }
                            }) ;
                        builder.create() ;
                        builder.show() ;
                    }
                } catch (Exception e) {
                }
         }
     });
        consentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same entry point as the consent menu item. Any exception while building or
                    // loading the form is swallowed.
                    showConsentForm() ;
                } catch (Exception e) {
                }
            }
        });
    }
    }
