/*
 * Offers two ways to choose the source: a document picker for any type, or the video gallery. Each
 * starts its picker through the owning activity with a different request code. The owner's
 * onActivityResult uses that code to tell how the returned Uri must be read.
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Asks where the source file comes from: a file manager or the video gallery. The pick comes
 * back to the activity's onActivityResult.
 */
public class ChooseModDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Activity activitym;
	public Button fileManager, gallery;

	public ChooseModDialog(Activity activity) {
		super(activity);
		this.activitym = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_mod_dialog);
		fileManager = findViewById(R.id.file_manager);
		gallery = findViewById(R.id.gallery);
		fileManager.setOnClickListener(this);
		gallery.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_manager:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			// Any MIME type may be picked here, so the type is judged after the pick. The tests
			// expect a .txt file to be refused there.
			pick.setType("*/*");
			activitym.startActivityForResult(pick, ConvertActivity.PICK_FILE_REQUEST);
			break;
		case R.id.gallery:
			// The gallery returns a MediaStore content Uri rather than a file, which the activity
			// reads through its DATA column.
			Intent galleryPick = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			activitym.startActivityForResult(galleryPick, ConvertActivity.PICK_FILE_REQUEST_GALLERY);
			break;
		default:
			break;
		}
		// Runs for every click, an unknown id included, so the dialog never stays open after a
		// tap.
		dismiss();
	}
}
