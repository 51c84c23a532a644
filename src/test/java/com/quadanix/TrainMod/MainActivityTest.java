/*
 * Follows the catalogue from its first load to opening trains. After Screens.open the interstitial
 * has loaded, so the trains are shown instead of the loading view. A train button sends the file,
 * title and number on to the intro screen. Coming back after the ad has been shown hides the
 * trains again until a new interstitial loads.
 */
package com.quadanix.TrainMod;

import static com.quadanix.TrainMod.Screens.idle;
import static com.quadanix.TrainMod.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTrainsOnceTheInterstitialHasLoadedAndOpensTheChosenOne() {
        MainActivity main = Screens.open(MainActivity.class, new Intent(Screens.app(), MainActivity.class));
        View content = main.findViewById(R.id.Kykfrpwdbn);
        View loading = main.findViewById(R.id.xjruogj);
        // Screens.open has already idled the looper, so the interstitial is loaded and the list is
        // visible.
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
        Button bookmark = main.findViewById(R.id.wasto9amfr9mqdc);
        assertEquals(main.getString(R.string.L6orynl), bookmark.getText().toString());

        // The held interstitial is shown, and the train opens once it is dismissed.
        main.findViewById(R.id.Akibjlm53).performClick();
        Intent intro = started(main, TrainIntroActivity.class);
        // Unlike Screens.train, which titles trains "Train n", the catalogue sends the real title
        // along with the file name and the number as a string.
        assertEquals("high_speed_express.pak", intro.getStringExtra("qft2wzo"));
        assertEquals("High-Speed Express", intro.getStringExtra("acvzkizosedv6"));
        assertEquals("3", intro.getStringExtra("wo8pnqqwvls4c6"));

        // The shown ad is gone: coming back hides the trains until a new interstitial has loaded.
        main.onResume();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Idling lets the next interstitial load, after which the buttons open trains again.
        idle();
        main.findViewById(R.id.Dvawpuusaz6e1lyz).performClick();
        Intent sixth = started(main, TrainIntroActivity.class);
        assertEquals("night_sleeper.pak", sixth.getStringExtra("qft2wzo"));
        assertEquals("6", sixth.getStringExtra("wo8pnqqwvls4c6"));
        // Each click started exactly one screen, so nothing is left in the queue.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
