/*
 * Lets the user pick an audio or video file, choose an output audio bitrate, and start a
 * conversion that writes a time-stamped copy into a public Converted_Videos folder. The picked
 * file arrives in onActivityResult, which stores its path, name and extension in static fields.
 * The start button reads those fields and the static option values, packs them into a string map
 * and hands the map to ConvertingDialog. Because these fields are static, a selection or option
 * value outlives the activity instance. onCreate wires the listeners, creates the ad views and
 * then calls checkConsent, which decides from the consent state whether and how ads are requested;
 * an interstitial is shown at most once per instance.
 */
package com.talridex.videotomp3;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConvertActivity extends AppCompatActivity {

    /**
     * These option-type strings are used as keys of the map passed to ConvertingDialog and as the
     * option type given to ChooseOptionsDialog.
     */
    public static String OPTION_TYPE_FORMAT = "OPTION_TYPE_FORMAT";
    public static String OPTION_TYPE_VIDEO_SIZE = "OPTION_TYPE_VIDEO_SIZE";
    public static String OPTION_TYPE_AUDIO_BITRATE = "OPTION_TYPE_AUDIO_BITRATE";
    public static String OPTION_TYPE_VIDEO_QUALITY = "OPTION_TYPE_VIDEO_QUALITY";
    public static String OPTION_TYPE_FRAME_RATE = "OPTION_TYPE_FRAME_RATE";
    public static String OPTION_TYPE_NO_AUDIO = "OPTION_TYPE_NO_AUDIO";
    public static String FILE_TO_CONVERT = "FILE_TO_CONVERT";
    public static String FILE_NAME = "FILE_NAME";
    public static String CONVERT_DIRECTORY_LOCATION = "CONVERT_DIRECTORY_LOCATION";
    public static String SELECTED_OPTIONS = "SELECTED_OPTIONS";
    /**
     * Current option values, sent to ConvertingDialog on each start click; they are static and
     * mutable, so a changed value stays for later instances.
     */
    public static String FRAME_RATE = "24";
    public static String AUDIO_BITRATE = "128K";
    public static String VIDEO_SIZE = "854x480";
    public static String VIDEO_QUALITY = "32";
    /**
     * Request codes compared in onActivityResult: this one takes the raw URI path, while the
     * gallery code resolves the path through the media store.
     */
    public static int PICK_FILE_REQUEST = 32;
    public static int PICK_FILE_REQUEST_GALLERY = 31;
    /**
     * Sent as the output format, while the audio-to-video check on the start click reads the
     * displayed outputFormatText instead.
     */
    public static String SELECTED_FORMAT = "MP3";
    public static String convertDirectoryLocation;
    /**
     * An empty string means no usable file is selected; the start click tests toConvertFilePath
     * for it, and an incompatible pick resets all three fields back to empty.
     */
    public static String toConvertFilePath = "";
    public static String toConvertFileExtension = "";
    public static String toConvertFileName = "";
    public static String destinationFileName = "";
    RelativeLayout outputFormat;
    RelativeLayout audioBitRate;
    ImageButton mStartConversion;
    ImageButton mExit;
    ChooseModDialog modDialog;
    ConvertingDialog progressDialog;
    ImageView mSelectImage;
    RelativeLayout mSelectFileContainer;
    TextView mSelectedFileText;
    RelativeLayout audioBitRateWrapper;
    File conversionDirectory;
    TextView outputFormatText;
    TextView audioBitRateText;
    String state;
    /**
     * Passed through SecFormater.getIdFromHash in adsShowRoutine to get the banner unit id when
     * enableAdsLoading is true.
     */
    String mStartActivityBannerIddHash = "3754;756;:1:;:3838827535396/dwr/rrc/ce";
    String mStartActivityInterstitialIddHash = "772;:359291:;:3838827535396/dwr/rrc/ce";
    AdRequest adRequest, interstitialAdRequest;
    /**
     * Replaced in onCreate by the SecFormater check; when false, fixed unit ids are used, no ads
     * are loaded and both onActivityResult and adsShowRoutine call finish().
     */
    Boolean enableAdsLoading = true;
    LinearLayout adsContainer;
    InterstitialAd mInterstitialAd;
    /**
     * Shared by the exit button, the back press and the conversion dialog's dismissal, so the
     * interstitial is shown by at most one of them per instance.
     */
    private boolean isAlreadyInterstitialShowed = false;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before any listener uses them, and the ad objects are created before
        // checkConsent, because adsShowRoutine sets unit ids on mAdView and mInterstitialAd.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_convert);
        outputFormat = findViewById(R.id.output_format_option);
        audioBitRate = findViewById(R.id.audio_bitrate_option);
        mStartConversion = findViewById(R.id.start_conv);
        mSelectImage = findViewById(R.id.selectButton);
        mSelectFileContainer = findViewById(R.id.select_file_container);
        mSelectedFileText = findViewById(R.id.selected_file_text);
        mExit = findViewById(R.id.exit);
        outputFormatText = findViewById(R.id.output_format_option_value);
        audioBitRateText = findViewById(R.id.audio_bitrate_option_value);
        audioBitRateWrapper = findViewById(R.id.audio_bitrate_option_wrapper);
        audioBitRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The labels start with "Default", which the dismiss listener maps to the same
                // "128K" as "128Kb/s".
                ArrayList<String> availableValues = new ArrayList<>();
                availableValues.add("Default");
                availableValues.add("64Kb/s");
                availableValues.add("128Kb/s");
                availableValues.add("192Kb/s");
                availableValues.add("320Kb/s");
                ChooseOptionsDialog dialog = new ChooseOptionsDialog(ConvertActivity.this, availableValues, OPTION_TYPE_AUDIO_BITRATE);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // On dismissal, AUDIO_BITRATE is read as the chosen label: the label is
                        // shown and then replaced by the short value, so "192Kb/s" shows as
                        // "192Kb/s" and is sent as "192K". A value already in short form, such as
                        // "64K", matches no case and falls to the default "128K".
                        ConvertActivity.this.audioBitRateText.setText(AUDIO_BITRATE);
                        switch (AUDIO_BITRATE) {
                            case "Default":
                                AUDIO_BITRATE = "128K";
                                break;
                            case "64Kb/s":
                                AUDIO_BITRATE = "64K";
                                break;
                            case "128Kb/s":
                                AUDIO_BITRATE = "128K";
                                break;
                            case "192Kb/s":
                                AUDIO_BITRATE = "192K";
                                break;
                            case "320Kb/s":
                                AUDIO_BITRATE = "320K";
                                break;
                            default:
                                AUDIO_BITRATE = "128K";
                                break;
                        }
                    }
                });
                dialog.show();
            }
        });
        mStartConversion.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // An empty path means no compatible file was picked, so only a hint is shown.
                if ("".equals(ConvertActivity.toConvertFilePath)) {
                    Toast.makeText(ConvertActivity.this, getResources().getString(R.string.select_file_to_convert_msg), Toast.LENGTH_LONG).show();
                } else if (CommandsHandler.isVideo(ConvertActivity.toConvertFileExtension) || CommandsHandler.isAudio(ConvertActivity.toConvertFileExtension)) {
                    // The input must be audio or video; an audio input with a video output format
                    // is refused, because there is no picture to encode.
                    if (CommandsHandler.isVideo(outputFormatText.getText().toString()) && CommandsHandler.isAudio(ConvertActivity.toConvertFileExtension)) {
                        Toast.makeText(ConvertActivity.this, getResources().getString(R.string.no_audio_to_video_msg), Toast.LENGTH_LONG).show();
                        return;
                    }
                    ConvertActivity.this.state = Environment.getExternalStorageState();
                    // If storage is not mounted, the click does nothing and shows no message.
                    if (Environment.MEDIA_MOUNTED.equals(ConvertActivity.this.state)) {
                        // The folder is created on first use, and its absolute path is stored
                        // statically and sent to the dialog.
                        ConvertActivity.this.conversionDirectory = new File(Environment.getExternalStoragePublicDirectory("Converted_Videos").toString());
                        if (!ConvertActivity.this.conversionDirectory.exists()) {
                            ConvertActivity.this.conversionDirectory.mkdirs();
                        }
                        ConvertActivity.convertDirectoryLocation = conversionDirectory.getAbsolutePath();

                        // For example, "clip.mp4" becomes "clip_yyyy_MM_dd_HH_mm_ss.mp4" with the
                        // current time filled in.
                        ConvertActivity.destinationFileName = addDatetoFileName(ConvertActivity.toConvertFileName);

                        // Every value is a string keyed by the option constants, so the map holds
                        // the whole job description for ConvertingDialog.
                        HashMap<String, String> selectedOptions = new HashMap<>();
                        selectedOptions.put(ConvertActivity.OPTION_TYPE_FORMAT, SELECTED_FORMAT);
                        selectedOptions.put(ConvertActivity.OPTION_TYPE_FRAME_RATE, ConvertActivity.FRAME_RATE);
                        selectedOptions.put(ConvertActivity.OPTION_TYPE_VIDEO_SIZE, ConvertActivity.VIDEO_SIZE);
                        selectedOptions.put(ConvertActivity.OPTION_TYPE_VIDEO_QUALITY, ConvertActivity.VIDEO_QUALITY);
                        selectedOptions.put(ConvertActivity.OPTION_TYPE_AUDIO_BITRATE, AUDIO_BITRATE);
                        selectedOptions.put(ConvertActivity.FILE_TO_CONVERT, ConvertActivity.toConvertFilePath);
                        selectedOptions.put(ConvertActivity.FILE_NAME, ConvertActivity.destinationFileName);
                        selectedOptions.put(ConvertActivity.CONVERT_DIRECTORY_LOCATION, ConvertActivity.convertDirectoryLocation);
                        progressDialog = new ConvertingDialog(ConvertActivity.this, selectedOptions);
                        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the conversion dialog shows the interstitial only if
                                // it has loaded and none has been shown yet.
                                if (!isAlreadyInterstitialShowed && ConvertActivity.this.mInterstitialAd.isLoaded()) {
                                    ConvertActivity.this.mInterstitialAd.show();
                                    isAlreadyInterstitialShowed = true;
                                }
                            }
                        });
                        progressDialog.show();
                        // The layout is set after show() so that it applies to the window the
                        // dialog has just created.
                        progressDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    // Every branch returns, so nothing runs after the conversion dialog is shown.
                    return;
                } else {
                    Toast.makeText(ConvertActivity.this, getResources().getString(R.string.toast_incompatible_msg), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
        mExit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Shows the interstitial on the first exit if it has loaded; in the other branches
                // it finishes at once.
                if (!isAlreadyInterstitialShowed) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        isAlreadyInterstitialShowed = true;
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                // This runs in every branch, so the activity finishes even while the interstitial
                // is shown, and finish() may be called twice.
                ConvertActivity.this.finish();
            }

        });


        mSelectFileContainer.setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View view) {
                        // A fresh ChooseModDialog is created for each click.
                        modDialog = new ChooseModDialog(ConvertActivity.this);
                        modDialog.show();
                    }
                });

        changeViews();

        // The result decides enableAdsLoading before any ad is set up.
        enableAdsLoading = SecFormater.verifyPackageAntiB("5roqvqgfkx0urrchhwvuvcgti0oqe", getBaseContext());
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        adsContainer = findViewById(R.id.adscontainer);
        mAdView = new AdView(this);
        // SMART_BANNER fits the banner to the screen width; the view is added to the container
        // before it has a unit id or a request.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        adsContainer.addView(mAdView);
        // The interstitial gets its unit id and request only in adsShowRoutine, so it is never
        // loaded when consent leads to type 0.
        mInterstitialAd = new InterstitialAd(this);
        checkConsent();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored and leave the previous selection in place.
        if ((requestCode == this.PICK_FILE_REQUEST || requestCode == this.PICK_FILE_REQUEST_GALLERY) && data != null && resultCode == RESULT_OK) {
            String filePath = "";
            String fileName;
            // For this request code the path is taken straight from the URI, without a media store
            // lookup.
            if (requestCode == this.PICK_FILE_REQUEST) {
                filePath = data.getData().getPath();
            }
            if (requestCode == this.PICK_FILE_REQUEST_GALLERY) {
                Uri uri = data.getData();
                // This URI path is only a fallback, used when the content resolver returns no
                // cursor or no row.
                filePath = new File(uri.getPath()).getAbsolutePath();


                // The DATA column holds the file system path of the media item, which the
                // ffmpeg-style path strings below rely on.
                String[] projection = {MediaStore.Video.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                            filePath = cursor.getString(column_index);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            // A null path can come from a DATA column that holds null; the previous selection is
            // then kept.
            if (filePath == null) {
                Toast.makeText(this, getString(R.string.error_openning_file_label), Toast.LENGTH_LONG).show();
                return;
            }
            // finish() does not return, so the selection below is still updated.
            if (!enableAdsLoading) {
                finish();
            }
            // For "/storage/emulated/0/Movies/clip.mp4" this gives "clip.mp4" and the extension
            // "mp4". A name without a dot makes lastIndexOf return -1, so the whole name becomes
            // the extension.
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            toConvertFileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            // Uses the same slice as fileName, so both hold the bare file name that
            // addDatetoFileName later stamps.
            toConvertFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (CommandsHandler.isAudio(toConvertFileExtension)) {
                // Invisible keeps the text's space in the layout.
                mSelectedFileText.setVisibility(View.VISIBLE);
                mSelectedFileText.setText(fileName);
                mSelectImage.setImageDrawable(null);
                toConvertFilePath = filePath;
            } else if (CommandsHandler.isVideo(toConvertFileExtension)) {
                // The result is null when no frame can be read, and the file name is shown
                // instead.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                // A thumbnail replaces the text; without one, the image is cleared, given the
                // rounded background, and the file name is shown.
                if (bitmap != null) {
                    mSelectImage.setImageBitmap(bitmap);
                    mSelectedFileText.setVisibility(View.INVISIBLE);
                } else {
                    mSelectImage.setImageBitmap(bitmap);
                    mSelectImage.setBackgroundResource(R.drawable.rounded_corner_bg);
                    mSelectedFileText.setVisibility(View.VISIBLE);
                    mSelectedFileText.setText(fileName);
                }
                toConvertFilePath = filePath;
            } else {
                // Clearing all three fields makes a later start click show the select-file message
                // instead of starting a conversion.
                Toast.makeText(this, " " + getResources().getString(R.string.toast_incompatible_msg), Toast.LENGTH_LONG).show();
                mSelectImage.setBackgroundResource(R.drawable.rounded_corner_bg);
                mSelectImage.setImageDrawable(null);
                mSelectedFileText.setVisibility(View.VISIBLE);
                mSelectedFileText.setText(getResources().getString(R.string.select_file_label));
                toConvertFilePath = "";
                toConvertFileExtension = "";
                toConvertFileName = "";
            }
        }
    }

    /**
     * The date is inserted before the last dot so the extension is kept and repeated conversions
     * of the same file get distinct names. A name without a dot gets the date at its end.
     */
    String addDatetoFileName(String fileFullName)
    {
        // Only the last dot counts, so "a.tar.gz" keeps ".gz" and becomes "a.tar_" plus the
        // timestamp plus ".gz".
        String extension = fileFullName.contains(".") ? fileFullName.substring(fileFullName.lastIndexOf("."),fileFullName.length()) : "";
        String fileName = fileFullName.substring(0,fileFullName.length() - extension.length());
        // The pattern has no separators that are illegal in file names, and a new formatter is
        // made per call; it uses the default locale and time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return fileName + "_" + dateFormat.format(new Date()) + extension;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    void changeViews() {
        if (CommandsHandler.isAudio(SELECTED_FORMAT)) {
        } else if (CommandsHandler.isVideo(SELECTED_FORMAT)) {

        }
    }

    @Override
    public void onBackPressed() {
        // The first back press with a loaded interstitial shows it and keeps the activity; a later
        // press goes back normally.
        if (!isAlreadyInterstitialShowed) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                isAlreadyInterstitialShowed = true;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Type 0 requests no ads, type 1 requests non-personalised ads through the "npa" extra set to
     * "1", and type 2 sends plain requests. checkConsent only ever passes 0, 1 or 2.
     */
    private void adsShowRoutine(int type) {
        // Returning before any unit id is set means no ad is loaded, so the exit and back handlers
        // finish directly.
        if (type == 0) {
            if (!enableAdsLoading) {
                finish();
            }
            return;
        }
        if (type == 1) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            interstitialAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        if (type == 2) {
            adRequest = new AdRequest.Builder().build();
            interstitialAdRequest = new AdRequest.Builder().build();
        }
        // The banner and interstitial unit ids are always set, but loadAd is called only when
        // enableAdsLoading is true.
        if (enableAdsLoading) {
            mAdView.setAdUnitId(SecFormater.getIdFromHash(mStartActivityBannerIddHash));
        } else {
            mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        }
        if (enableAdsLoading) {
            mAdView.loadAd(adRequest);
        }
        if (enableAdsLoading) {
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_app_interstitial));
        } else {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        }
        if (enableAdsLoading) {
            mInterstitialAd.loadAd(interstitialAdRequest);
        }
        if (!enableAdsLoading) {
            finish();
        }
    }

    private void checkConsent() {
        GDPRConsentState consentState = GDPR.getInstance().getConsentState();
        // Each consent state maps to an ads type. Any state that is not listed returns without
        // setting up ads, leaving the interstitial unloaded.
        switch (consentState.getConsent()) {
            case NO_CONSENT:
                adsShowRoutine(0);
                return;
            case NON_PERSONAL_CONSENT_ONLY:
                adsShowRoutine(1);
                return;
            case PERSONAL_CONSENT:
                adsShowRoutine(2);
                return;
            case AUTOMATIC_PERSONAL_CONSENT:
                // In the automatic case, the personal flag of the consent decides between
                // personalised (2) and non-personalised (1) requests.
                if (consentState.getConsent().isPersonalConsent()) {
                    adsShowRoutine(2);
                    return;
                } else {
                    adsShowRoutine(1);
                    return;
                }
            default:
                return;
        }
    }
}
