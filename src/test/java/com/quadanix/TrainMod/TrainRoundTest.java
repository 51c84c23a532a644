/*
 * Walks a train through each screen of its round, one test per screen, each opened directly with
 * an intent from Screens.train. Screens with a count share countToFull. Every forward step is
 * checked by assertForwardsTrain, so each screen must pass the three train extras on unchanged.
 * The last tests cover the one-time rating prompt, opening the game only when a launchable
 * activity exists, and the result screen's way back to the catalogue.
 */
package com.quadanix.TrainMod;

import static com.quadanix.TrainMod.Screens.awaitVisible;
import static com.quadanix.TrainMod.Screens.click;
import static com.quadanix.TrainMod.Screens.open;
import static com.quadanix.TrainMod.Screens.started;
import static com.quadanix.TrainMod.Screens.train;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A train's round: intro, setup, loading, train loading and result, and back to the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class TrainRoundTest {

    private static void assertForwardsTrain(Intent intent, int number) {
        // The target class does not matter here; only the three extras are compared, against what
        // Screens.train builds for the same number.
        Intent sent = train(Activity.class, number);
        for (String key : new String[] {"qft2wzo", "acvzkizosedv6", "wo8pnqqwvls4c6"}) {
            assertEquals(sent.getStringExtra(key), intent.getStringExtra(key));
        }
    }

    /** Starts the screen's count and waits until it stands at 100% with continue shown. */
    private static void countToFull(Activity screen, int start, int percent, int proceed) throws Exception {
        click(screen, start);
        // The start control must be disabled right after the click, while the count is still
        // running.
        assertFalse(screen.findViewById(start).isEnabled());
        // The count moves through posts from a worker thread, so awaitVisible sleeps and idles the
        // looper, up to 20000 rounds of 5 ms, until continue appears.
        awaitVisible(screen.findViewById(proceed));
        assertEquals("100%", ((TextView) screen.findViewById(percent)).getText().toString());
    }

    @Test
    public void introShowsTheTrainAndNextOpensSetup() {
        TrainIntroActivity intro = open(TrainIntroActivity.class, train(TrainIntroActivity.class, 2));
        assertEquals("Train 2", ((TextView) intro.findViewById(R.id.train_name)).getText().toString());
        assertEquals(R.drawable.fld9lgeb2one,
                shadowOf(((ImageView) intro.findViewById(R.id.train_image)).getDrawable()).getCreatedFromResId());
        View next = intro.findViewById(R.id.next_button);
        assertEquals(View.GONE, next.getVisibility());

        // Next stays gone until play is clicked; play then hides itself and reveals next.
        click(intro, R.id.play_button);
        assertEquals(View.GONE, intro.findViewById(R.id.play_button).getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        click(intro, R.id.next_button);
        assertForwardsTrain(started(intro, DownloadActivity.class), 2);
    }

    @Test
    public void setupCopiesThePackageFileCountsToFullAndContinuesToLoading() throws Exception {
        DownloadActivity setup = open(DownloadActivity.class, train(DownloadActivity.class, 4));
        countToFull(setup, R.id.Hyz5va8xki4wdq, R.id.xopnhdyckbeddq, R.id.Eupr9aorrv1qo);
        click(setup, R.id.Eupr9aorrv1qo);
        assertForwardsTrain(started(setup, LoadingActivity.class), 4);
        // Train 4 maps to electric_commuter.pak, the fourth file in Screens.train, and the copy
        // must hold exactly that package's text.
        File copied = new File(setup.getFilesDir(), "electric_commuter.pak");
        assertEquals("TrainMod train package 4\n", new String(Files.readAllBytes(copied.toPath())));
    }

    @Test
    public void setupOfATrainWithoutPackageFileStillCountsToFullAndWritesNothing() throws Exception {
        // Keeps train 1's file name but sets the number to 7, past the six trains. The count must
        // still reach 100% while no file is written under that name.
        Intent intent = train(DownloadActivity.class, 1).putExtra("wo8pnqqwvls4c6", "7");
        DownloadActivity setup = open(DownloadActivity.class, intent);
        countToFull(setup, R.id.Hyz5va8xki4wdq, R.id.xopnhdyckbeddq, R.id.Eupr9aorrv1qo);
        assertFalse(new File(setup.getFilesDir(), "steam_locomotive.pak").exists());
    }

    @Test
    public void loadingCountsToFullAndContinuesToTrainLoading() throws Exception {
        LoadingActivity loading = open(LoadingActivity.class, train(LoadingActivity.class, 5));
        assertEquals(R.drawable.fld9lgeb5two,
                shadowOf(((ImageView) loading.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId());
        countToFull(loading, R.id.startButton, R.id.progressText, R.id.continueButton);
        click(loading, R.id.continueButton);
        assertForwardsTrain(started(loading, TrainLoadingActivity.class), 5);
    }

    @Test
    public void trainLoadingCountsToFullAndContinuesToResult() throws Exception {
        TrainLoadingActivity trainLoading = open(TrainLoadingActivity.class, train(TrainLoadingActivity.class, 6));
        countToFull(trainLoading, R.id.start_button, R.id.percent_text, R.id.continue_button);
        click(trainLoading, R.id.continue_button);
        assertForwardsTrain(started(trainLoading, DetailActivity.class), 6);
    }

    @Test
    public void trainLoadingAsksForARatingOnceAndOnlyHighRatingsOpenTheStore() {
        TrainLoadingActivity first = open(TrainLoadingActivity.class);
        // Screens.open has shown the prompt; three stars only shows the low-rating toast and opens
        // nothing.
        rate(3);
        assertEquals(first.getString(R.string.low_rating_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        // After one answer, a new open must show no dialog; the reset makes the null check prove
        // that.
        ShadowDialog.reset();
        open(TrainLoadingActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing this preferences file makes the next open ask for a rating again.
        Screens.app().getSharedPreferences("r1fu68gd7payj", Context.MODE_PRIVATE).edit().clear().commit();
        TrainLoadingActivity again = open(TrainLoadingActivity.class);
        rate(4);
        // Four stars opens the store page for the app's own package.
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.quadanix.TrainMod", store.getDataString());
    }

    private static void rate(float stars) {
        // The prompt is an appcompat AlertDialog, so it is found through ShadowDialog;
        // ShadowAlertDialog records only android.app alert dialogs.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((RatingBar) prompt.findViewById(R.id.rating_bar)).setRating(stars);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void resultOpensTheGameOnlyWhenInstalledElseSaysItIsMissing() {
        DetailActivity result = open(DetailActivity.class);
        click(result, R.id.openGameButton);
        AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(missing.isShowing());
        // alertTitle is appcompat's id for the dialog's title view.
        TextView title = missing.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(result.getString(R.string.game_missing_title), title.getText().toString());
        assertNull(shadowOf(result).getNextStartedActivity());

        String game = result.getString(R.string.game_package_name);
        ComponentName gameScreen = new ComponentName(game, game + ".Start");
        ShadowPackageManager packages = shadowOf(result.getPackageManager());
        // Until an activity with a MAIN/LAUNCHER filter is registered under the game's package,
        // there is nothing to launch, which is why the first click only showed the missing-game
        // dialog.
        packages.addActivityIfNotPresent(gameScreen);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(gameScreen, launcher);
        click(result, R.id.openGameButton);
        Intent launch = shadowOf(result).getNextStartedActivity();
        assertEquals(gameScreen, launch.getComponent());
        // The game is another app's activity, so it must be started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void resultNextGoesBackToTheCatalogueAndConsentOpensTheForm() {
        DetailActivity result = open(DetailActivity.class, train(DetailActivity.class, 3));
        assertEquals("Train 3", ((TextView) result.findViewById(R.id.itemTitle)).getText().toString());
        click(result, R.id.nextButton);
        started(result, MainActivity.class);
        // Next starts the catalogue but leaves the result screen unfinished.
        assertFalse(result.isFinishing());

        // The result screen's consent button opens the same form; choosing non-personalized stores
        // true.
        click(result, R.id.consentButton);
        Screens.chooseOnConsentForm(false);
        assertEquals(Boolean.TRUE, Screens.storedNonPersonalized());
    }
}
