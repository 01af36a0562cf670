/*
 * Checks the start-up consent flow. The first start of SplashScreen shows a consent dialog from
 * the GDPR library, and its neutral button stores non-personal consent, opens the menu and
 * finishes the splash. A second start, with the consent stored, shows no dialog and goes straight
 * to the menu.
 */
package com.talridex.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void consentIsAskedOnceThenTheMenuOpens() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The test expects the neutral button to stand for non-personal consent only.
        consent.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs posted work so the choice has taken effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GDPRConsent.NON_PERSONAL_CONSENT_ONLY, GDPR.getInstance().getConsentState().getConsent());
        Intent menu = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The splash finishes so that Back from the menu does not return to it.
        assertTrue(splash.get().isFinishing());

        // with the consent stored, the next start goes straight on
        ShadowDialog.reset();
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(MenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
