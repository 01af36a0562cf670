/*
 * Plain rule checks: which extensions count as audio or video in any letter case, the exact ffmpeg
 * arguments for an MP3, and the seconds total that progress is measured in.
 */
package com.talridex.videotomp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fileTypesAreKnownByExtensionInAnyCase() {
        assertTrue(CommandsHandler.isAudio("MP3") && CommandsHandler.isAudio("flac"));
        assertTrue(CommandsHandler.isVideo("Mp4") && CommandsHandler.isVideo("3gp"));
        // mp4 counts only as video and mp3 only as audio; an unknown extension is neither.
        assertFalse(CommandsHandler.isAudio("mp4") || CommandsHandler.isVideo("mp3") || CommandsHandler.isVideo("txt"));
    }

    @Test
    public void mp3CommandReencodesTheAudioAtTheChosenBitrate() {
        HashMap<String, String> options = new HashMap<>();
        options.put(ConvertActivity.OPTION_TYPE_AUDIO_BITRATE, "64K");
        // -y overwrites the output, -vn drops any video stream, and libshine encodes MP3 at the
        // bitrate taken from the options map.
        assertArrayEquals(new String[]{"-y", "-i", "in.mkv", "-vn", "-c:a", "libshine", "-b:a", "64K", "out.mp3"},
                CommandsHandler.convertToMP3("in.mkv", "out.mp3", options));
    }

    @Test
    public void progressTimesCountInSeconds() {
        // 1 h, 2 min, 3 s: 3600 + 120 + 3 = 3723.
        assertEquals(3723, new ConversionWorkService().convertToSeconds(1, 2, 3));
    }
}
