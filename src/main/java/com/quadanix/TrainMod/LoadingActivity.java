/*
 * Shows the item passed in the intent extras and runs a percentage counter on a worker thread that
 * rises from 0 to 100 with random pauses. When the counter finishes, a continue button appears,
 * which leads through an interstitial ad to TrainLoadingActivity with the same three extras.
 * Consent and ads work as on the detail screen: the stored flag is read in onCreate, an
 * interstitial is loaded in onResume, and the banner is requested after that load.
 * openTrainLoadingAfterAd decides whether proceedAfterAd opens the next screen or finishes. The
 * progress counter is shared between the worker thread and the runnables posted through uiHandler.
 */
package com.quadanix.TrainMod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.Random;

public class LoadingActivity extends AppCompatActivity {
    private ProgressBar progressBar ;
    private Button startButton ;
    private TextView progressText ;
    private TextView statusText ;
    private Button continueButton;
    /**
     * Read from the intent and passed on unchanged, together with title and imageId, under the
     * same extra keys when TrainLoadingActivity is opened.
     */
    String outputFileName ;
    String title ;
    String imageId ;
    /**
     * Percentage from 0 to 100, raised by the worker thread and shown by text updates posted to
     * the main thread. It is reset to 0 at the end of a run and when continue is pressed.
     */
    private int progress = 0;
    /**
     * Created during construction on the main thread with no looper argument, so the runnables it
     * posts run on the main thread, where views may be changed.
     */
    private final Handler uiHandler = new Handler();
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Set to true by the continue button and to false by finish. proceedAfterAd reads it to choose
     * between opening TrainLoadingActivity and finishing.
     */
    private boolean openTrainLoadingAfterAd;
    // Stored as true when the user chose non-personalized ads
    private static final String PREF_NON_PERSONALIZED_KEY = "Ks20tjaffmuyvay" ;
    /**
     * Set in onCreate and updated whenever the consent form closes. It stays false unless a
     * personalized choice has been stored.
     */
    private boolean personalizedAds;
    public static final String PREFS_NAME = "Begyxdg2qfq2w8iy" ;
    private ConsentForm consentForm;
    /**
     * Writes !personalized, so the stored key always holds the opposite of the field. The write is
     * committed synchronously before the field changes.
     */
    private void saveConsentChoice(boolean personalized) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(PREF_NON_PERSONALIZED_KEY, !personalized).commit();
        personalizedAds = personalized;
    }
    /**
     * Loads a form that offers both ad options and shows it from onConsentFormLoaded. If the
     * privacy URL does not parse, null is passed to the builder.
     */
    private void showConsentForm() {
        URL privacyUrl = null ;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only PERSONALIZED is saved as personalized; every other status is saved
                        // as non-personalized.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsentChoice(true);
                        } else {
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
     * Adds the npa=1 extra unless personalized ads are allowed. The banner stays hidden until
     * onAdLoaded makes it visible.
     */
    private void loadBannerAd() {
        AdRequest adRequest ;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras1 = new Bundle();
            extras1.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras1)
                    .build();
        }
        bannerAd.loadAd(adRequest);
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
     * Hides the banner. When no interstitial is loaded, it goes straight to proceedAfterAd, so
     * continue works without an ad.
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
        // Loads only when none is held. The field is cleared as soon as an ad shows, so returning
        // here after an ad loads a fresh one.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest ;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras1 = new Bundle();
            extras1.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras1)
                    .build();
        }
        // Uses the loading screen's ad unit id from resources. The banner is requested only once
        // this load succeeds or fails.
        InterstitialAd.load(this, getString(R.string.loading_interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared while the ad is on screen, so a later finish or continue
                                // cannot show the same ad twice.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // When the flag is false this calls finish, which then finds
                                // interstitialAd null and closes the activity.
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
        // Clearing the flag makes a pending ad's dismissal end in finish rather than in opening
        // TrainLoadingActivity. With no ad loaded, the activity closes at once.
        openTrainLoadingAfterAd = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    /**
     * The three extras are copied from the fields read in onCreate, so TrainLoadingActivity
     * receives exactly what this screen received.
     */
    private void proceedAfterAd() {
        if (openTrainLoadingAfterAd) {
            Intent intent = new Intent(this, TrainLoadingActivity.class);
            intent.putExtra("qft2wzo", outputFileName );
            intent.putExtra("acvzkizosedv6", title);
            intent.putExtra("wo8pnqqwvls4c6", imageId);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true ;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item returns true, whether it matched one of the two ids or not.
        int id = item.getItemId() ;
        if (id == R.id.menu_consent) {
            try {
                showConsentForm() ;
            } catch (Exception e) {
            }
        }
        if (id == R.id.menu_privacy_policy) {
            // Opens the privacy URL in an external viewer. A missing handler throws, and the
            // exception is swallowed.
            Uri privacyUri = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, privacyUri));
            } catch (Exception e) {
            }
        }
        return true ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Non-personalized is the default until a personalized choice is stored.
        if (prefs.getBoolean(PREF_NON_PERSONALIZED_KEY, true)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }
        bannerAd = findViewById(R.id.bannerAdView) ;
        outputFileName = getIntent().getStringExtra("qft2wzo") ;
        title = getIntent().getStringExtra("acvzkizosedv6") ;
        imageId = getIntent().getStringExtra("wo8pnqqwvls4c6") ;
        ImageView imageView = findViewById(R.id.itemImage) ;
        // Same lookup rule as on the detail screen: a fixed prefix, the image id extra and a fixed
        // suffix. An unknown name resolves to 0.
        String imageText = "fld9lgeb" + imageId + "two" ;
        imageView.setImageResource(getResources().getIdentifier
        (imageText,
        "drawable",
        getPackageName())) ;
        TextView textView = findViewById(R.id.itemTitle) ;
        textView.setText(title) ;
        progressBar = findViewById(R.id.loadingProgressBar) ;
        progressText = findViewById(R.id.progressText) ;
        statusText = findViewById(R.id.statusText) ;
        continueButton = findViewById(R.id.continueButton) ;
        // Hidden until a run of the counter completes.
        continueButton.setVisibility(View.INVISIBLE) ;
        startButton = findViewById(R.id.startButton) ;
        // Counts from 0 to 100 with random delays, then reveals the continue button
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so this fixed pause before the first step does not
                // block the screen.
                SystemClock.sleep(1631);
                while (progress < 100) {
                    Random random = new Random();
                    // Incremented before the sleep, so the first text shown is 1%, and the loop
                    // ends right after the step that reaches 100.
                    progress++;
                    // Each step sleeps nextInt(521) + 1 + 8 ms, which is 9 to 529 ms. Over 100
                    // steps the count takes between 0.9 s and 52.9 s after the initial pause, and
                    // about 26.9 s on average.
                    SystemClock.sleep(random.nextInt(521) + 1 + 8);
                    // Text changes are posted to the main thread because the worker thread may not
                    // touch views.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                // After the loop, the final post writes 100%, resets progress so that a later run
                // counts from zero again, and swaps the progress bar for the continue button.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText("100%") ;
                        progress = 0;
                        statusText.setText(getString(R.string.loading_finished_message)) ;
                        progressBar.setVisibility(View.INVISIBLE) ;
                        continueButton.setVisibility(View.VISIBLE) ;
                    }
                });
            }
        };
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the loading display and re-enables start before the ad, so the screen is
                // ready for a new run if the user comes back to it.
                continueButton.setVisibility(View.INVISIBLE) ;
                progressBar.setVisibility(View.INVISIBLE) ;
                progressText.setText("") ;
                startButton.setEnabled(true) ;
                progress = 0;
                progressText.setVisibility(View.INVISIBLE) ;
                statusText.setVisibility(View.INVISIBLE) ;
                // Set before showing the ad so that its dismissal, or its absence, opens
                // TrainLoadingActivity.
                openTrainLoadingAfterAd = true;
                showInterstitialAd() ;
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so that a second tap cannot start another counting thread during a run;
                // the continue button enables it again.
                startButton.setEnabled(false) ;
                continueButton.setVisibility(View.INVISIBLE) ;
                progressText.setVisibility(View.VISIBLE) ;
                progressBar.setVisibility(View.VISIBLE) ;
                statusText.setVisibility(View.VISIBLE) ;
                statusText.setText(getString(R.string.loading_started_message)) ;
                // A new thread is started for each run, and the runnable does all the sleeping off
                // the main thread.
                Thread thread = new Thread(progressTask) ;
                thread.start();
            }
        }) ;
    }
}
