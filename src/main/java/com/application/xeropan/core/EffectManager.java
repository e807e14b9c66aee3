/*
 * Plays short sound effects with MediaPlayer: either a named effect looked up among the raw
 * resources by its enum name, or a resource id passed in by the caller. Each player starts at once
 * and releases itself in its completion listener, so a caller only needs the returned player to
 * stop or loop a sound.
 */
package com.application.xeropan.core;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Locale;

public class EffectManager {

  public static void playEffect(Context context, EffectType type){
    if (type != null){
      // The resource name is the enum constant in lower case, so SPEND_COIN becomes
      // raw/spend_coin. getIdentifier yields 0 when no such resource exists, and then nothing
      // plays.
      int resID = context.getResources().getIdentifier("raw/" + type.toString().toLowerCase(Locale.ROOT), null, context.getPackageName());
      if (resID != 0){
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, resID);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            mediaPlayer.release();
          }
        });
        mediaPlayer.start();
      }
    }
  }

  public static MediaPlayer playResource(Context context, int resource){
    return playResource(context, resource, false);
  }

  /**
   * Returns the started player so the caller can stop it, for example a looping sound. Returns
   * null when resource is 0 or context is null.
   */
  public static MediaPlayer playResource(Context context, int resource, boolean shouldLoop){
    if (resource != 0 && context != null){
      final MediaPlayer mediaPlayer = MediaPlayer.create(context, resource);
      mediaPlayer.setLooping(shouldLoop);
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          mediaPlayer.release();
        }
      });
      mediaPlayer.start();
      return mediaPlayer;
    }
    return null;
  }

  public enum EffectType {
    SPEND_COIN,
    SUCCESS_TEST,
    FAIL_TEST,
    CLICK
  }
}
