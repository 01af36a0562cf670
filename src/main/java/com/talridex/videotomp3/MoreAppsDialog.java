/*
 * Dialog with two buttons. open_store starts a view intent for the URL in the more_apps_url string
 * resource. close has no case of its own and reaches the shared dismiss().
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Points to the publisher's page in the store.
 */
public class MoreAppsDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activitym;
	public Button openStore, close;

	public MoreAppsDialog(Activity activity) {
		super(activity);
		this.activitym = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_apps_dialog);
		openStore = findViewById(R.id.open_store);
		close = findViewById(R.id.close);
		openStore.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_store:
			// Started from the activity rather than the dialog. With no app able to handle the
			// URL, startActivity throws ActivityNotFoundException.
			activitym.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(activitym.getString(R.string.more_apps_url))));
			break;
		default:
			break;
		}
		// Closes for both buttons, the store button included, after its intent is sent.
		dismiss();
	}
}
