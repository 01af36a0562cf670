/*
 * Stand-in for the GDPR consent dialog library (com.michaelflisar.gdprdialog), which no registry here
 * serves: the consent is kept in SharedPreferences and asked in a plain dialog when none is stored.
 */
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GDPR {

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean canRequestAds);
    }

    private static final String KEY_CONSENT = "consent";
    private static GDPR instance;
    private SharedPreferences preferences;

    public static GDPR getInstance() {
        if (instance == null) {
            instance = new GDPR();
        }
        return instance;
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gdpr", Context.MODE_PRIVATE);
    }

    public GDPRConsentState getConsentState() {
        return new GDPRConsentState(GDPRConsent.valueOf(
                preferences.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name())));
    }

    /** Asks for the consent when none is stored, else reports the stored one. */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        GDPRConsentState state = getConsentState();
        if (state.getConsent() == GDPRConsent.UNKNOWN) {
            // no location lookup here: the user counts as inside the EEA
            activity.onConsentNeedsToBeRequested(new GDPRPreperationData(GDPRLocation.IN_EAA_OR_UNKNOWN));
        } else {
            activity.onConsentInfoUpdate(state, canRequestAds(state.getConsent()));
        }
    }

    public <T extends Activity & IGDPRCallback> void showDialog(final T activity, GDPRSetup setup, GDPRLocation location) {
        String message = setup.shortQuestion
                ? "May " + setup.networks + " show you personalised ads?"
                : "We and our partner " + setup.networks + " would like to use data such as your advertising id"
                + " to show you personalised ads. You can also choose ads that are not personalised, or no ads.";
        if (setup.privacyPolicy != null) {
            message += "\n\n" + setup.privacyPolicy;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Your data")
                .setMessage(message)
                .setCancelable(!setup.forceSelection)
                .setPositiveButton("Personalised ads", answer(activity, GDPRConsent.PERSONAL_CONSENT))
                .setNeutralButton("Non-personalised ads", answer(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY))
                .setNegativeButton("No consent", answer(activity, GDPRConsent.NO_CONSENT))
                .show();
    }

    private DialogInterface.OnClickListener answer(final IGDPRCallback callback, final GDPRConsent consent) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                preferences.edit().putString(KEY_CONSENT, consent.name()).apply();
                callback.onConsentInfoUpdate(new GDPRConsentState(consent), canRequestAds(consent));
            }
        };
    }

    private static boolean canRequestAds(GDPRConsent consent) {
        return consent.isPersonalConsent() || consent == GDPRConsent.NON_PERSONAL_CONSENT_ONLY;
    }
}
