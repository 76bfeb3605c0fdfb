package personal.mbbibbo.screenfilter.biorhythm;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds the birthdate shown by a LegendView and the three cycles around today computed from it:
 * sin(2*pi*t/period) for the physical (23), emotional (28) and intellectual (33) days, t being the
 * whole days from the birth noon.
 */
public class Controller {

    static final int[] PERIODS = {23, 28, 33};
    /** Days drawn before and after today. */
    static final int DAYS_AROUND = 15;

    private final LegendView view;
    private final float[][] values = new float[PERIODS.length][2 * DAYS_AROUND + 1];
    private boolean hasBirthdate = false;

    Controller(LegendView view) {
        this.view = view;
    }

    public void setBirthdate(Date birthdate) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Both ends are at noon, so rounding absorbs a daylight-saving hour.
        long t = Math.round((today.getTimeInMillis() - birthdate.getTime()) / 86400000.0);
        for (int c = 0; c < PERIODS.length; c++) {
            for (int d = -DAYS_AROUND; d <= DAYS_AROUND; d++) {
                values[c][d + DAYS_AROUND] = (float) Math.sin(2 * Math.PI * (t + d) / PERIODS[c]);
            }
        }
        hasBirthdate = true;
        view.invalidate();
    }

    boolean hasBirthdate() {
        return hasBirthdate;
    }

    /** values[cycle][DAYS_AROUND + dayOffset], each in -1..1. */
    float[][] getValues() {
        return values;
    }
}
