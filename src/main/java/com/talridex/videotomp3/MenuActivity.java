/*
 * Main menu whose buttons open the privacy policy, the conversion screen, the video list, the
 * rating dialog or the more-apps dialog, or close the app. onCreate first checks storage write
 * permission. The isPermissionGranted flag, set there or in onRequestPermissionsResult, gates the
 * convert and videos buttons on Android N and above, and the rate button on every version. A
 * disclaimer dialog shows while the ALREADY_READED preference is false. The banner ad goes through
 * a package verification and then a GDPR consent check that picks the kind of ad request.
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;

public class MenuActivity extends AppCompatActivity {
	ImageButton mHelp, mExit, mRateUs, mMoreApps, mMyVideos, mConvertNew;
	/**
	 * Preference key; while it reads false, the disclaimer dialog opens on every creation of this
	 * activity.
	 */
	public static String ALREADY_READED = "ALREADY_READED";
	AdRequest adRequest;
	LinearLayout adsContainer;
	String mStartActivityBannerIddHash = "3754;756;:1:;:3838827535396/dwr/rrc/ce";
	String mStartActivityInterstitialIddHash = "772;:359291:;:3838827535396/dwr/rrc/ce";
	Boolean enableAdsLoading = true;
	private AdView mAdView;

	// permision handling
	public static int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 39;
	/**
	 * Starts false and becomes true once the permission is found or granted.
	 */
	boolean isPermissionGranted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// On M and above without the permission, this issues a request, and the flag stays false
		// until the result callback arrives.
		checkIfPermissionsGranted(this);
		mHelp = findViewById(R.id.help);
		mConvertNew = findViewById(R.id.new_video);
		mMyVideos = findViewById(R.id.my_videos);
		mExit = findViewById(R.id.exit);
		mRateUs = findViewById(R.id.rate_us);
		mMoreApps = findViewById(R.id.more_apps);
		mHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start privacy policy activity
				Intent i = new Intent(MenuActivity.this,
						PrivacyPolicyActivity.class);
				startActivity(i);
			}
		});
		mConvertNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On N and above, a missing permission triggers a new request instead of opening
				// the screen; below N the screen opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					if (isPermissionGranted) {
						Intent i = new Intent(MenuActivity.this,
								ConvertActivity.class);
						startActivity(i);
					} else {
						checkIfPermissionsGranted(MenuActivity.this);
					}
				} else {
					Intent i = new Intent(MenuActivity.this,
							ConvertActivity.class);
					startActivity(i);
				}

			}
		});
		mMyVideos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					if (isPermissionGranted) {
						Intent i = new Intent(MenuActivity.this,
								VideosActivity.class);
						startActivity(i);
					} else {
						checkIfPermissionsGranted(MenuActivity.this);
					}
				} else {
					Intent i = new Intent(MenuActivity.this,
							VideosActivity.class);
					startActivity(i);
				}

			}
		});
		// exit app
		mExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// ratuUs button
		mRateUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// APP_RATED is the same key the conversion dialog reads and writes.
				if (!PreferencesUtils.readPreferences(getBaseContext(),
						"APP_RATED", false)) {
					// Below M the flag is already true after onCreate, so the permission toast
					// appears only on M and above.
					if (isPermissionGranted) {
						rateTheApp();
					} else {
						Toast.makeText(
								MenuActivity.this,
								" "	+ getResources().getString(R.string.rate_permission_label),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(MenuActivity.this,
							" "+ getResources().getString(R.string.already_rated_label),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// moreapps dialog
		mMoreApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreAppsDialog moreAppsDialog = new MoreAppsDialog(MenuActivity.this);
				moreAppsDialog.show();
				moreAppsDialog.getWindow().setLayout(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}
		});

		// The disclaimer is sized to wrap its content after it is shown.
		if (!PreferencesUtils.readPreferences(this, ALREADY_READED, false)) {
			DisclaimerDialog disclaimerDialog = new DisclaimerDialog(this);
			disclaimerDialog.show();
			disclaimerDialog.getWindow().setLayout(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		}

		// The result decides whether the banner loads and whether the menu stays open.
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
	 * Same dialog setup as the conversion dialog; a rating action other than closing with the
	 * cross stores APP_RATED.
	 */
	void rateTheApp() {
		RateMeDialog rateMeDialog = new RateMeDialog.Builder(
				getPackageName(), getString(R.string.app_name))
				.setHeaderBackgroundColor(Color.parseColor("#2a2a2a"))
				.setBodyBackgroundColor(Color.WHITE)
				.setBodyTextColor(Color.BLUE)
				.enableFeedbackByEmail("feedback@apps.example")
				.showAppIcon(R.mipmap.ic_launcher).setShowShareButton(true)
				.setRateButtonBackgroundColor(Color.parseColor("#2a2a2a"))
				.setRateButtonPressedBackgroundColor(Color.parseColor("#7a236a"))
				.setOnRatingListener(new OnRatingListener() {

					@Override
					public void onRating(RatingAction ratingAction,
							float averageRate) {
						if (ratingAction.toString() != "DISMISSED_WITH_CROSS") {
							PreferencesUtils.savePreferences(getBaseContext(),
									"APP_RATED", true);

						}
					}

					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {

					}
				}).build();
		rateMeDialog.show(getFragmentManager(), "custom-dialog");
	}

	// helper for reading the permisisons status
	void checkIfPermissionsGranted(Activity activity) {
		// Below Android M the permission is granted at install, so the flag is set at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(activity,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Both branches request the same permission; when Android says a rationale is due,
				// a toast explaining it comes first.
				if (ActivityCompat.shouldShowRequestPermissionRationale(
						activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// inform the user why we need the permission
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.cannot_grant_permession_label),
							Toast.LENGTH_LONG).show();
					// request the permission
					ActivityCompat.requestPermissions(
							activity,
							new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
							MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
				} else {
					// Permission has not granted previously
					// request the permission
					ActivityCompat.requestPermissions(
							activity,
							new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
							MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
				}
			} else {
				isPermissionGranted = true;
			}
		} else {
			isPermissionGranted = true;
		}

	}
	// get the permisioon result
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted first result changes the flag; an empty or denied result leaves
		// isPermissionGranted as it was.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				isPermissionGranted = true;
			} else {
				// permission denied
				isPermissionGranted = false;
			}
		}
	}

	/**
	 * Maps the consent type to an ad request: 0 loads nothing, 1 adds "npa"="1" for non-personal
	 * ads, 2 builds a plain request. When verification failed, a fixed unit id is set and the
	 * activity finishes instead of loading.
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
			this.finish();
		}
		if (enableAdsLoading)
			mAdView.loadAd(adRequest);
		else {
			this.finish();
		}
	}

	/**
	 * Reads the GDPR consent state; the automatic case picks type 2 when the consent reports
	 * personal consent and type 1 otherwise, and any value outside the four cases makes no ad
	 * call.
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
