/*
 * Java side of the native "convertcore" library, which is loaded once when the class initializes.
 * A single shared instance holds progress counters and hands an ffmpeg-style argument list to the
 * native run method.
 */
package com.talridex.videotomp3;

public final class LibNativeHandler {
    static {
        System.loadLibrary("convertcore");
    }
    // for tracking progress
    public int progress_hours=0;
    public int progress_mins=0;
    public int progress_secs=0;
    public int current_video_hours=0;
    public int current_video_mins=0; 
    public int current_video_secs=0;  
    
    public int shouldContinueOtherFiles=1;
    
    
    private LibNativeHandler() {
    };
 
    private static LibNativeHandler _instance = null;
 
    /**
     * Created lazily on first call; every caller then shares the same counters.
     */
    public static LibNativeHandler getInstance() {
        if (_instance == null)
            _instance = new LibNativeHandler();
        return _instance;
    }
    
    /**
     * Prepends "ffmpeg" as argument zero, so {"-i","a.mp4"} becomes {"ffmpeg","-i","a.mp4"},
     * resets the six counters to zero and returns run's result.
     */
    public boolean process(String[] argv) {
        String[] argz = new String[argv.length + 1];
        System.arraycopy(argv, 0, argz, 1, argv.length);
        argz[0] = "ffmpeg";
        //reset the progress counters
        progress_hours=0;
        progress_mins=0;
        progress_secs=0;
        current_video_hours=0;
        current_video_mins=0; 
        current_video_secs=0;
        return run(argz);
    }
    
    private native boolean run(String[] argv);
    public native int getProgress();
    public native int updateVideoLangth();
    public native int stopConversionThread();
}
