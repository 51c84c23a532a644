/*
 * Displays a train's picture and name from three intent extras, then walks the user through a
 * Play-then-Next button sequence that launches DownloadActivity with the same three extras.
 * onCreate reads the extras and wires both buttons. The Play handler hides itself and reveals
 * Next, and the Next handler restores the starting button state before starting DownloadActivity.
 * The options menu either opens the ad consent form, whose result is stored in shared preferences,
 * or opens the privacy policy page in a viewer app.
 */
package com.quadanix.TrainMod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows the chosen train and forwards its file name, title and image code to DownloadActivity.
 */
public class TrainIntroActivity extends AppCompatActivity {
    /**
     * Raw intent extras are kept as fields so the Next click handler can forward them unchanged;
     * each is null when the caller did not supply it.
     */
    String outputFileName;
    String title;
    String imageCode;
    private Button playButton;
    private Button nextButton;
    private ConsentForm consentForm;
    /**
     * Same preferences name and key as in TrainLoadingActivity, which reads the flag written here
     * when it is created.
     */
    public static final String CONSENT_PREFS_NAME = "Begyxdg2qfq2w8iy";
    private static final String NON_PERSONALIZED_ADS_KEY = "Ks20tjaffmuyvay";
    // Stores true when the user did not choose personalized ads.
    private void savePersonalizedAdsChoice(boolean personalized) {
        SharedPreferences prefs = getSharedPreferences(CONSENT_PREFS_NAME, MODE_PRIVATE);
        // commit() writes synchronously before returning, so the flag is stored by the time the
        // consent callback ends.
        prefs.edit().putBoolean(NON_PERSONALIZED_ADS_KEY, !personalized).commit();
    }
    private void showConsentForm() {
        URL privacyUrl = null;

        try {
            // If the resource is not a valid URL, the exception is swallowed and privacyUrl stays
            // null when passed to the builder.
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }

        // Kept in a field because the loaded callback below must reach the built form to show it.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // load() at the end of the method works asynchronously, so the form can
                        // only be shown from this callback once loading finishes.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only PERSONALIZED counts as consent; NON_PERSONALIZED and UNKNOWN both
                        // store the non-personalized flag.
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
            // If no app can handle the view intent, startActivity throws and the catch below drops
            // it, leaving the screen unchanged.
            Uri webpage = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);
            } catch (Exception e) {
            }
        }
        // Returns true for every item, including items that neither branch matches.
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_intro);
        outputFileName = getIntent().getStringExtra("qft2wzo");
        title = getIntent().getStringExtra("acvzkizosedv6");
        imageCode = getIntent().getStringExtra("wo8pnqqwvls4c6");
        playButton = findViewById(R.id.play_button);
        nextButton = findViewById(R.id.next_button);
        ImageView trainImage = findViewById(R.id.train_image);
        // Builds a resource name from a fixed prefix, the image code and a fixed suffix;
        // getIdentifier returns 0 when no drawable has that name, for example when imageCode is
        // null and the concatenation inserts the text null.
        String imageName = "@drawable/" + "fld9lgeb" + imageCode + "one";
        int imageResource = getResources().getIdentifier(imageName, null, getPackageName());
        trainImage.setImageResource(imageResource);
        TextView trainName = findViewById(R.id.train_name);
        trainName.setText(title);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setEnabled(false);
                SystemClock.sleep(77);
                playButton.setVisibility(View.INVISIBLE);
                SystemClock.sleep(77);
                SystemClock.sleep(277);
                playButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the starting state (Next gone, Play visible and enabled), so the screen
                // is ready again when the user comes back from DownloadActivity.
                nextButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(true);
                final Intent nextIntent = new Intent(TrainIntroActivity.this, DownloadActivity.class);
                nextIntent.putExtra("qft2wzo",outputFileName);
                nextIntent.putExtra("acvzkizosedv6",title);
                nextIntent.putExtra("wo8pnqqwvls4c6", imageCode);
                startActivity(nextIntent);
            }
        });
    }
}
