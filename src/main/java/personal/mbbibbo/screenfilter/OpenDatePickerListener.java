/*
 * Opens a date picker preset to the stored birthdate, reloading Preferences first, and sends the
 * chosen date to the fragment's shared dateSetListener.
 */
package personal.mbbibbo.screenfilter;

import android.app.DatePickerDialog;
import android.view.View;

class OpenDatePickerListener implements View.OnClickListener{
    final FilterFragment fragment;
    OpenDatePickerListener(FilterFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        Preferences.load(fragment.activity);
        new DatePickerDialog(fragment.activity,fragment.dateSetListener ,
                Preferences.bioFilterYear,
                Preferences.bioFilterMonth,
                Preferences.bioFilterDay).show();
    }
}
