/*
 * Checks the consent screen on a first start and on a later one. The first start shows the form,
 * stores the answer and goes on to the catalogue. A later start, with an answer already stored,
 * goes straight on without any dialog. Both tests read the stored flag through Screens, where a
 * non-personalized choice is kept as true.
 */
package com.quadanix.TrainMod;

import static com.quadanix.TrainMod.Screens.chooseOnConsentForm;
import static com.quadanix.TrainMod.Screens.open;
import static com.quadanix.TrainMod.Screens.started;
import static com.quadanix.TrainMod.Screens.storedNonPersonalized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    private ConsentActivity start() {
        return open(ConsentActivity.class, new Intent(Screens.app(), ConsentActivity.class));
    }

    @Test
    public void firstStartAsksThenOpensCatalogueAndNextStartSkipsTheForm() {
        ConsentActivity first = start();
        assertNull(storedNonPersonalized());
        chooseOnConsentForm(false);
        assertEquals(Boolean.TRUE, storedNonPersonalized());
        started(first, MainActivity.class);
        assertTrue(first.isFinishing());

        // The dialog record is reset so that the null check below proves the second start showed
        // no form, and does not just miss the first one.
        ShadowAlertDialog.reset();
        ConsentActivity next = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        started(next, MainActivity.class);
        assertTrue(next.isFinishing());
    }

    @Test
    public void personalizedChoiceIsStoredAsFalse() {
        ConsentActivity first = start();
        chooseOnConsentForm(true);
        assertEquals(Boolean.FALSE, storedNonPersonalized());
        started(first, MainActivity.class);
    }
}
