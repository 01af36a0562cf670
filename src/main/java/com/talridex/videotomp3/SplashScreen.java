/*
 * Shows a splash layout while the GDPR dialog library decides whether ad consent must be asked,
 * then opens MenuActivity and closes itself. onCreate builds the consent setup and onResume asks
 * the library to check it. The library then calls back, either to show the dialog or with the
 * resulting consent state.
 */
package com.talridex.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class SplashScreen extends AppCompatActivity implements GDPR.IGDPRCallback {
    /**
     * Built in onCreate and read in onResume and in the dialog callback, so it relies on onCreate
     * running before either of them, as the activity lifecycle guarantees.
     */
    GDPRSetup mSetup;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        GDPR.getInstance().init(this);
         mSetup = new GDPRSetup(GDPRDefinitions.ADMOB)
                .withPrivacyPolicy("http://privacy.example/PrivacyPolicies/PrivacyPolicy_FastMP3Converter.html")
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT)
                .withBottomSheet(true).withForceSelection(true)
                .withShortQuestion(true).withLoadAdMobNetworks("pub-XXXXXXXXXXXXXXXX");
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        // Passes on the location found while the library prepared, so the dialog can match the
        // user's region.
        GDPR.getInstance().showDialog(SplashScreen.this, mSetup, data.getLocation());
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState mConsentState, boolean canRequestAds) {
        // Each listed consent value in both branches leads to launchMenuActivity, so the menu
        // opens whatever the consent or ad status; the switch only matters if a case is changed to
        // do something else.
        if (canRequestAds) {
            switch (mConsentState.getConsent()) {
                case UNKNOWN:
                    launchMenuActivity();
                    break;
                case NO_CONSENT:
                    launchMenuActivity();
                    break;
                case NON_PERSONAL_CONSENT_ONLY:
                    launchMenuActivity();
                    break;
                case PERSONAL_CONSENT:
                    launchMenuActivity();
                    break;
                case AUTOMATIC_PERSONAL_CONSENT:
                    launchMenuActivity();
                    break;
            }
        } else {
            switch (mConsentState.getConsent()) {
                case UNKNOWN:
                    launchMenuActivity();
                    break;

                case NO_CONSENT:
                    launchMenuActivity();
                    break;

                case NON_PERSONAL_CONSENT_ONLY:
                case PERSONAL_CONSENT:
                case AUTOMATIC_PERSONAL_CONSENT:
                    launchMenuActivity();
                    break;

            }
        }
    }
    /**
     * finish removes the splash from the back stack, so pressing Back in the menu does not return
     * here.
     */
    void launchMenuActivity(){

            startActivity(new Intent(this,MenuActivity.class));
            finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        GDPR.getInstance().checkIfNeedsToBeShown(SplashScreen.this, mSetup);
    }
}
