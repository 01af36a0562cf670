/*
 * Shows the progress of one conversion job and drives ConversionWorkService. onCreate puts the
 * selected options into an intent, then starts the service and binds to it. Once binding
 * completes, the connection registers a progress listener and calls startConversion. Progress
 * callbacks update the bar and the percentage label. The finish callback, run on the UI thread,
 * swaps abort for close, reveals the videos and rating sections, and tears the service down.
 * threadStopped is shared by the buttons, the back handler and the finish callback, so the stop,
 * unbind and stopService sequence runs at most once.
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;

import java.util.HashMap;

public class ConvertingDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Host activity, used to start, bind and stop the service, show toasts and dialogs, and launch
	 * other activities.
	 */
	public Activity activitym;
	public Dialog d;
	public ImageButton abort, exit;
	ProgressBar fileConvertProgress;
	TextView percentageIndicatorText, currentOperation;
	RelativeLayout moreAppsWrapper, myVideosWrapper, rateUsWrapper;
	/**
	 * Options map from the caller; its values become intent extras for the service.
	 */
	HashMap<String, String> selectedOptions;
	String convertDirectoryLocation;
	/**
	 * True from the moment the bound service is told to start until the system reports a
	 * disconnect.
	 */
	boolean mBound;
	// service variables
	ConversionWorkService conversionService;
	Intent conversionServiceintent;
	public ImageButton my_videos, moreAppsButton, rateUsButton;
	/**
	 * Once true, later teardown attempts are skipped and a late finish callback is ignored.
	 */
	boolean threadStopped = false;

	public ConvertingDialog(Activity activity,
			HashMap<String, String> selectedOptions) {
		super(activity);
		this.activitym = activity;
		this.selectedOptions = selectedOptions;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.converting_dialog);
		fileConvertProgress = findViewById(R.id.progressBar);
		percentageIndicatorText = findViewById(R.id.converted_files_percentage_indicator_label);
		currentOperation = findViewById(R.id.current_operation);
		moreAppsWrapper = findViewById(R.id.moreapps_wrapper);
		myVideosWrapper = findViewById(R.id.my_videos_wrapper);
		rateUsWrapper = findViewById(R.id.rate_us_section);
		my_videos = findViewById(R.id.my_videos);
		abort = findViewById(R.id.abortbutton);
		exit = findViewById(R.id.closebutton);
		moreAppsButton = findViewById(R.id.more_apps);
		rateUsButton = findViewById(R.id.rate_us);
		abort.setOnClickListener(this);
		exit.setOnClickListener(this);
		my_videos.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);
		rateUsButton.setOnClickListener(this);
		// set up the conversion service
		conversionServiceintent = new Intent(activitym, ConversionWorkService.class);
		// Single values are copied out of the map as their own extras, and the whole map is also
		// passed under SELECTED_OPTIONS.
		conversionServiceintent.putExtra(ConvertActivity.FILE_TO_CONVERT, selectedOptions.get(ConvertActivity.FILE_TO_CONVERT));
		conversionServiceintent.putExtra(ConvertActivity.FILE_NAME, selectedOptions.get(ConvertActivity.FILE_NAME));
		conversionServiceintent.putExtra(ConvertActivity.SELECTED_OPTIONS, selectedOptions);
		conversionServiceintent.putExtra(ConvertActivity.CONVERT_DIRECTORY_LOCATION, selectedOptions.get(ConvertActivity.CONVERT_DIRECTORY_LOCATION));
		// startService keeps the service alive apart from the binding, while bindService with
		// BIND_AUTO_CREATE gives access to it; the conversion itself starts only in
		// onServiceConnected.
		activitym.startService(conversionServiceintent);
		activitym.bindService(conversionServiceintent, mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.abortbutton:
			if (!threadStopped) {
				// conversionService is null until onServiceConnected runs; before that there is
				// no work to stop, only the binding and the service.
				if (conversionService != null) {
					conversionService.stopWorkerThread();
				}
				if (mConnection != null) {
					// A service that is both started and bound stops only after it is unbound and
					// also stopped, so both calls are made.
					activitym.unbindService(mConnection);
				}
				if (conversionServiceintent != null) {
					activitym.stopService(conversionServiceintent);
				}
				threadStopped = true;
			}
			// The dialog is dismissed even when teardown already ran.
			dismiss();
			break;
		// Close runs the same teardown as abort, which matters when close is shown after
		// finishedConversion has already set threadStopped.
		case R.id.closebutton:
			if (!threadStopped) {
				if (conversionService != null) {
					conversionService.stopWorkerThread();
				}
				if (mConnection != null) {
					activitym.unbindService(mConnection);
				}
				if (conversionServiceintent != null) {
					activitym.stopService(conversionServiceintent);
				}
				threadStopped = true;
			}
			dismiss();
			break;
		case R.id.more_apps:
			MoreAppsDialog moreAppsDialog = new MoreAppsDialog(activitym);
			moreAppsDialog.show();
			// The window is sized to wrap its content once the dialog is shown.
			moreAppsDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			break;
		case R.id.rate_us:
			
			// Offers the rating dialog only while the APP_RATED preference is still false;
			// otherwise a toast says the app was already rated.
			if(!PreferencesUtils.readPreferences(activitym, "APP_RATED", false) ) {
				rateTheApp();
			}
			else {
				Toast.makeText(activitym,
						" "+activitym.getResources().getString(R.string.already_rated_label),
						Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.my_videos:
			Intent vi = new Intent(activitym, VideosActivity.class);
			activitym.startActivity(vi);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Before the service is bound, back unbinds and stops it as abort does, so no conversion
		// starts once the dialog is gone.
		if (conversionService == null) {
			onClick(abort);
			return;
		}
		// While the service reports work in progress, back is ignored, so only abort can stop a
		// running conversion.
		if (!conversionService.isWorking()) {
			dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** Defines callbacks for service binding, passed to bindService() */
	ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// cast the IBinder to get the conversion service instance
			ConversionWorkService.localBinder binder = (ConversionWorkService.localBinder) service;
			conversionService = binder.getService();
		
			// The listener is set before startConversion, so progress from the first moment of
			// work has somewhere to go.
			binder.setListener(new ProgressServiceListiner() {
				@Override
				public void sendProgress(int progress) {
					// The value is used directly as a percentage: 42 sets the bar to 42 and the
					// label to "42%".
					fileConvertProgress.setProgress(progress);
					percentageIndicatorText.setText(progress + "%");
				}

				@Override
				public void finishedConversion(int fileNumber) {
					// Views and toasts are touched here, so the work is posted to the activity's
					// UI thread.
					activitym.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// After abort or close the stopped work is not reported as done.
							if (threadStopped) {
								return;
							}
							Toast.makeText(
									activitym,
									activitym.getString(R.string.conversion_done_label),
									Toast.LENGTH_LONG).show();
							myVideosWrapper.setVisibility(View.VISIBLE);
							rateUsWrapper.setVisibility(View.VISIBLE);
							moreAppsWrapper.setVisibility(View.GONE);
							abort.setVisibility(View.GONE);
							exit.setVisibility(View.VISIBLE);
							// Forces the display to 100% whatever the last reported progress was.
							percentageIndicatorText.setText("100%");
							fileConvertProgress.setProgress(100);
							
							// Prompts for a rating right after a successful conversion if the app
							// is not yet rated.
							if(!PreferencesUtils.readPreferences(activitym, "APP_RATED", false) ) {
								rateTheApp();
							}
							else {
								Toast.makeText(activitym,
										" "+activitym.getResources().getString(R.string.already_rated_label) ,
										Toast.LENGTH_SHORT).show();
							}
							
							// Abort and close returned above, so the teardown is still to do;
							// threadStopped is set last.
							conversionService.stopWorkerThread();
							activitym.unbindService(mConnection);
							activitym.stopService(conversionServiceintent);
							threadStopped = true;
						}
					});

				}

				@Override
				public void serviceStartedagain(boolean started) {
					
				}
			});
			
			// Work starts only now that the service instance and listener are in place.
			conversionService.startConversion();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag changes; the conversionService reference is kept.
			mBound = false;
		}
	};

	/**
	 * Builds a RateMeDialog with the app's package and name, colours, icon and share button, plus
	 * a listener that records APP_RATED. It is shown through the activity's fragment manager with
	 * the tag "custom-dialog".
	 */
	void rateTheApp() {
		RateMeDialog rateMeDialog = new RateMeDialog.Builder(
				activitym.getPackageName(),
				activitym.getString(R.string.app_name))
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
						// Any action other than closing with the cross marks the app as rated,
						// which suppresses every later prompt from this dialog and the menu.
						if (ratingAction.toString() != "DISMISSED_WITH_CROSS") {
							PreferencesUtils.savePreferences( activitym , "APP_RATED", true);

						}
					}

					@Override
					public int describeContents() {
						return 0;
					}

					@Override
					public void writeToParcel(Parcel dest, int flags) {
						
					}
				})
				.build();
		rateMeDialog.show(activitym.getFragmentManager(), "custom-dialog");
	}

}
