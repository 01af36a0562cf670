/*
 * Static helpers that build FFmpeg argument arrays for pulling audio out of a file, and that test
 * file extensions against fixed audio and video lists.
 */
package com.talridex.videotomp3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CommandsHandler {

    //Convert command for video to audio
    public static String[] convertToMP3(String fileUrl, String destinationFile,HashMap<String, String> conversionOptions) {
        // If the map has no bitrate entry, null goes into the argument array.
        String audioBitrate = conversionOptions.get(ConvertActivity.OPTION_TYPE_AUDIO_BITRATE);
        // "-y" overwrites an existing output, "-vn" drops video and "libshine" encodes MP3 at the
        // given bitrate.
        return new String[]{"-y", "-i", fileUrl, "-vn","-c:a","libshine","-b:a",audioBitrate, destinationFile};
    }
    public static String[] convertToMP3SPEED(String fileUrl, String destinationFile, HashMap<String, String> conversionOptions) {
        // Copies the audio stream without re-encoding.
        return new String[]{"-y", "-i", fileUrl, "-c:a","copy","-vn",destinationFile};


    }

    //check if its an audio file
    static boolean isAudio(String ext){
        List<String> audioList = new ArrayList<>();
        audioList.add("mp3");
        audioList.add("aac");
        audioList.add("ac3");
        audioList.add("aiff");
        audioList.add("ogg");
        audioList.add("wma");
        audioList.add("wav");
        audioList.add("amr");
        audioList.add("m4a");
        audioList.add("flac");
        // Matching lowercases first, so "MP3" is accepted; expects the extension without its dot.
        if (audioList.contains(ext.toLowerCase())) return true;
        else return false;
    }

    //check if an video file
    static boolean isVideo(String ext){
        List<String> videoList = new ArrayList<>();
        videoList.add("mp4");
        videoList.add("asf");
        videoList.add("divx");
        videoList.add("mkv");
        videoList.add("mov");
        videoList.add("mpg");
        videoList.add("avi");
        videoList.add("wmv");
        videoList.add("flv");
        videoList.add("3gp");

        if (videoList.contains(ext.toLowerCase())) return true;
        else return false;
    }

    //removes an item from a fixed default array (the passed array is not used) and returns a new one
    static String[] removeItem(String[] items,String item) {

        List<String> list  = new ArrayList<>();
        String[] defaultArray = {"google", "microsoft", "apple"};
        Collections.addAll(list, defaultArray);
        // Removes the first equal entry; an absent item leaves all three, while "apple" gives
        // {"google", "microsoft"}.
        list.remove(item);

        return list.toArray(new String[list.size()]);
    }

}
