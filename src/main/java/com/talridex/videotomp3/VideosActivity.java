/*
 * Shows the files in the public "Converted_Videos" folder in a grid, opens a tapped file in an
 * outside viewer, and offers an exit button and a folder-open button. After wiring the views, it
 * checks the package name, creates a banner and an interstitial, and reads the stored consent to
 * build ad requests and load ads. The interstitial is shown once, on the first Exit or Back press
 * while it is loaded. Later presses, and presses while it is not loaded, close the activity. When
 * the package check fails, adsShowRoutine finishes the activity.
 */
package com.talridex.videotomp3;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class VideosActivity extends AppCompatActivity {
    GridView videosGridView;
    ImageButton exit,open_Folder;
    File folder;
    /**
     * Tap positions index this array, which is listed separately from the adapter's own listing,
     * so both must hold the same files in the same order.
     */
    File[] videosList;
    public static int
            MY_PERMISSIONS_REQUEST_WRITE_STORAGE=39;
    LinearLayout adsContainer;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    AdRequest adRequest,interstitialAdRequest;
    /**
     * Encoded with SecFormater's scheme; adsShowRoutine decodes it with getIdFromHash into the
     * banner ad unit id.
     */
    String mStartActivityBannerIddHash="3754;756;:1:;:3838827535396/dwr/rrc/ce";
    /**
     * Encoded with the same scheme as the banner id.
     */
    String mStartActivityInterstitialIddHash="772;:359291:;:3838827535396/dwr/rrc/ce";
    Boolean enableAdsLoading=true;
    /**
     * Set once the interstitial is shown, so each activity instance shows it at most once; Exit
     * and Back both read it.
     */
    private boolean isAlreadyInterstitialShowed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        //Create the folder if is not already founded
         folder = new File(Environment.getExternalStoragePublicDirectory("Converted_Videos").toString());
         videosList=folder.listFiles();
        if(!folder.exists())
            folder.mkdir();

         videosGridView=findViewById(R.id.gridview);
         videosGridView.setAdapter(new MyVideosAdapter(VideosActivity.this,folder));

         exit=findViewById(R.id.exit);
         open_Folder=findViewById(R.id.open_folder);

        videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Uri  path ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority is the package name plus a fixed suffix and must match a
                    // FileProvider declared in the manifest, or getUriForFile throws
                    // IllegalArgumentException.
                    path = FileProvider.getUriForFile(VideosActivity.this, getApplicationContext().getPackageName() + ".com.talridex.videotomp3.provider", videosList[i]);
                } else {
                    path = Uri.fromFile(videosList[i]);
                }
                if(path==null){
                    Toast.makeText(VideosActivity.this, getString(R.string.cant_open_file_label), Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, path);
                    // Audio files are opened as audio, the others as video/mp4.
                    String name = videosList[i].getName();
                    // A name without a dot uses the whole name as its extension, so such a file is
                    // sent as video/mp4 unless that name passes isAudio.
                    intent.setDataAndType(path, CommandsHandler.isAudio(name.substring(name.lastIndexOf(".") + 1)) ? "audio/*" : "video/mp4");
                    startActivity(intent);
                }
            }
        });
        // The first press with a loaded interstitial shows it and leaves the activity open behind
        // the ad; any later press finishes.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isAlreadyInterstitialShowed) {
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                        isAlreadyInterstitialShowed=true;
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }
            }
        });
        open_Folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android 7 the folder gets its file Uri; from 7 on a file Uri would throw
                // FileUriExposedException, and the FileProvider cannot name its own root folder.
                Uri selectedUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Uri.parse(folder.toString()) : Uri.fromFile(folder);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The wildcard type lets any app that handles ACTION_VIEW for this Uri appear in
                // the chooser.
                intent.setDataAndType(selectedUri, "*/*");
                startActivity(Intent.createChooser(intent, "Open Folder"));
            }
        });
        //Add Ads Support
        enableAdsLoading=SecFormater.verifyPackageAntiB("5roqvqgfkx0urrchhwvuvcgti0oqe", getBaseContext() );
        // enableAdsLoading, set just above by comparing a decoded constant with the package name,
        // later makes adsShowRoutine choose between the real ad ids and fixed ones.
        MobileAds.initialize(this, getResources().getString(R.string.ads_app_id));
        adsContainer=findViewById(R.id.adscontainer);

        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);

        // The banner is added without a unit id; adsShowRoutine sets the id, and an AdView needs
        // it before loadAd.
        adsContainer.addView(mAdView);

        mInterstitialAd = new InterstitialAd(this);

        // Runs last so the banner and interstitial objects already exist when adsShowRoutine uses
        // them.
        checkConsent();
    }

    /**
     * Follows the same rule as the Exit button: the first Back press with a loaded interstitial
     * shows it instead of leaving.
     */
    @Override
    public void onBackPressed() {

    if (!isAlreadyInterstitialShowed) {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            isAlreadyInterstitialShowed = true;

        }else {
            super.onBackPressed();
        }
    } else
        {
            super.onBackPressed();
        }

    }

    /**
     * Zero, for no consent, returns before any ad is set up, finishing first when the package
     * check failed. For 1, both requests carry the npa=1 extra, which asks AdMob for
     * non-personalized ads. Then, if the check passed, the banner gets its decoded id and the
     * interstitial gets its id from resources, and both load. Otherwise fixed ids are set, nothing
     * loads and the activity finishes.
     */
    private void adsShowRoutine(int consentNumber){
        /**
         *  Personalized Consent 2
         *  Non Personalized Consent 1
         */
        if(consentNumber==0) {
            if (!enableAdsLoading)
                finish();
            return;
        }else  if(consentNumber==1){
            Bundle extras=new Bundle();
            extras.putString("npa", "1");
            adRequest=new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
            interstitialAdRequest=new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();

        }
        if(consentNumber==2){
            adRequest=new AdRequest.Builder().build();
            interstitialAdRequest=new AdRequest.Builder().build();
        }

        if(enableAdsLoading){
            mAdView.setAdUnitId(SecFormater.getIdFromHash(mStartActivityBannerIddHash));
        }else {
            mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            finish();
        }
        if(enableAdsLoading)
            mAdView.loadAd(adRequest);
        if(enableAdsLoading){
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_app_interstitial));
        }else {
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        }
        if(enableAdsLoading)
            mInterstitialAd.loadAd(interstitialAdRequest);
        if(!enableAdsLoading)
            finish();
    }

    private void checkConsent() {
        // UNKNOWN and any other unlisted value fall to default, so no ad is set up and a failed
        // package check does not finish the activity.
        GDPRConsentState mConsentState = GDPR.getInstance().getConsentState();

        switch (mConsentState.getConsent()) {
            case NO_CONSENT:
                adsShowRoutine(0);
                break;
            case NON_PERSONAL_CONSENT_ONLY:
                adsShowRoutine(1);
                break;
            case PERSONAL_CONSENT:
                adsShowRoutine(2);
                break;
            case AUTOMATIC_PERSONAL_CONSENT:
                // For automatic consent, the enum's isPersonalConsent picks personalized (2) or
                // non-personalized (1) requests.
                if(mConsentState.getConsent().isPersonalConsent()) {
                    adsShowRoutine(2);
                    break;
                }
                adsShowRoutine(1);
                break;
            default:
                break;
        }
    }
}
