/*
 * Shows a list of six items; tapping one opens TrainIntroActivity, behind an interstitial ad when
 * one is ready. onCreate reads the ad-personalization choice that ConsentActivity stored, and the
 * options menu can reopen the consent form to change it. onResume loads an interstitial whenever
 * none is held, hiding the content behind a loading layout until the load succeeds or fails.
 * Either outcome also starts a banner load. The interstitialAd field is the shared state that
 * decides whether a click goes through the ad or straight to the intro screen.
 */
package com.quadanix.TrainMod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * These must match ConsentActivity's preference file name and key, or the choice made there is
     * not seen here.
     */
    public static final String PREFS_NAME = "Begyxdg2qfq2w8iy";
    private static final String NON_PERSONALIZED_ADS_KEY = "Ks20tjaffmuyvay";

    /**
     * The form is kept in a field so its own load callback can call show on it.
     */
    private ConsentForm consentForm;
    /**
     * Set once in onCreate and changed only by savePersonalizedAds; every ad request built
     * afterwards reads it.
     */
    private boolean personalizedAds;

    /**
     * When null, no ad is ready, and clicks open the intro screen directly.
     */
    private InterstitialAd interstitialAd;

    private AdView bannerAd;
    private LinearLayout contentLayout, loadingLayout;

    /**
     * Set by a click handler right before showAdThenOpen; openTrainIntro may read them later from
     * an ad callback, so they must be assigned first.
     */
    String outputFileName, title, itemIndex;

    /**
     * Same inverted storage as ConsentActivity: true is saved only when personalizedAds is false.
     * The personalizedAds field is updated too, so a new choice reaches the next ad requests.
     */
    private void savePersonalizedAds(boolean personalizedAds) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        settings.edit().putBoolean(NON_PERSONALIZED_ADS_KEY, !personalizedAds).commit();
        this.personalizedAds = personalizedAds;
    }

    /**
     * Opened from the options menu. The result is saved for later ad requests, but ads already
     * loaded are unchanged, and the user stays on this screen.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.R683ifjmhrlqfprd));
        } catch (MalformedURLException e) {
        }

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED))
                            savePersonalizedAds(true);
                        else
                            savePersonalizedAds(false);
                    }

                    // On error nothing is saved, so the earlier choice stays in effect.
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Builds the same personalized or non-personalized request as loadInterstitialAd, chosen by
     * the current personalizedAds.
     */
    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The npa extra with value "1" is how the AdMob adapter is asked for non-personalized
            // ads.
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        bannerAd.loadAd(adRequest);

        // The banner stays hidden until a load succeeds. setAdListener replaces any earlier
        // listener, so repeated calls do not stack handlers.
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
     * With an interstitial held, the intro screen opens from the dismissed or failed-to-show
     * callback instead of here.
     */
    private void showAdThenOpen() {
        // The banner is hidden for the rest of this visit and shows again only after the next
        // banner load succeeds.
        bannerAd.setVisibility(View.GONE);

        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            openTrainIntro();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // interstitialAd is null on first start and after every shown ad, so coming back from the
        // intro screen loads a fresh one. While it loads, the content is hidden behind the
        // loading layout.
        if (interstitialAd == null) {
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);

            // Initialization runs on every resume that has no ad. The interstitial request starts
            // only once initialization reports complete.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadInterstitialAd();
                }
            });
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // The ad unit id comes from a string resource. The content reappears in both the failure
        // and success callbacks, so the loading layout never stays up after a result.
        InterstitialAd.load(this, getString(R.string.Ifhfqwpezacimoxr6), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadError) {
                        // With no ad held, clicks open the intro screen directly.
                        interstitialAd = null;
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);

                        loadBannerAd();
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The ad is stored before its callback is attached, so a click right after
                        // this point already goes through the ad.
                        interstitialAd = ad;
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // An interstitial can be shown only once, so it is dropped when it
                                // appears, and later clicks do not try to reshow it.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The intro screen opens only after the ad is closed.
                                openTrainIntro();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                // A failed show still opens the intro screen, so the click is
                                // never lost. Cleared so that onResume loads a replacement.
                                interstitialAd = null;
                                openTrainIntro();
                            }
                        });

                        // The banner load starts only after the interstitial has resolved, on both
                        // the success and failure paths.
                        loadBannerAd();
                    }
                });
    }

    /**
     * The extras carry whatever the last click stored; before any click all three are null.
     */
    private void openTrainIntro() {
        Intent intent = new Intent(MainActivity.this, TrainIntroActivity.class);
        intent.putExtra("qft2wzo", outputFileName);
        intent.putExtra("acvzkizosedv6", title);
        intent.putExtra("wo8pnqqwvls4c6", itemIndex);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bgmslel6wxlks2b3w, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        Uri privacyPolicy;
        // Any exception from building or loading the consent form is caught and ignored, leaving
        // the screen as it was.
        if (id == R.id.Dapm0d9ilye9h080k) {
            try {
                showConsentForm();
            } catch (Exception e) {

            }
        } else if (id == R.id.klmgobj2z54h7uf) {
            // The privacy link opens in whatever app handles ACTION_VIEW. If none can, the
            // exception is swallowed and nothing happens.
            privacyPolicy = Uri.parse(getString(R.string.R683ifjmhrlqfprd));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, privacyPolicy);
                startActivity(intent);
            } catch (Exception e) {

            }
        }

        // Every item is reported as handled, including unmatched ones, so no selection reaches the
        // superclass.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTheme(R.style.Theme_Qtlz0gqjwaz);

        // With nothing stored the default is true, so personalizedAds becomes false and the npa
        // extra is sent.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // With nothing stored, the default true gives personalizedAds false.
        if (settings.getBoolean(NON_PERSONALIZED_ADS_KEY, true))
            personalizedAds = false;
        else
            personalizedAds = true;

        // These lookups depend on setContentView having run above; the three views are used later
        // by the ad callbacks.
        bannerAd= findViewById(R.id.bannerAdView);
        
        contentLayout = findViewById(R.id.Kykfrpwdbn);
        loadingLayout = findViewById(R.id.xjruogj);

        // Each item has a card and a bookmark button that set the same file name, title and
        // index, so changing an item means changing both handlers.
        ConstraintLayout item1Button = findViewById(R.id.Akibjlm51);
        // The bookmark button sits inside the item's card but has its own listener with the same
        // effect.
        Button bookmark1 = findViewById(R.id.If5cljtlkmmf9fuy);
        item1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.Ytia48sjr8);
                title = getString(R.string.jikeiydz0tz);
                // Indexes are passed as strings, not ints, from "1" to "6".
                itemIndex = "1";

                showAdThenOpen();
            }
        });
        bookmark1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.Ytia48sjr8);
                title = getString(R.string.jikeiydz0tz);
                itemIndex = "1";

                showAdThenOpen();
            }
        });

        // The second item repeats the pattern with its own file name and title resources and index
        // "2".
        ConstraintLayout item2Button = findViewById(R.id.Akibjlm52);
        Button bookmark2 = findViewById(R.id.Moimu50myzwc);
        item2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.K1dvyw9iu0v4ufxo);
                title = getString(R.string.Lprbwmaw3ty7g);
                itemIndex = "2";

                showAdThenOpen();
            }
        });
        bookmark2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.K1dvyw9iu0v4ufxo);
                title = getString(R.string.Lprbwmaw3ty7g);
                itemIndex = "2";

                showAdThenOpen();
            }
        });

        // The third item uses index "3".
        ConstraintLayout item3Button = findViewById(R.id.Akibjlm53);
        Button bookmark3 = findViewById(R.id.wasto9amfr9mqdc);
        item3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.fvtqdlmhfn45mgi5i);
                title = getString(R.string.L6orynl);
                itemIndex = "3";

                showAdThenOpen();
            }
        });
        bookmark3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.fvtqdlmhfn45mgi5i);
                title = getString(R.string.L6orynl);
                itemIndex = "3";

                showAdThenOpen();
            }
        });

        // The fourth item uses index "4".
        ConstraintLayout item4Button = findViewById(R.id.Akibjlm54);
        Button bookmark4 = findViewById(R.id.Nqfo9ba4m);
        item4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.x2a9zvfva);
                title = getString(R.string.Mmt7ar7962qh4xsa);
                itemIndex = "4";

                showAdThenOpen();
            }
        });
        bookmark4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.x2a9zvfva);
                title = getString(R.string.Mmt7ar7962qh4xsa);
                itemIndex = "4";

                showAdThenOpen();
            }
        });

        // The fifth item uses index "5".
        ConstraintLayout item5Button = findViewById(R.id.Akibjlm55);
        Button bookmark5 = findViewById(R.id.Xkhi6ty9bnpinwz);
        item5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.Fcmes93nt3dut);
                title = getString(R.string.J0wcrmc2m5sr);
                itemIndex = "5";

                showAdThenOpen();
            }
        });
        bookmark5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.Fcmes93nt3dut);
                title = getString(R.string.J0wcrmc2m5sr);
                itemIndex = "5";

                showAdThenOpen();
            }
        });

        // The sixth and last item uses index "6". Adding an item means a new card, a new bookmark
        // and two more handlers in this style.
        ConstraintLayout item6Button = findViewById(R.id.Akibjlm56);
        Button bookmark6 = findViewById(R.id.Dvawpuusaz6e1lyz);
        item6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.Lwjnecetndf9mpg3);
                title = getString(R.string.Hbsc8nl8ux4iixnx);
                itemIndex = "6";

                showAdThenOpen();
            }
        });
        // As with the other bookmarks, this handler sets all three fields before showAdThenOpen,
        // so the intro screen gets this item even if it opens later from an ad callback.
        bookmark6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputFileName = getString(R.string.Lwjnecetndf9mpg3);
                title = getString(R.string.Hbsc8nl8ux4iixnx);
                itemIndex = "6";

                showAdThenOpen();
            }
        });
    }
}
