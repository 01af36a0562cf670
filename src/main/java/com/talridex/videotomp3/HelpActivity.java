/*
 * Shows the help screen, whose exit button finishes the activity, with a smart-banner ad below.
 * onCreate runs a package verification, initializes mobile ads, adds an AdView to the container
 * and then calls checkConsent. checkConsent maps the GDPR consent state to ad type 0, 1 or 2 for
 * adsShowRoutine. If verification fails, adsShowRoutine finishes the activity instead of loading
 * an ad.
 */
package com.talridex.videotomp3;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;

public class HelpActivity extends AppCompatActivity {

	ImageButton mExit;
	AdRequest adRequest;
	LinearLayout adsContainer;
	/**
	 * Passed to SecFormater.getIdFromHash to get the banner ad unit id.
	 */
	String mStartActivityBannerIddHash = "3754;756;:1:;:3838827535396/dwr/rrc/ce";
	String mStartActivityInterstitialIddHash = "772;:359291:;:3838827535396/dwr/rrc/ce";
	Boolean enableAdsLoading = true;
	private AdView mAdView;
	/** The interstitial ad. */
	InterstitialAd mInterstitialAd;
	private boolean isAlreadyInterstitialShowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		mExit = findViewById(R.id.exit);
		mExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The result decides whether an ad loads and whether the activity stays open.
		enableAdsLoading = SecFormater.verifyPackageAntiB("5roqvqgfkx0urrchhwvuvcgti0oqe", getBaseContext());
		// initialize ads
		MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
		adsContainer = findViewById(R.id.adscontainer);
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		adsContainer.addView(mAdView);
		checkConsent();
	}
	
	/**
	 * Type 0 builds no request; type 1 adds the non-personal extra; type 2 builds a plain request.
	 * For example, type 1 with verification passed sets the unit id from the hash and loads the ad
	 * with the "npa" bundle.
	 */
	private void adsShowRoutine(int adType) {
		//block all ads
		if (adType == 0) {
			if (enableAdsLoading == false)
				this.finish();
			return;
		}
		//non-personal ads
		if (adType == 1) {
			Bundle extras = new Bundle();
			// The "npa" extra set to "1" asks AdMob for non-personalized ads.
			extras.putString("npa", "1");
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
		}
		//personal ads
		if (adType == 2)
			adRequest = new AdRequest.Builder().build();
		if (enableAdsLoading)
			mAdView.setAdUnitId(SecFormater.getIdFromHash(mStartActivityBannerIddHash));
		else {
			mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
			finish();
		}
		if (enableAdsLoading)
			mAdView.loadAd(adRequest);
		else {
			this.finish();
		}
	}
	
	/**
	 * Reads consent from the GDPR singleton; any value outside the four cases makes no ad call.
	 */
	private void checkConsent() {
		GDPRConsentState consentState = GDPR.getInstance().getConsentState();
		switch (consentState.getConsent()) {
			// block all ads
			case NO_CONSENT:
				adsShowRoutine(0);
				break;
			// show non-personal ads
			case NON_PERSONAL_CONSENT_ONLY:
				adsShowRoutine(1);
				break;
			// show personalized ads
			case PERSONAL_CONSENT:
				adsShowRoutine(2);
				break;
			//show personalized based on the user’s option
			case AUTOMATIC_PERSONAL_CONSENT:
				if (consentState.getConsent().isPersonalConsent()) {
					adsShowRoutine(2);
				}
				else {
					adsShowRoutine(1);
				}
				break;
		}
	}
}
