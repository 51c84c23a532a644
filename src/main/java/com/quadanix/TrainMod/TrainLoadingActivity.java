/*
 * Shows a train's picture and name and, when Start is tapped, runs a timed percentage counter on a
 * worker thread. On Continue it shows an interstitial ad before opening DetailActivity with the
 * three received intent extras. Whether ad requests ask for non-personalized ads depends on a
 * preferences flag that the consent form in the options menu writes. The interstitial loads on
 * resume, and a banner loads once that load succeeds or fails. openDetailAfterAd decides whether
 * the path after the ad opens DetailActivity or closes the screen, and finish() is overridden so
 * that leaving also passes through the ad.
 */
package com.quadanix.TrainMod;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Random;

/**
 * Shows one train with a simulated loading run, then an interstitial ad before opening
 * DetailActivity or closing. The ad requests depend on the flag stored under
 * CONSENT_PREFS_NAME.
 */
public class TrainLoadingActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;
    private Button continueButton;
    private Button startButton;
    private ConsentForm consentForm;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Read from preferences in onCreate and updated when the consent form closes; ad requests
     * built after that point use the new value.
     */
    private boolean personalizedAds;
    /**
     * Set true only by the Continue click and set false at the start of finish(); proceedAfterAd
     * branches on it.
     */
    private boolean openDetailAfterAd;
    public static final String PREFERENCES_NAME = "r1fu68gd7payj";
    public static final String CONSENT_PREFS_NAME = "Begyxdg2qfq2w8iy";
    private static final String NON_PERSONALIZED_ADS_KEY = "Ks20tjaffmuyvay";
    private static final String RATING_SHOWN_KEY = "uh7tywk";
    /**
     * Incremented by the worker thread in the loading loop and reset to 0 on the main thread when
     * loading ends and on Continue.
     */
    private int progress;
    private final Handler uiHandler;
    String outputFileName;
    String title;
    String imageCode;
    public TrainLoadingActivity() {
        progress = 0;
        // A no-argument Handler binds to the looper of the thread that constructs it, which is the
        // main thread for an activity, so runnables posted from the worker thread update views
        // there.
        uiHandler = new Handler();
    }

    // Stores true when the user did not choose personalized ads.
    private void savePersonalizedAdsChoice(boolean personalized) {
        SharedPreferences prefs = getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(NON_PERSONALIZED_ADS_KEY, !personalized).commit();
        // Also updates the in-memory flag, so the next banner or interstitial request follows the
        // new choice without recreating the activity.
        personalizedAds = personalized;
    }
    private void showConsentForm() {
        URL privacyUrl = null;

        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is only ready to show after the asynchronous load() at the end
                        // of this method reports it loaded here.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including UNKNOWN, is saved as
                        // non-personalized.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            savePersonalizedAdsChoice(true);
                        } else {
                            savePersonalizedAdsChoice(false);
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
     * Without consent, the request carries an extras bundle with npa set to 1 for the AdMob
     * adapter, which asks for non-personalized ads.
     */
    private void loadBannerAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle consentData = new Bundle();
            consentData.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, consentData)
                    .build();
        }
        bannerAd.loadAd(request);
        // The listener is attached after loadAd is called; on success the banner becomes visible,
        // and on failure it keeps its current visibility.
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
    private void showInterstitial() {
        // The banner is hidden before the full-screen ad; if no interstitial has loaded yet, the
        // flow goes straight to proceedAfterAd.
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
        // Runs on first start and on every return to this screen; the field is cleared once an ad
        // is shown, so returning from DetailActivity requests a fresh ad.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }
    private void loadInterstitialAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle consentData = new Bundle();
            consentData.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, consentData)
                    .build();
        }
        // Both callbacks end in loadBannerAd, so the banner request follows the interstitial
        // result, whether it succeeds or fails.
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so a later
                                // showInterstitial or finish() does not show the same ad again and
                                // finish() can fall through to super.finish().
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Returns control to the Continue path or the close path,
                                // whichever triggered the ad, as chosen by openDetailAfterAd.
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                proceedAfterAd();
                            }
                        });
                        loadBannerAd();
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }
    @Override
    public void finish() {
        // Every finish() call, including the back key's default handling, clears the detail flag
        // first. Example: with an ad loaded, the first call shows it and
        // onAdShowedFullScreenContent nulls the field; on dismissal proceedAfterAd calls finish()
        // a second time, which now reaches super.finish().
        openDetailAfterAd = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }
    private void proceedAfterAd() {
        // With the flag set, the activity stays open beneath DetailActivity, so onResume runs
        // again when the user comes back.
        if (openDetailAfterAd) {
            Intent nextIntent = new Intent(TrainLoadingActivity.this, DetailActivity.class);
            nextIntent.putExtra("qft2wzo",outputFileName);
            nextIntent.putExtra("acvzkizosedv6",title);
            nextIntent.putExtra("wo8pnqqwvls4c6", imageCode);
            startActivity(nextIntent);
        } else {
            // This is the overridden finish(), so it still shows an interstitial if one has loaded
            // since.
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_consent) {
            try {
                showConsentForm();
            } catch (Exception e) {
            }
        }
        if (id == R.id.menu_privacy_policy) {
            Uri webpage = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);
            } catch (Exception e) {
            }
        }
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_loading);
        // Uses the same preferences name and key as TrainIntroActivity, so a choice made on either
        // screen applies here at creation.
        SharedPreferences prefs = getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE);
        // A missing key defaults to true, which sets personalizedAds to false until the consent
        // form is completed.
        if (prefs.getBoolean(NON_PERSONALIZED_ADS_KEY, true)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }
        bannerAd = findViewById(R.id.bannerAdView);
        outputFileName = getIntent().getStringExtra("qft2wzo");
        title = getIntent().getStringExtra("acvzkizosedv6");
        imageCode = getIntent().getStringExtra("wo8pnqqwvls4c6");
        ImageView trainImage = findViewById(R.id.train_image);
        String imageName = "@drawable/" + "fld9lgeb" + imageCode + "one";
        int imageResource = getResources().getIdentifier(imageName, null, getPackageName());
        trainImage.setImageResource(imageResource);
        TextView trainName = findViewById(R.id.train_name);
        trainName.setText(title);
        // Seconds since the epoch, compared with the rating_prompt_time resource, which must parse
        // as a long or Long.parseLong throws.
        long unixTime = System.currentTimeMillis() / 1000L;
        progressBar = findViewById(R.id.loading_progress_bar);
        percentText = findViewById(R.id.percent_text);
        statusText = findViewById(R.id.status_text);
        continueButton = findViewById(R.id.continue_button);
        continueButton.setVisibility(View.INVISIBLE);
        startButton = findViewById(R.id.start_button);
        // Ask for a rating once, after the configured time has passed.
        if (unixTime > Long.parseLong(getString(R.string.rating_prompt_time))){
            SharedPreferences ratingPrefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
            boolean ratingShown = ratingPrefs.getBoolean(RATING_SHOWN_KEY,false);
            if (!ratingShown){
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View ratingLayout = inflater.inflate(R.layout.dialog_rating, null);
                    final RatingBar ratingBar = ratingLayout.findViewById(R.id.rating_bar);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.rating_dialog_title));
                    builder.setMessage(getString(R.string.rating_dialog_message));
                    builder.setPositiveButton(getString(R.string.rating_dialog_button),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // Ratings below 4 stars only show a message; 4 or more open
                                    // the store listing for this package.
                                    if (ratingBar.getRating() < 4f){
                                        Toast.makeText(TrainLoadingActivity.this, getString(R.string.low_rating_message), Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent openPlayStore;
                                        // The market scheme needs a store app to handle it; when
                                        // none exists, startActivity throws
                                        // ActivityNotFoundException and the web address for the
                                        // same package id is opened instead.
                                        try {
                                            openPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                    "market://details?id=" + getApplicationContext().getPackageName()));
                                            startActivity(openPlayStore);
                                        } catch (ActivityNotFoundException anfe) {
                                            openPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                    "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                                            startActivity(openPlayStore);
                                        }
                                    }
                                }
                            });
                    builder.setView(ratingLayout);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The shown flag is written even when building the dialog threw, so once this
                // point is reached the prompt is never attempted again.
                SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit();
                editor.putBoolean(RATING_SHOWN_KEY, true).commit();
            }
        }
        // Simulated loading: counts to 100% with random delays.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread started by the Start button, so these sleeps pause only
                // that thread; views change only through uiHandler posts.
                SystemClock.sleep(1524);
                while (progress < 100) {
                    Random random = new Random();
                    // nextInt(470) gives 0 to 469, so each step waits 10 to 479 ms. The 100 steps
                    // after the 1524 ms pause take about 2.5 to 49.4 seconds in total, near 26
                    // seconds on average.
                    int n = random.nextInt(470) + 1 + 9;
                    progress++;
                    SystemClock.sleep(n);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted runnable reads progress when it runs on the main thread,
                            // so the text can show a later value than the step that posted it.
                            percentText.setText("" + progress + "%");
                        }
                    });
                }
                // Posted after the loop; besides the final text it resets progress to 0, so
                // another Start begins a fresh count.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText("100%");
                        progress = 0;
                        statusText.setText(getString(R.string.loading_finished));
                        progressBar.setVisibility(View.INVISIBLE);
                        continueButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setText("");
                // Re-enables Start, which was disabled for the run, and clears the counter before
                // handing off to the ad.
                startButton.setEnabled(true);
                progress = 0;
                percentText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                // Marks this path so that proceedAfterAd opens DetailActivity instead of closing
                // the screen.
                openDetailAfterAd = true;
                showInterstitial();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until Continue is tapped, which keeps a second worker thread from
                // starting while one is counting.
                startButton.setEnabled(false);
                continueButton.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.loading_started));
                // Each run starts a new thread on the shared runnable; progress must be 0 here,
                // which both the end-of-loop post and Continue ensure.
                new Thread(runnable).start();
            }
        });
    }
}
