package com.obteria.macyandlarry.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;

/**
 * Lengths of recorded or downloaded audio files.
 */
public class MediaUtil {

    /**
     * Length of the audio file in milliseconds; 0 when it has none or cannot be read (an empty recording, for
     * instance, when the microphone was refused).
     */
    public static int getVoiceDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return StringUtil.parseInt(duration, 0);
        } catch (Exception e) {
            LogUtil.e("getVoiceDuration: " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtil.e("getVoiceDuration release: " + e.getMessage());
            }
        }
    }

    /**
     * Milliseconds as whole seconds, rounded: 1499 gives "1", 1500 gives "2".
     */
    public static String calculateDuration(int ms) {
        return String.valueOf((ms + 500) / 1000);
    }
}
