package top.talvenia.guide.util;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaUtil {

    /**
     * Plays a raw sound once; the player is released when it ends.
     */
    public static void playMusic(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
