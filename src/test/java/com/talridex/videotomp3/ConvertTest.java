/*
 * Robolectric tests that drive the convert screen end to end. A file is picked through the chooser
 * dialog, and the real ConversionWorkService is started and bound by hand in place of the system.
 * Real ffmpeg and ffprobe executables on the host build the inputs and measure the resulting MP3.
 * A conversion test must call pick, then startConversion, then idleUntil. The service needs a
 * picked file, and the converting dialog only changes while the main looper is idled.
 */
package com.talridex.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * Holds the generated inputs; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ConvertActivity convert;
    /**
     * Created by the first startConversion of a test and reused, so a second conversion goes
     * through the same still-bound service.
     */
    ConversionWorkService service;

    @Before
    public void appStartsAndOpensConvert() {
        // a new process: nothing picked yet, storage mounted
        ConvertActivity.toConvertFilePath = "";
        // Reset because the 192K test changes it, and defaultBitrateIs128K would otherwise depend
        // on which ran first.
        ConvertActivity.AUDIO_BITRATE = "128K";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the splash screen's onCreate runs, as on a real start. The convert screen is then
        // taken through create, start and resume by setup().
        Robolectric.buildActivity(SplashScreen.class).create();
        convert = Robolectric.buildActivity(ConvertActivity.class).setup().get();
    }

    /**
     * Merges stderr into stdout and reads all output before waitFor, so a full pipe cannot stall
     * the process. A nonzero exit fails the test with that output as the message.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /**
     * Builds a real clip: a 160x120 test pattern at 5 fps plus a sine tone, both lasting the given
     * seconds. ffmpeg chooses format and codecs from the name's extension, so clip("clip.mp4",
     * "3") gives a 3 s MP4.
     */
    File clip(String name, String seconds) throws Exception {
        File file = new File(tmp.getRoot(), name);
        run("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=5:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, file.getPath());
        return file;
    }

    void pick(File file) {
        // Follows the user's path: the select area opens ChooseModDialog, and its file manager
        // button asks for a GET_CONTENT pick.
        convert.findViewById(R.id.select_file_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.file_manager).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(convert).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(ConvertActivity.PICK_FILE_REQUEST, picker.requestCode);
        shadowOf(convert).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Starts the conversion, with the system's part played here: create (once), start, bind the real service. */
    ConvertingDialog startConversion() {
        Application app = RuntimeEnvironment.getApplication();
        // Created only once per test, so the worker thread and the binder the activity holds stay
        // the same across conversions.
        if (service == null) {
            service = Robolectric.buildService(ConversionWorkService.class).create().get();
        }
        Intent bind = new Intent(app, ConversionWorkService.class);
        // Robolectric does not bind services by itself. This tells it which component and binder
        // to hand the activity's bindService for this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ConversionWorkService.class), service.onBind(bind));
        // Cleared so the next call returns the intent sent by this click, not one left from an
        // earlier conversion in the same test.
        shadowOf(app).clearStartedServices();
        convert.findViewById(R.id.start_conv).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records startService, so the start command is delivered here by hand.
        service.onStartCommand(started, 0, 1);
        service.onBind(started);
        // Runs the queued main-thread work, such as the connection callback, before the latest
        // dialog is cast. The cast fails if another dialog came last.
        shadowOf(Looper.getMainLooper()).idle();
        return (ConvertingDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets the main looper run while the conversion works, for 60 s at most. */
    static void idleUntil(BooleanSupplier done) throws Exception {
        // The 60 s are looper time. Each round sleeps 25 ms of wall time for the ffmpeg thread and
        // advances the paused main looper by 50 ms, so 1200 rounds take at most about 30 s of wall
        // time. Running out does not fail here; the asserts that follow do.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void videoBecomesAnMp3AtTheChosenBitrate() throws Exception {
        // A 3 s clip, which is why the measured duration below must read 3.0.
        pick(clip("clip.mp4", "3"));
        convert.findViewById(R.id.audio_bitrate_option).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.options_list);
        // Item 3 is the one the test expects to be 192K, shown as 192Kb/s on the screen.
        shadowOf(options).performItemClick(3);
        // Lets work posted by the item click run before the label and the static bitrate are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("192Kb/s", convert.audioBitRateText.getText().toString());
        assertEquals("192K", ConvertActivity.AUDIO_BITRATE);

        ConvertingDialog dialog = startConversion();
        // The exit button appearing is taken as the sign that the conversion has ended.
        idleUntil(() -> dialog.exit.getVisibility() == View.VISIBLE);
        assertEquals("100%", dialog.percentageIndicatorText.getText().toString());
        assertEquals(convert.getString(R.string.conversion_done_label), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.myVideosWrapper.getVisibility());
        assertEquals(View.VISIBLE, dialog.rateUsWrapper.getVisibility());
        assertEquals(View.GONE, dialog.abort.getVisibility());
        assertTrue(shadowOf(service).isStoppedBySelf());

        String name = ConvertActivity.destinationFileName;
        // The base name is followed by a four-digit group and five two-digit groups, each after an
        // underscore, and the source extension is kept.
        assertTrue(name, name.matches("clip_\\d{4}(_\\d\\d){5}\\.mp4"));
        // The MP3 shares the base name, so its path is found by swapping the source extension.
        File mp3 = new File(Environment.getExternalStoragePublicDirectory("Converted_Videos"), name.replace(".mp4", ".mp3"));
        // ffprobe prints the stream bit rate and the container duration, one per line. The regex
        // cuts any decimal to one digit, so 3.024000 becomes 3.0, while 192000 has no dot and
        // stays as it is.
        assertEquals("192000\n3.0", run("ffprobe", "-v", "error", "-show_entries", "stream=bit_rate:format=duration",
                "-of", "default=nw=1:nk=1", mp3.getPath()).replaceAll("(\\d\\.\\d)\\d*", "$1"));

        dialog.my_videos.performClick();
        assertEquals(VideosActivity.class.getName(), shadowOf(convert).getNextStartedActivity().getComponent().getClassName());
        dialog.rateUsButton.performClick();
        // Pressing Rate in the rating dialog stores the rated flag, so the second tap gives the
        // already-rated toast instead of a dialog.
        MenuTest.clickText(MenuTest.rateDialog(convert).getWindow().getDecorView(), "Rate");
        dialog.rateUsButton.performClick();
        assertEquals(" " + convert.getString(R.string.already_rated_label), ShadowToast.getTextOfLatestToast());
        dialog.exit.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void abortStopsFfmpegAndTheService() throws Exception {
        File song = new File(tmp.getRoot(), "long.flac");
        // Ten minutes of audio, so the work is still running when progress passes 5.
        run("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "sine=duration=600", song.getPath());
        pick(song);
        assertEquals("long.flac", convert.mSelectedFileText.getText().toString());
        ConvertingDialog dialog = startConversion();
        // Waits for real progress so the abort lands in the middle of the work.
        idleUntil(() -> dialog.fileConvertProgress.getProgress() > 5);
        int progress = dialog.fileConvertProgress.getProgress();
        assertTrue(progress > 5 && progress < 100);

        dialog.abort.performClick();
        assertFalse(dialog.isShowing());
        // Gives the worker thread up to 5 s to end after the abort before checking it.
        service.worker.join(5000);
        assertFalse(service.worker.isAlive());
        assertTrue(shadowOf(service).isStoppedBySelf());
        File mp3 = new File(Environment.getExternalStoragePublicDirectory("Converted_Videos"),
                ConvertActivity.destinationFileName.replace(".flac", ".mp3"));
        // The partial MP3 is left on disk, and its duration under the 600 s source shows that
        // ffmpeg stopped early.
        assertTrue(Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", mp3.getPath())) < 600);
        // the aborted work's end is not reported as done
        shadowOf(Looper.getMainLooper()).idle();
        // Toasts start empty for each test, so null means neither the pick nor the aborted run
        // showed one.
        assertNull(ShadowToast.getTextOfLatestToast());

        // another conversion through the still bound service, of a file whose name has no extension
        File wav = new File(tmp.getRoot(), "wav");
        // -f wav is needed because the output name has no extension for ffmpeg to take the format
        // from.
        run("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "sine=duration=1", "-f", "wav", wav.getPath());
        pick(wav);
        ConvertingDialog again = startConversion();
        idleUntil(() -> again.exit.getVisibility() == View.VISIBLE);
        // With no extension to swap, the MP3 name is destinationFileName with .mp3 appended.
        assertTrue(new File(mp3.getParentFile(), ConvertActivity.destinationFileName + ".mp3").length() > 0);

        // abort before the service has connected
        convert.findViewById(R.id.start_conv).performClick();
        ConvertingDialog early = (ConvertingDialog) ShadowDialog.getLatestDialog();
        early.abort.performClick();
        assertFalse(early.isShowing());
        // The test expects abort to unbind the connection even though onServiceConnected never
        // ran.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(early.mConnection));
    }

    @Test
    public void startChecksTheChoiceAndTheStorage() throws Exception {
        // With nothing picked, start only shows the select-a-file toast.
        convert.findViewById(R.id.start_conv).performClick();
        assertEquals(convert.getString(R.string.select_file_to_convert_msg), ShadowToast.getTextOfLatestToast());

        // newFile makes an empty file, and its .txt extension is refused.
        pick(tmp.newFile("notes.txt"));
        // The expected text begins with a space, as the activity shows it.
        assertEquals(" " + convert.getString(R.string.toast_incompatible_msg), ShadowToast.getTextOfLatestToast());
        // A refused pick clears the path and puts the label back to its default.
        assertEquals("", ConvertActivity.toConvertFilePath);
        assertEquals(convert.getString(R.string.select_file_label), convert.mSelectedFileText.getText().toString());

        // a video with no frame to show gives its name instead
        pick(tmp.newFile("empty.mp4"));
        assertEquals("empty.mp4", convert.mSelectedFileText.getText().toString());
        // With storage unmounted, start must neither show the converting dialog nor start the
        // service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        convert.findViewById(R.id.start_conv).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConvertingDialog);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Makes the content resolver answer a query for video with a row for each path in its DATA column. */
    void galleryAnswers(Uri video, String... paths) {
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(Collections.singletonList(MediaStore.Video.Media.DATA));
        // Each path becomes a one-column row. A null path gives a row whose DATA is null, and no
        // paths give an empty cursor.
        rows.setResults(Arrays.stream(paths).map(path -> new Object[]{path}).toArray(Object[][]::new));
        shadowOf(convert.getContentResolver()).setCursor(video, rows);
    }

    @Test
    public void galleryPicksAreResolvedThroughTheirDataColumn() {
        convert.findViewById(R.id.select_file_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(convert).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ConvertActivity.PICK_FILE_REQUEST_GALLERY, picker.requestCode);

        // a gallery app's content Uri, answered by its DATA column
        Uri video = Uri.parse("content://gallery/video/7");
        galleryAnswers(video, "/sdcard/DCIM/holiday.mp4");
        // The activity queries this content Uri and takes the DATA value as the file path.
        shadowOf(convert).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals("/sdcard/DCIM/holiday.mp4", ConvertActivity.toConvertFilePath);

        // A row whose DATA is null ends in the error-opening toast.
        galleryAnswers(video, (String) null);
        // Called directly with the gallery request code, without starting another picker.
        convert.onActivityResult(ConvertActivity.PICK_FILE_REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(convert.getString(R.string.error_openning_file_label), ShadowToast.getTextOfLatestToast());

        // no row for the Uri: its own path, with no known extension, is refused
        galleryAnswers(video);
        convert.onActivityResult(ConvertActivity.PICK_FILE_REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(" " + convert.getString(R.string.toast_incompatible_msg), ShadowToast.getTextOfLatestToast());
        // The refusal also clears the path set by the first gallery pick.
        assertEquals("", ConvertActivity.toConvertFilePath);
    }

    @Test
    public void defaultBitrateIs128K() {
        convert.findViewById(R.id.audio_bitrate_option).performClick();
        // Item 0 is the Default entry, which keeps 128K.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Default", convert.audioBitRateText.getText().toString());
        assertEquals("128K", ConvertActivity.AUDIO_BITRATE);
    }
}
