/*
 * Tests the converted-files screen with two files in Converted_Videos. The MP3 gets a placeholder
 * picture and the MP4 a thumbnail read through MediaMetadataRetriever. Tapping a cell opens the
 * file through a content Uri of the app's provider. Set-up registers the clip's metadata and frame
 * before building the activity, since the grid is already filled once setup() returns.
 */
package com.talridex.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    VideosActivity videos;

    @Before
    public void appStartsWithTwoConvertedFiles() throws Exception {
        Robolectric.buildActivity(SplashScreen.class).create();
        // public folders sit on the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File folder = Environment.getExternalStoragePublicDirectory("Converted_Videos");
        folder.mkdirs();
        new File(folder, "song.mp3").createNewFile();
        File clip = new File(folder, "clip.mp4");
        // createNewFile gives empty files; only the shadow's registered metadata makes the MP4
        // look like a video.
        clip.createNewFile();
        // an 8x8 clip of 2 s, whose middle frame is its thumbnail
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // addFrame takes microseconds: 1000000 is 1 s, half of the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        videos = Robolectric.buildActivity(VideosActivity.class).setup().get();
    }

    @Test
    public void filesAreShownAndOpenedThroughTheProvider() {
        // The adapter holds both files, and the grid has laid out a child for each.
        assertEquals(2, videos.videosGridView.getAdapter().getCount());
        assertEquals(2, videos.videosGridView.getChildCount());
        for (int i = 0; i < 2; i++) {
            // With no view to recycle, getView builds a fresh cell to inspect.
            View cell = videos.videosGridView.getAdapter().getView(i, null, videos.videosGridView);
            String name = ((TextView) cell.findViewById(R.id.video_title)).getText().toString();
            BitmapDrawable picture = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.video_thumb)).getDrawable();
            assertNotNull(picture.getBitmap());
            // The MP3's picture comes from the music_holder resource. The clip's is built from a
            // bitmap, for which the shadow reports -1.
            assertEquals(name.endsWith(".mp3") ? R.drawable.music_holder : -1, shadowOf(picture).getCreatedFromResId());
            // A click on each cell must start a view intent before the next cell is checked.
            videos.videosGridView.performItemClick(cell, i, 0);
            Intent open = shadowOf(videos).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // Files open through a content Uri under the provider authority rather than a file
            // Uri, with the file name as the last segment.
            assertEquals("content://com.talridex.videotomp3.com.talridex.videotomp3.provider/converted_videos/" + name, open.getDataString());
        }
    }

    @Test
    public void openFolderOffersAChooserAndExitCloses() {
        videos.findViewById(R.id.open_folder).performClick();
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The folder opens through a chooser that wraps a view intent.
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        videos.findViewById(R.id.exit).performClick();
        assertTrue(videos.isFinishing());
    }
}
