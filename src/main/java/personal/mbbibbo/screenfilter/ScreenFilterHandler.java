package personal.mbbibbo.screenfilter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the eye-break timer. Message 1 fires the break and schedules the next one. Any other
 * message stops the timer.
 */
class ScreenFilterHandler extends Handler
{

  final ScreenFilterService service;

  ScreenFilterHandler(ScreenFilterService service)
  {
    this.service = service;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    if (paramMessage.what == 1)
    {

      // Clears pending messages first so a repeat delivery cannot stack a second timer.
      service.eyeTimerHandler.removeCallbacksAndMessages(null);


      Preferences.load(service.getApplicationContext());
      Intent localIntent;
      // Activity flags: NEW_TASK | SINGLE_TOP | CLEAR_TOP
      switch (Preferences.methodScreenEffectIndex)
      {
        default:
          break;
        case 0:
          // Method 0 only shows a screen: training when a duration is chosen, otherwise the short
          // relax screen.
          if (Preferences.timeScreenEffectIndex > 0)
          {
            localIntent = new Intent(service.getApplicationContext(), EyeTrainingActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            localIntent.setFlags(872415232);
            service.startActivity(localIntent);
          }
          else
          {
            localIntent = new Intent(service.getApplicationContext(), EyeRelaxDummyActivity.class);
            localIntent.setFlags(872415232);
            service.startActivity(localIntent);
          }

          break;
        // Method 1 plays the sound and shows training only when a duration is chosen. Without one,
        // only the sound plays.
        case 1:
          // Plays the default notification sound
          MediaPlayer localMediaPlayer = MediaPlayer.create(service.getApplicationContext(),
                  RingtoneManager.getDefaultUri(2));
          // create() returns null when the sound cannot be prepared, and then nothing plays.
          if (localMediaPlayer != null)
          {
            localMediaPlayer.setOnCompletionListener(new ReleasePlayerListener());
            localMediaPlayer.start();
          }
          if (Preferences.timeScreenEffectIndex > 0)
          {
            localIntent = new Intent(service.getApplicationContext(), EyeTrainingActivity.class);
            localIntent.setFlags(872415232);
            service.startActivity(localIntent);
          }
          break;
        // Method 2 plays the sound and always shows one of the two screens. Any other method shows
        // nothing, but the timer still reschedules.
        case 2:
          MediaPlayer localMediaPlayer2 = MediaPlayer.create(service.getApplicationContext(),
                  RingtoneManager.getDefaultUri(2));
          if (localMediaPlayer2 != null)
          {
            localMediaPlayer2.setOnCompletionListener(new ReleasePlayerListener());
            localMediaPlayer2.start();
          }
          if (Preferences.timeScreenEffectIndex > 0)
          {
            localIntent = new Intent(service.getApplicationContext(), EyeTrainingActivity.class);
            localIntent.setFlags(872415232);
            service.startActivity(localIntent);
          }
          else
          {
            localIntent = new Intent(service.getApplicationContext(), EyeRelaxDummyActivity.class);
            localIntent.setFlags(872415232);
            service.startActivity(localIntent);
          }

          break;

      }

      if (Preferences.eyeTurnOn)
      {
        // The array entries are minutes as strings. A non-numeric entry throws
        // NumberFormatException here.
        String[] arrayOfString = service.getResources().getStringArray(R.array.timeData);

        // The default of 2 hours is used when the alarm index is outside 0..4.
        long l1 = 7200000L;
        switch (Preferences.timeAlarmIndex)
        {
          default:
            break;
          case 0:
            // For example, an entry of "30" gives 1000 * 30 * 60 = 1,800,000 ms.
            l1 = 1000L * Long.valueOf(arrayOfString[0]).longValue() * 60L;

            break;
          case 1:
            l1 = 1000L * Long.valueOf(arrayOfString[1]).longValue() * 60L;

            break;
          case 2:
            l1 = 1000L * Long.valueOf(arrayOfString[2]).longValue() * 60L;

            break;
          case 3:
            l1 = 1000L * Long.valueOf(arrayOfString[3]).longValue() * 60L;

            break;
          case 4:
            l1 = 1000L * Long.valueOf(arrayOfString[4]).longValue() * 60L;

            break;

        }

        // The timer re-arms itself only while eye mode is on. Turning eye mode off ends the chain
        // after this run.
        service.eyeTimerHandler.sendEmptyMessageDelayed(1, l1);
      }

    }
    else
    {
      service.eyeTimerHandler.removeCallbacksAndMessages(null);
    }
  }
}
