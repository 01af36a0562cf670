/*
 * Shows the disclaimer with a single accept button. Any click on it writes the flag through
 * PreferencesUtils before closing.
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Disclaimer shown by the menu until it is accepted; accepting stores ALREADY_READED.
 */
public class DisclaimerDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activitym;
	public Button accept;

	public DisclaimerDialog(Activity activity) {
		super(activity);
		this.activitym = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer_dialog);
		accept = findViewById(R.id.accept);
		accept.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Saved before dismiss(), and the default preferences see the value at once. A menu built
		// right after therefore reads true.
		PreferencesUtils.savePreferences(activitym, MenuActivity.ALREADY_READED, true);
		dismiss();
	}
}
