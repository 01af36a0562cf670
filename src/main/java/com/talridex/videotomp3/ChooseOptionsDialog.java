/*
 * Shows a list of option strings in a title-less dialog and, when one is tapped, stores it in one
 * of ConvertActivity's static settings and closes. The constructor only keeps the context, list
 * and type; the list view and adapter are built in onCreate. Which static field is written depends
 * on the type string passed in, so the setting itself is shared state read elsewhere through
 * ConvertActivity.
 */
package com.talridex.videotomp3;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ChooseOptionsDialog extends Dialog {
    Context mContext;
    ArrayList<String> mOptionsList;
    /**
     * Replaced by the tapped item; "Default" only until the first tap.
     */
    String mSelectedOption = "Default";
    /**
     * Set from the constructor; must be non-null, since the click handler calls equals on it.
     */
    String mSelectedType = "Default";
    ListView mOptionsListView;
    VideoOptionsAdapter mOptionsAdapter;

    public ChooseOptionsDialog(Context context, ArrayList<String> optionList, String selectedType) {
        super(context);
        mContext = context;
        mOptionsList = optionList;
        mSelectedType = selectedType;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option_choose_dialogue);

        mOptionsListView = findViewById(R.id.options_list);
        mOptionsAdapter = new VideoOptionsAdapter(mContext, mOptionsList);
        mOptionsListView.setAdapter(mOptionsAdapter);
        mOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter, so the value is the string shown in the tapped
                // row.
                mSelectedOption = mOptionsAdapter.getItem(i);

                // The checks are independent; a type matching none of the five stores nothing, yet
                // the dialog still dismisses.
                if (mSelectedType.equals(ConvertActivity.OPTION_TYPE_FORMAT)) {
                    ConvertActivity.SELECTED_FORMAT = mSelectedOption;
                }
                if (mSelectedType.equals(ConvertActivity.OPTION_TYPE_FRAME_RATE)) {

                    ConvertActivity.FRAME_RATE = mSelectedOption;
                }
                if (mSelectedType.equals(ConvertActivity.OPTION_TYPE_VIDEO_SIZE)) {

                    ConvertActivity.VIDEO_SIZE = mSelectedOption;
                }
                if (mSelectedType.equals(ConvertActivity.OPTION_TYPE_VIDEO_QUALITY)) {
                    ConvertActivity.VIDEO_QUALITY = mSelectedOption;
                }
                if (mSelectedType.equals(ConvertActivity.OPTION_TYPE_AUDIO_BITRATE)) {
                    ConvertActivity.AUDIO_BITRATE = mSelectedOption;
                }
                dismiss();
            }
        });
    }
}
