/*
 * Drives the repeating eye-rest reminder for the service. Message 1 fires the reminder chosen by
 * the stored method index. While eyeTurnOn is stored as true, it then posts the next message 1
 * after the interval picked by timeAlarmIndex. Any other message cancels everything queued on the
 * service's eyeTimerHandler. Clearing the queue before rescheduling means handling a reminder
 * never stacks extra ones.
 */
package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;

class EyeTimerHandler extends Handler
{

  final ScreenFilterService service;

  EyeTimerHandler(ScreenFilterService service)
  {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg)
  {
    if (msg.what == 1)
    {

      // Drops anything still queued, such as a duplicate message 1, before the single reschedule
      // at the end.
      service.eyeTimerHandler.removeCallbacksAndMessages(null);


      Preferences.load(service.getApplicationContext());
      Intent intent;
      // Method 0 shows a screen, 1 plays a sound and shows the training screen only, and 2 does
      // both. Any other value shows nothing but still reschedules.
      switch (Preferences.methodScreenEffectIndex)
      {
        default:
          break;
        case 0:
          if (Preferences.timeScreenEffectIndex > 0)
          {
            intent = new Intent(service.getApplicationContext(), EyeTrainingActivity.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
          }
          else
          {
            intent = new Intent(service.getApplicationContext(), EyeRelaxDummyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
          }

          break;
        case 1:
          // Plays the default notification sound
          MediaPlayer soundPlayer = MediaPlayer.create(service.getApplicationContext(),
                  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
          // create returns null when the player cannot be prepared; the sound is then skipped but
          // the screen step still runs.
          if (soundPlayer != null)
          {
            // Releases the player once playback finishes.
            soundPlayer.setOnCompletionListener(new ReleasePlayerListener());
            soundPlayer.start();
          }
          // With timeScreenEffectIndex 0, method 1 shows no screen at all.
          if (Preferences.timeScreenEffectIndex > 0)
          {
            intent = new Intent(service.getApplicationContext(), EyeTrainingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
          }
          break;
        case 2:
          MediaPlayer alertPlayer = MediaPlayer.create(service.getApplicationContext(),
                  RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
          if (alertPlayer != null)
          {
            alertPlayer.setOnCompletionListener(new ReleasePlayerListener());
            alertPlayer.start();
          }
          if (Preferences.timeScreenEffectIndex > 0)
          {
            intent = new Intent(service.getApplicationContext(), EyeTrainingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
          }
          else
          {
            intent = new Intent(service.getApplicationContext(), EyeRelaxDummyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            service.startActivity(intent);
          }

          break;

      }

      if (Preferences.eyeTurnOn)
      {
        // Each entry is parsed as a count of minutes, and a non-numeric entry throws
        // NumberFormatException. An entry of "30" gives 1000 × 30 × 60 = 1,800,000 ms.
        String[] intervalMinutes = service.getResources().getStringArray(R.array.timeData);

        // Fallback of 7,200,000 ms, which is two hours, used when timeAlarmIndex is outside 0–4.
        long delayMs = 7200000L;
        switch (Preferences.timeAlarmIndex)
        {
          default:
            break;
          case 0:
            delayMs = 1000L * Long.parseLong(intervalMinutes[0]) * 60L;

            break;
          case 1:
            delayMs = 1000L * Long.parseLong(intervalMinutes[1]) * 60L;

            break;
          case 2:
            delayMs = 1000L * Long.parseLong(intervalMinutes[2]) * 60L;

            break;
          case 3:
            delayMs = 1000L * Long.parseLong(intervalMinutes[3]) * 60L;

            break;
          case 4:
            delayMs = 1000L * Long.parseLong(intervalMinutes[4]) * 60L;

            break;

        }

        // Posted to the same handler, so the next reminder comes back through this method.
        service.eyeTimerHandler.sendEmptyMessageDelayed(1, delayMs);
      }

    }
    else
    {
      // Any message other than 1 acts as a stop.
      service.eyeTimerHandler.removeCallbacksAndMessages(null);
    }
  }
}
