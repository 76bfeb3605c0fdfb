/*
 * Keeps the grid of cycle values that LegendView draws: setBirthdate fills one row per period for
 * the 31 days from 15 before today to 15 after, marks the birthdate as set and asks the view to
 * redraw. Until then the grid holds zeros and hasBirthdate() is false.
 */
package personal.mbbibbo.screenfilter.biorhythm;

import java.util.Date;

/**
 * Holds the birthdate shown by a LegendView and the three cycles around today computed from it
 * with BiorhythmHelper's formula: physical (23 days), emotional (28) and intellectual (33).
 */
public class Controller {

    static final int[] PERIODS = {23, 28, 33};
    /** Days drawn before and after today. */
    static final int DAYS_AROUND = 15;

    private final LegendView view;
    /**
     * Sized 3 × 31 from the constants above; a new float array starts filled with zeros.
     */
    private final float[][] values = new float[PERIODS.length][2 * DAYS_AROUND + 1];
    private boolean hasBirthdate = false;

    Controller(LegendView view) {
        this.view = view;
    }

    public void setBirthdate(Date birthdate) {
        long t = BiorhythmHelper.daysSince(birthdate.getTime());
        for (int c = 0; c < PERIODS.length; c++) {
            for (int d = -DAYS_AROUND; d <= DAYS_AROUND; d++) {
                // Adding DAYS_AROUND turns the offsets -15..15 into indexes 0..30, so today sits
                // at column 15.
                values[c][d + DAYS_AROUND] = (float) BiorhythmHelper.cycle(t + d, PERIODS[c]);
            }
        }
        hasBirthdate = true;
        // The controller redraws its own view, so callers only need to pass in the date.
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
