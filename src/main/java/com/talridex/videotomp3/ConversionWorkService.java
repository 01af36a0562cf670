package com.talridex.videotomp3;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;

public class ConversionWorkService extends Service {
    private static final String TAG = ConvertActivity.class.getSimpleName();
    private final IBinder mBinder = new localBinder();
    volatile boolean isWorking = false;
    public String selectedFormat;
    public HashMap<String, String> selectedOptions;
    public String convertDirectoryLocation;
    public String fileToConvert;
    public String fileName;
    boolean mAllowRebind;
    String[] Command;
    ProgressServiceListiner mListener;
    Handler mainHandler;
    Thread worker;
    LibNativeHandler libManager = null;
    private int mProgressUpdateInterval = 50;
    private Handler mHandler;
    int currentFile = 0;
    int allFiles = 0;
    public class localBinder extends Binder {
        ConversionWorkService getService() {
            // Return this instance of the service so clients can call public methods
            return ConversionWorkService.this;
        }
        public void setListener(ProgressServiceListiner progressListiner) {
            mListener = progressListiner;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (libManager == null) {
            libManager = LibNativeHandler.getInstance();
        }
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setting this flag to 1 on each start lets the native side go on with further files after
        // an earlier stop.
        libManager.shouldContinueOtherFiles = 1;
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Options come only from the binding intent; an intent without extras leaves all
            // fields null, and Conversion would then fail.
            selectedOptions = (HashMap<String, String>) intent.getSerializableExtra(ConvertActivity.SELECTED_OPTIONS);
            selectedFormat = selectedOptions.get(ConvertActivity.OPTION_TYPE_FORMAT);
            convertDirectoryLocation = (String) intent.getExtras().get(ConvertActivity.CONVERT_DIRECTORY_LOCATION);
            fileToConvert = (String) intent.getSerializableExtra(ConvertActivity.FILE_TO_CONVERT);
            fileName = (String) intent.getSerializableExtra(ConvertActivity.FILE_NAME);
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

       // Returning true asks the system to call onRebind for later binds.
       return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {

        super.onRebind(intent);
    }

    //returns info if the service is working
    public boolean isWorking() {

        return isWorking;
    }

    //starts the periodic progress updates, with a new handler after stopWorkerThread cleared it
    public void startProgressUpdateTask() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mProgressUpdate.run();
    }

    //stops the periodic progress updates
    public void stopProgressUpdateTask() {
        if (mProgressUpdate != null && mHandler != null) {
            mHandler.removeCallbacks(mProgressUpdate);
        }
    }

    //stops progress updates, asks libManager to stop a running conversion and stops the service
    public void stopWorkerThread() {

        stopProgressUpdateTask();
        // worker is only set by startConversion, so calling this before a conversion has started
        // throws.
        if (worker.isAlive()) {
            libManager.stopConversionThread();

        }
        isWorking = false;
        // startProgressUpdateTask makes a new handler for a later conversion.
        mHandler = null;
        System.gc();

        stopSelf();
    }


    //runs the conversion, then notifies the listener
    final class WorkerThread implements Runnable {

        int serviceId;
        public void run() {
            Conversion();
            // Reports currentFile + 1 as the finished file number, whether or not the conversion
            // succeeded.
            mListener.finishedConversion(currentFile + 1);
        }

    }

    //starts the conversion on a worker thread and begins progress updates
    public void startConversion() {

        worker = new Thread(new WorkerThread());
        isWorking = true;
        worker.start();
        startProgressUpdateTask();
    }

    //Starts the conversion
    public void Conversion() {

        // Only "MP3" is handled; any other format runs nothing and leaves isWorking unchanged.
        switch (selectedFormat) {
            case "MP3":
               // The output name is the input name up to its last dot, or all of a name
               // without a dot, plus ".mp3".
               Command = CommandsHandler.convertToMP3(fileToConvert, convertDirectoryLocation + "/" + (fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName) + ".mp3", selectedOptions);
                libManager.process(Command);
                isWorking = false;
                break;
        }
    }


    //periodically reports conversion progress to the listener
    Runnable mProgressUpdate = new Runnable() {
        public void run() {

            try {

                libManager.updateVideoLangth();
                libManager.getProgress();

                double elapsedSeconds = convertToSeconds(libManager.progress_hours, libManager.progress_mins, libManager.progress_secs);
                double totalSeconds = convertToSeconds(libManager.current_video_hours, libManager.current_video_mins, libManager.current_video_secs);
                // Elapsed over total time as a percentage, rounded up: 0:00:30 of 0:01:00 gives
                // 50, 0:00:31 of 0:01:00 gives 52 (51.67 rounded up). A zero total length gives
                // Infinity or NaN before the cast.
                int percent = (int) Math.ceil((elapsedSeconds / totalSeconds) * 100.0);
                mListener.sendProgress(percent);
            } finally {
                // Rescheduling sits in finally so the loop keeps running even if reading progress
                // or the listener throws; only stopProgressUpdateTask ends it.
                mHandler.postDelayed(mProgressUpdate, mProgressUpdateInterval);
            }
        }
    };


   int convertToSeconds(int hours, int minutes, int seconds) {

        // Example: 1 h 2 min 3 s gives 3 + 120 + 3600 = 3723.
        seconds += minutes * 60;
        seconds += hours * 3600;

        return seconds;
    }
}
