/*
 * Lets the user copy one bundled asset package into app-private storage while a timed progress
 * display runs, then forwards to LoadingActivity through an optional interstitial ad. onCreate
 * reads the package id, title and output file name from the launching intent and wires two
 * buttons: the load button starts the copy and a background progress thread, and the continue
 * button routes through showInterstitialOrProceed. The ad-consent choice lives in shared
 * preferences and in personalizedAds, and every ad request reads it. openLoadingAfterAd decides
 * whether an ad dismissal opens LoadingActivity or finishes the activity.
 */
package com.quadanix.TrainMod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class DownloadActivity extends AppCompatActivity {
    public static final String PREFS_NAME = "Begyxdg2qfq2w8iy";
    /**
     * The stored value is the inverse of the choice: true means non-personalized ads, and a
     * missing key is read as true in onCreate.
     */
    private static final String PREF_CONSENT_KEY = "Ks20tjaffmuyvay";
    private TextView percentText;
    private TextView statusText;
    private Button continueButton;
    private Button loadButton;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private boolean personalizedAds;
    private ConsentForm consentForm;
    private ProgressBar progressBar;
    private int progress = 0;
    private final Handler handler = new Handler();
    String outputFileName;
    String title;
    String packageId;

    /**
     * Saves synchronously with commit and updates the field, so later ad requests use the new
     * choice; ads already loaded are not reloaded.
     */
    private void saveAdConsent(boolean personalized) {
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_CONSENT_KEY, !personalized)
                .commit();
        personalizedAds = personalized;
    }

    /**
     * Set to true only by the continue button and to false by finish(); proceedToNext reads it
     * after an ad closes.
     */
    private boolean openLoadingAfterAd;

    private void showConsentForm() {
        // Stays null if the string resource is not a valid URL, and is passed to the builder as
        // null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.R683ifjmhrlqfprd));
        } catch (MalformedURLException ignored) {
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // load() below is asynchronous, so the form can only be shown from this
                        // callback once it is ready.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED, including an unknown one, is saved
                        // as non-personalized.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveAdConsent(true);
                        } else {
                            saveAdConsent(false);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .build();
        consentForm.load();
    }

    private void loadBannerAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The "npa" = "1" network extra asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAdView.loadAd(request);
        // The listener is attached after loadAd; the banner becomes visible only when a load
        // succeeds and stays as it was on failure.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
            }
        });
    }

    private void showInterstitialOrProceed() {
        // The banner is hidden before any full-screen ad. Without a loaded interstitial the next
        // step runs at once; otherwise the ad callbacks call proceedToNext after it closes.
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(DownloadActivity.this);
        } else {
            proceedToNext();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared when an ad is shown or fails, so returning from an ad or from
        // LoadingActivity requests a fresh one.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        InterstitialAd.load(DownloadActivity.this, getString(R.string.Uytasjij), request,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                proceedToNext();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Clearing the ad here makes proceedToNext's call to finish()
                                // reach super.finish instead of trying to show the same ad again.
                                interstitialAd = null;
                                proceedToNext();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing on show means the next finish() call, made after
                                // dismissal, sees no ad and really finishes.
                                interstitialAd = null;
                            }
                        });
                        // The banner is requested only after the interstitial load ends, whether
                        // it succeeds or fails.
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    @Override
    public void finish() {
        openLoadingAfterAd = false;
        bannerAdView.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(DownloadActivity.this);
        } else {
            super.finish();
        }
    }

    private void proceedToNext() {
        // The three extras are forwarded under the same keys onCreate read them from. This
        // activity is not finished here, so it stays on the back stack.
        if (openLoadingAfterAd) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("qft2wzo", outputFileName);
            intent.putExtra("acvzkizosedv6", title);
            intent.putExtra("wo8pnqqwvls4c6", packageId);
            startActivity(intent);
        } else {
            // Calls the overridden finish(), which closes directly because interstitialAd has
            // already been cleared.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.bgmslel6wxlks2b3w, m);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.Dapm0d9ilye9h080k) {
            try {
                // Any exception from building or loading the consent form is swallowed, leaving
                // the stored choice unchanged.
                showConsentForm();
            } catch (Exception ignored) {
            }
        } else if (id == R.id.klmgobj2z54h7uf) {
            Uri uri = Uri.parse(getString(R.string.R683ifjmhrlqfprd));
            // Opens the same URL string used for the consent form; a failure such as having no
            // browser is ignored.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            } catch (Exception ignored) {
            }
        }
        // Returns true for every item, so no selection is passed on to other handlers.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hewd5sm);
        
        // Defaults to true, so users who never chose get non-personalized ads.
        boolean isNonPersonalized = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PREF_CONSENT_KEY, true);
        if (isNonPersonalized) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }
        bannerAdView = findViewById(R.id.bannerAdView);
        outputFileName = getIntent().getStringExtra("qft2wzo");
        title = getIntent().getStringExtra("acvzkizosedv6");
        packageId = getIntent().getStringExtra("wo8pnqqwvls4c6");

        ImageView imageView = findViewById(R.id.R2ssdantn3);
        String logo = "fld9lgeb" + packageId + "one";
        // The drawable name is built from the package id; getIdentifier returns 0 if no such
        // drawable exists.
        imageView.setImageResource(getResources().getIdentifier(logo, "drawable", this.getPackageName()));

        TextView titleText = findViewById(R.id.Xoflpw1fk9);
        titleText.setText(title);

        progressBar = findViewById(R.id.Fh5mwtj0luuovhk);
        percentText = findViewById(R.id.xopnhdyckbeddq);
        statusText = findViewById(R.id.mlbcz9od8wpkm);
        continueButton = findViewById(R.id.Eupr9aorrv1qo);
        continueButton.setVisibility(View.INVISIBLE);
        loadButton = findViewById(R.id.Hyz5va8xki4wdq);
        // Runs on a background thread and posts UI changes through handler, which was created on
        // the main thread with the activity. The percentage follows the timer, not the copy: after
        // 1725 ms it sleeps 100 times for 9 to 571 ms each (nextInt(563) gives 0 to 562, plus 1,
        // plus 8). The whole run takes between 2625 ms and 58825 ms.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1725);
                while (progress < 100) {
                    int random = (new Random()).nextInt(563) + 1;
                    progress++;
                    int step = random + 8;
                    SystemClock.sleep(step);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted runnable reads progress when it runs, so the text may
                            // show a value from a later step.
                            percentText.setText(String.valueOf(progress) + "%");
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText("100%");
                        // Resetting progress lets the while loop run its full 100 steps again on
                        // the next load.
                        progress = 0;
                        statusText.setText(getString(R.string.Cwbffdpqqcapq));
                        progressBar.setVisibility(View.INVISIBLE);
                        continueButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the progress views and enables the load button again, then marks that a
                // closed ad should lead to LoadingActivity.
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setText("");
                loadButton.setEnabled(true);
                progress = 0;
                percentText.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                openLoadingAfterAd = true;
                showInterstitialOrProceed();
            }
        });
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button keeps a second progress thread from starting until continue
                // is pressed.
                loadButton.setEnabled(false);
                continueButton.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.sxje9oik));
                (new Thread(runnable)).start();
                // The copy runs on the main thread while the progress thread counts in parallel,
                // and try-with-resources closes both streams. MODE_PRIVATE replaces any earlier
                // file with the same name. The loop stops when read returns -1 at end of stream.
                try (InputStream is = getAssets().open("packages/" + packageId + getString(R.string.yzq2jnn11rl));
                     FileOutputStream fos = openFileOutput(outputFileName, MODE_PRIVATE)) {
                    int len;
                    byte[] buf = new byte[1024];
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    // On an IOException or any other Throwable the copy stops, but the progress
                    // display still runs to 100% and shows continue.
                    e.printStackTrace();
                } catch (Throwable ignored) {
                }
            }
        });
    }
}
