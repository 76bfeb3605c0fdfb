/*
 * Calls release() on the player it is given once playback completes, after which that MediaPlayer
 * cannot be started again.
 */
package personal.mbbibbo.screenfilter;

import android.media.MediaPlayer;

/**
 * Releases a one-shot sound player once it has played, so its native resources are returned.
 */
class ReleasePlayerListener implements MediaPlayer.OnCompletionListener
{
  @Override
  public void onCompletion(MediaPlayer player)
  {
    player.release();
  }
}
