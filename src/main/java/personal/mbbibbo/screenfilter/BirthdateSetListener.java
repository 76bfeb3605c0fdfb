/*
 * Handles the birthdate chosen in the date picker. It stores the date in Preferences and copies it
 * into the fragment's birth fields. It then builds a Date at noon of that day for the biorhythm
 * controller and reapplies the biorhythm filter.
 */
package personal.mbbibbo.screenfilter;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

class BirthdateSetListener implements DatePickerDialog.OnDateSetListener{
    final FilterFragment fragment;
    BirthdateSetListener(FilterFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Preferences.load(fragment.activity);
        // Picking a date also ends the first-time state, so the tooltip bounce in
        // FilterFragment.onClick no longer plays.
        Preferences.bioFilterIsFirst=false;
        Preferences.bioFilterYear=year;
        Preferences.bioFilterMonth=monthOfYear;
        Preferences.bioFilterDay=dayOfMonth;
        Preferences.save(fragment.activity);
        fragment.birthYear=year;
        fragment.birthMonth=monthOfYear;
        fragment.birthDay=dayOfMonth;

        // getInstance starts at the current moment, so every time field is set below; the
        // resulting Date then depends only on the picked day.
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.YEAR,fragment.birthYear);
        cal.set(Calendar.MONTH,fragment.birthMonth);
        cal.set(Calendar.DAY_OF_MONTH,fragment.birthDay);
        cal.set(Calendar.HOUR_OF_DAY,12);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        Date myDate = cal.getTime();

        fragment.biorhythmController.setBirthdate(myDate);
        fragment.applyBiorhythmFilter();

    }
}
