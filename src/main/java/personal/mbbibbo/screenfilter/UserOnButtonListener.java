/*
 * Listener that both opens a TimePickerDialog and receives its result: the click seeds the dialog
 * with the stored on time, and onTimeSet writes the picked time back, relabels the time buttons
 * and broadcasts a USER_TIMER_ON intent carrying MODE 10.
 */
package personal.mbbibbo.screenfilter;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

/**
 * The user timer's "on" time button: picks the time, stores it, relabels the button, and has the
 * service re-arm the user-on alarm (MODE 10).
 */
class UserOnButtonListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    final MainFragment fragment;

    UserOnButtonListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Preferences are loaded first, so the dialog opens at the on time currently stored rather
        // than a value left in the static fields.
        Preferences.load(fragment.activity);
        // Passing this as the callback sends the chosen time to onTimeSet below; the 24-hour flag
        // follows the device setting.
        new TimePickerDialog(fragment.activity, this, Preferences.userTimerOnTimeHour,
                Preferences.userTimerOnTimeMin, DateFormat.is24HourFormat(fragment.activity)).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Preferences are reloaded before the write, so the save keeps every other stored value as
        // it is now stored.
        Preferences.load(fragment.activity);
        Preferences.userTimerOnTimeHour = hourOfDay;
        Preferences.userTimerOnTimeMin = minute;
        Preferences.save(fragment.activity);
        fragment.refreshTimeButtons();

        // The broadcast follows the save, so the new on time is already stored when it goes out.
        Intent intent = new Intent("personal.mbbibbo.screenfilter.USER_TIMER_ON");
        intent.putExtra("MODE", 10);
        fragment.activity.sendBroadcast(intent);
    }
}
