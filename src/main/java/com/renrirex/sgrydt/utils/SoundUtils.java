package com.renrirex.sgrydt.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * description: 播放提示音（res/raw）
 */
public class SoundUtils {

    private SoundUtils() {
    }

    public static void playSound(Context context, int rawResId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, rawResId);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }
}
