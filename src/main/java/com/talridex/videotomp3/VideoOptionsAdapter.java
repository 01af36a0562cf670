/*
 * Lists the given strings, one text row each, and reuses recycled rows when they are offered. The
 * list is held by reference rather than copied.
 */
package com.talridex.videotomp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class VideoOptionsAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    ArrayList<String> mOptionsList;
    TextView mOption;

    VideoOptionsAdapter(Context context, ArrayList<String> mOptions){
        this.mContext=context;

        inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list must not be null, since getCount calls size on it.
        this.mOptionsList=mOptions;
    }
    @Override
    public int getCount() {
       return mOptionsList.size();
    }

    @Override
    public String getItem(int i) {
        return mOptionsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null)
            view=inflater.inflate(R.layout.option_item,viewGroup,false);
        mOption=view.findViewById(R.id.option_value);
        mOption.setText(mOptionsList.get(i));

        return view;
    }
}
