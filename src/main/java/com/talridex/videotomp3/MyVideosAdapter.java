/*
 * Fills a grid with one cell per entry of a folder. The folder is listed once, at construction, so
 * files added later do not appear until a new adapter is built. Each cell shows the file name and
 * an image. The image is a fixed music picture when CommandsHandler.isAudio accepts the extension,
 * and a thumbnail decoded from the video otherwise.
 */
package com.talridex.videotomp3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class MyVideosAdapter extends BaseAdapter {
    private Context mContext;
    private ImageView videoThumbnail;
    private LayoutInflater inflater;
    private TextView title;
    /**
     * This is a snapshot taken by listFiles and can be null when the folder cannot be listed;
     * getCount turns that case into an empty grid.
     */
    File[] listFile;
    File storageFolder;
    Resources res;
    public  MyVideosAdapter(Activity mContext, File storageFolder){
        this.mContext=mContext;
        res=this.mContext.getResources();
        inflater = (LayoutInflater)
                this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.storageFolder=storageFolder;
        listFile = storageFolder.listFiles();
    }
    @Override
    public int getCount() {
        if(listFile==null)
            return 0;
        else
            return listFile.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh layout is inflated on every call, but when a recycled view is offered it
        // replaces the fresh one, which is then discarded.
        View vi = inflater.inflate(R.layout.grid_video_item,null);
        if(view==null){
            view=vi;
        }else{
            vi=view;
        }
        videoThumbnail=vi.findViewById(R.id.video_thumb);
        title=vi.findViewById(R.id.video_title);
        String absoluteFilepath=listFile[i].getAbsolutePath();
        // The extension is the text after the last dot; with no dot, lastIndexOf gives -1 and the
        // whole path is taken, so "/x/song" yields "/x/song".
        String extension=absoluteFilepath.substring(absoluteFilepath.lastIndexOf(".")+1);
        boolean isAudio=CommandsHandler.isAudio(extension);
        if(isAudio){
            videoThumbnail.setImageResource(R.drawable.music_holder);
        }else {
            // The thumbnail is decoded on the calling thread each time a cell is bound; a null
            // result passed to setImageBitmap leaves the cell without an image.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(listFile[i].getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            videoThumbnail.setImageBitmap(thumb);
        }
        title.setText(listFile[i].getName());
        return vi;
    }
}
