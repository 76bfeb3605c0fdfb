/*
 * Checks the screen-usage timeline by producing usage records and then opening the timeline screen
 * from the drawer. One test makes a session through the running ScreenFilterService by
 * broadcasting screen on, moving the stored start 20 minutes back and broadcasting screen off;
 * another writes a row straight into UsageDatabase; the third opens the screen with nothing
 * stored. Rows are read from the ExpandableListView's children, where child 0 is the newest day's
 * header.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import personal.mbbibbo.screenfilter.timeline.UsageDatabase;

/** The screen-usage timeline, fed by the filter service's screen on/off records. */
@RunWith(RobolectricTestRunner.class)
public class TimelineScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void broadcast(String action) {
        // The main looper is idled after each broadcast so the receivers run before the next step.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTwentyMinuteSessionShowsUnder15To29InTodaysRow() {
        // The service has to be running for its receivers to get the screen broadcasts below.
        Robolectric.buildService(ScreenFilterService.class).create().startCommand(0, 1);
        broadcast(Intent.ACTION_SCREEN_ON);
        Preferences.load(app);
        // Moves the stored session start 20 minutes earlier and saves it, so the screen-off that
        // follows closes a session of about 20 minutes.
        Preferences.screenOn = new DateTime(Preferences.screenOn).minusMinutes(20).getMillis();
        Preferences.save(app);
        broadcast(Intent.ACTION_SCREEN_OFF);

        Activity activity = DrawerScreens.open(R.string.drawer_timeline);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.timeline);
        View header = list.getChildAt(0);
        assertEquals(app.getString(R.string.today), text(header, R.id.date_txt));
        // Counts are shown as a number followed by times, even for one.
        assertEquals("1 times", text(header, R.id.amount_of_water_txt));
        // today's group is open: its five bucket rows follow the header
        assertEquals(app.getString(R.string.time_3), text(list.getChildAt(3), R.id.timeline_item_date_txt));
        assertEquals("1 times", text(list.getChildAt(3), R.id.timeline_item_amount_txt));
        assertEquals("0 times", text(list.getChildAt(2), R.id.timeline_item_amount_txt));
        assertEquals("0 times", text(list.getChildAt(4), R.id.timeline_item_amount_txt));
    }

    @Test
    public void aNewestRowOfYesterdayShowsItsDateNotToday() {
        // Built in the text form the header is expected to show for a day other than today.
        String yesterday = DateTimeFormat.forPattern("YYYY-MM-dd").print(new DateTime().minusDays(1));
        UsageDatabase store = new UsageDatabase(app).open();
        // Only the existence of a row for yesterday matters to the asserts below.
        store.saveRecord(yesterday, 2, 0, 0, 1, 0, 0);
        store.close();

        Activity activity = DrawerScreens.open(R.string.drawer_timeline);
        View header = ((ExpandableListView) activity.findViewById(R.id.timeline)).getChildAt(0);
        assertEquals(yesterday, text(header, R.id.date_txt));
        // Once any row exists the empty view is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_timeline_empty).getVisibility());
    }

    @Test
    public void noRecordsShowTheEmptyView() {
        Activity activity = DrawerScreens.open(R.string.drawer_timeline);
        // With no stored rows the empty view is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_timeline_empty).getVisibility());
    }
}
