package com.quadanix.TrainMod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: opening a screen as the app does, and waiting on the main looper. */
final class Screens {
    static final String CONSENT_PREFS = "Begyxdg2qfq2w8iy";
    static final String NON_PERSONALIZED_KEY = "Ks20tjaffmuyvay";

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that MainActivity sends for the train, as a later screen receives it. */
    static Intent train(Class<? extends Activity> screen, int number) {
        String[] files = {"steam_locomotive.pak", "diesel_freight.pak", "high_speed_express.pak",
                "electric_commuter.pak", "mountain_railway.pak", "night_sleeper.pak"};
        return new Intent(app(), screen)
                .putExtra("qft2wzo", files[number - 1])
                .putExtra("acvzkizosedv6", "Train " + number)
                .putExtra("wo8pnqqwvls4c6", String.valueOf(number));
    }

    /** Creates, starts and resumes the screen, then lets the ads load. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, train(screen, 1));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits, running the main looper, until a worker thread's posts have shown the view. */
    static void awaitVisible(View view) throws InterruptedException {
        for (int i = 0; i < 20000 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Asserts that the activity started the screen, and returns its intent. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Picks a choice on the open consent form, whose positive button is the personalized one. */
    static void chooseOnConsentForm(boolean personalized) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(personalized ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        idle();
    }

    static Boolean storedNonPersonalized() {
        SharedPreferences prefs = app().getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE);
        return prefs.contains(NON_PERSONALIZED_KEY) ? prefs.getBoolean(NON_PERSONALIZED_KEY, false) : null;
    }
}
