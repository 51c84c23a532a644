/*
 * Runs checks shared by the screens over lists of them: the options menu, the npa extra in banner
 * ad requests, and leaving through a held interstitial. Each screen is opened through Screens.open
 * with the first train's intent, so every check sees a resumed activity whose ads have loaded. The
 * loops pass the screen's simple name as the assertion message, so a failure names the screen it
 * happened on. Tests that depend on the stored consent flag write it themselves before opening
 * screens.
 */
package com.quadanix.TrainMod;

import static com.quadanix.TrainMod.Screens.chooseOnConsentForm;
import static com.quadanix.TrainMod.Screens.click;
import static com.quadanix.TrainMod.Screens.idle;
import static com.quadanix.TrainMod.Screens.open;
import static com.quadanix.TrainMod.Screens.storedNonPersonalized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.widget.PopupMenu;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** What every screen shares: the menu, the consent flag in ad requests, and back. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {
    /**
     * The screens whose back path shows an interstitial before closing; the catalogue is not among
     * them.
     */
    private static final List<Class<? extends Activity>> LEAVING_THROUGH_AN_AD = Arrays.asList(
            DownloadActivity.class, LoadingActivity.class, TrainLoadingActivity.class, DetailActivity.class);

    private static Menu menuOf(Activity activity) {
        // PopupMenu gives an empty Menu without needing an action bar, and the screen's own
        // onCreateOptionsMenu fills it, so the test can pick items by index.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String npaOfLastBannerRequest(Activity activity) {
        AdView banner = activity.findViewById(R.id.bannerAdView);
        Bundle extras = banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        // Null when the last request carried no AdMob extras bundle. The test below expects that
        // only when the stored flag says personalized.
        return extras == null ? null : extras.getString("npa");
    }

    @Test
    public void menuReopensTheConsentFormAndOpensThePrivacyPolicy() {
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class, TrainIntroActivity.class,
                DownloadActivity.class, LoadingActivity.class, TrainLoadingActivity.class, DetailActivity.class);
        boolean personalized = false;
        for (Class<? extends Activity> screen : screens) {
            Activity activity = open(screen);
            Menu menu = menuOf(activity);
            // Exactly two items: index 0 reopens the consent form and index 1 opens the privacy
            // policy.
            assertEquals(screen.getSimpleName(), 2, menu.size());

            // The choice flips per screen: personalized on the first, non-personalized on the
            // second, and so on. Each form must therefore change the stored flag, so a stale value
            // cannot pass the check.
            personalized = !personalized;
            activity.onOptionsItemSelected(menu.getItem(0));
            idle();
            chooseOnConsentForm(personalized);
            // chooseOnConsentForm has already asserted that a form is showing, so a menu item that
            // opened nothing fails there.
            assertEquals(screen.getSimpleName(), !personalized, storedNonPersonalized());

            activity.onOptionsItemSelected(menu.getItem(1));
            // getNextStartedActivity takes the intent off the queue, so each screen's check sees
            // only its own start.
            Intent policy = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, policy.getAction());
            assertEquals("https://example.com/trainmod/privacy-policy", policy.getDataString());
        }
    }

    @Test
    public void aChoiceFromTheMenuReachesTheScreensNextAdRequests() {
        // Starts from personalized, so an npa of "1" afterwards can only come from the choice made
        // in the menu.
        Screens.app().getSharedPreferences(Screens.CONSENT_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(Screens.NON_PERSONALIZED_KEY, false).commit();
        assertNextRequestsAreNonPersonalizedAfterTheMenuChoice(MainActivity.class, R.id.Akibjlm51);
        assertNextRequestsAreNonPersonalizedAfterTheMenuChoice(DownloadActivity.class, R.id.Eupr9aorrv1qo);
        assertNextRequestsAreNonPersonalizedAfterTheMenuChoice(LoadingActivity.class, R.id.continueButton);
        assertNextRequestsAreNonPersonalizedAfterTheMenuChoice(TrainLoadingActivity.class, R.id.continue_button);
        assertNextRequestsAreNonPersonalizedAfterTheMenuChoice(DetailActivity.class, R.id.nextButton);
    }

    /** Chooses non-personalized ads from the menu, goes on through the ad, returns to the screen. */
    private static void assertNextRequestsAreNonPersonalizedAfterTheMenuChoice(
            Class<? extends Activity> screen, int forward) {
        // The controller is kept, not just the activity, so the screen can later be paused and
        // resumed as if returning from the next screen.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen, Screens.train(screen, 1)).setup();
        idle();
        Activity activity = controller.get();
        activity.onOptionsItemSelected(menuOf(activity).getItem(0));
        idle();
        chooseOnConsentForm(false);
        click(activity, forward);
        // Going forward and then pausing and resuming makes the screen issue its next banner
        // request, which must carry the new choice.
        controller.pause().resume();
        idle();
        assertEquals(screen.getSimpleName(), "1", npaOfLastBannerRequest(activity));
    }

    @Test
    public void adRequestsCarryNpaUnlessTheStoredFlagSaysPersonalized() {
        List<Class<? extends Activity>> adScreens = Arrays.asList(MainActivity.class, DownloadActivity.class,
                LoadingActivity.class, TrainLoadingActivity.class, DetailActivity.class);
        // null: no choice stored yet.
        for (Boolean nonPersonalized : new Boolean[] {null, false, true}) {
            // The key is removed first, so the null round really has nothing stored and no value
            // is left over from an earlier round.
            SharedPreferences.Editor flag = Screens.app().getSharedPreferences(Screens.CONSENT_PREFS,
                    Context.MODE_PRIVATE).edit().remove(Screens.NON_PERSONALIZED_KEY);
            if (nonPersonalized != null) {
                flag.putBoolean(Screens.NON_PERSONALIZED_KEY, nonPersonalized);
            }
            flag.commit();
            for (Class<? extends Activity> screen : adScreens) {
                // Only a stored false (personalized) drops npa. Both null and true expect "1", so
                // a missing choice counts as non-personalized.
                assertEquals(screen.getSimpleName(), Boolean.FALSE.equals(nonPersonalized) ? null : "1",
                        npaOfLastBannerRequest(open(screen)));
            }
        }
    }

    @Test
    public void backShowsTheHeldInterstitialFirstThenCloses() throws Exception {
        for (Class<? extends Activity> screen : LEAVING_THROUGH_AN_AD) {
            Activity activity = open(screen);
            // The interstitial is read by reflection from a private field. Each listed screen must
            // declare it under exactly this name, or getDeclaredField throws NoSuchFieldException.
            Field held = screen.getDeclaredField("interstitialAd");
            held.setAccessible(true);
            assertNotNull(held.get(activity));

            // Back on a screen above the catalogue ends in finish() on a phone; Robolectric's
            // onBackPressed marks the screen finished without calling it, so the test calls it.
            activity.finish();
            idle();
            // The ad lets go of itself only once it has been on screen.
            assertNull(screen.getSimpleName(), held.get(activity));
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            // Leaving starts no other screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void backClosesWhenTheHeldInterstitialFailsToShow() {
        // A static shared by all screens makes the show fail; the finally block clears it so later
        // tests get working shows.
        InterstitialAd.showError = new AdError();
        try {
            for (Class<? extends Activity> screen : LEAVING_THROUGH_AN_AD) {
                Activity activity = open(screen);
                activity.finish();
                idle();
                assertTrue(screen.getSimpleName(), activity.isFinishing());
            }
        } finally {
            InterstitialAd.showError = null;
        }
    }
}
