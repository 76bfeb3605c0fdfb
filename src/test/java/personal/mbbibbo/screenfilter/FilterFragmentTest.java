/*
 * Tests each way of choosing a filter colour: a basic colour from a list, a colour picked by
 * touch, and a colour worked out from a birth date. setUp builds a real ScreenFilterService,
 * registers its binder for binding so DrawerScreens uses it, and stores a known starting state.
 * Each test acts through the screen's views, then checks both the stored Preferences and the
 * background colour of the service's overlay.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.time.Duration;
import java.util.Calendar;

import personal.mbbibbo.screenfilter.colorpicker.ColorPickerView;

/** The filter colour screen, opened from the host's drawer with the real service bound behind it. */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {

    private Application app;
    private ScreenFilterService service;
    private MainServiceActivity host;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // as on a device, a spinner tells of a selection once laid out, not inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = RuntimeEnvironment.getApplication();
        // With this binder registered, DrawerScreens creates no service of its own, so service is
        // the one behind the host.
        service = Robolectric.buildService(ScreenFilterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenFilterService.class), service.onBind(new Intent()));
        Preferences.load(app);
        // Known start: filter on, colour theme 1, basic colour 0, no biorhythm or user colour, and
        // no animation or toast to wait for. It is saved so the host reads it on start.
        Preferences.turnOn = true;
        Preferences.colorThemeIndex = 1;
        Preferences.colorIndex = 0;
        Preferences.bioFilter = false;
        Preferences.userFilter = false;
        Preferences.showAnimationEffect = false;
        Preferences.showOnOffToast = false;
        Preferences.save(app);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void open() {
        host = DrawerScreens.open(R.string.drawer_filter);
        // The host must already hold its binder to the service before any test goes on.
        assertNotNull(host.remoteService);
    }

    private void click(int id) {
        host.findViewById(id).performClick();
        idle();
    }

    /** The overlay's colour without its alpha, which the opacity setting gives. */
    private int overlayRgb() {
        assertNotNull("no overlay", service.filterParentLayout);
        // Masking with 0xFFFFFF keeps red, green and blue and drops the alpha byte.
        return ((ColorDrawable) service.filterParentLayout.getChildAt(0).getBackground()).getColor() & 0xFFFFFF;
    }

    /** Today's biorhythm colour of someone born the given number of days ago. */
    private static int biorhythmRgb(int daysOld) {
        int rgb = 0;
        for (int period : new int[]{23, 28, 33}) {
            // Each period, in days, gives one channel. Its sine, mapped from -1..1 to 0..255, is
            // rounded and shifted in after the earlier channels, so 23 ends up in red, 28 in green
            // and 33 in blue. At 0 days every sine is 0, and (0 + 1) / 2 * 255 = 127.5 rounds to
            // 128, giving 0x808080.
            rgb = (rgb << 8) | (int) Math.round((Math.sin(2 * Math.PI * daysOld / period) + 1) / 2 * 255);
        }
        return rgb;
    }

    @Test
    public void savingABasicColourStoresItsIndexAndTheOverlayTakesIt() {
        open();
        ((Spinner) host.findViewById(R.id.filter_sp_color_selector)).setSelection(4);
        // Idling hands the selection to the spinner's listener before the save click.
        idle();
        click(R.id.filter_bt_basic_filter_save);

        Preferences.load(app);
        assertEquals(4, Preferences.colorIndex);
        assertFalse(Preferences.bioFilter);
        assertFalse(Preferences.userFilter);
        // colorData entries are red/green/blue strings, packed here the same way overlayRgb
        // returns the colour.
        String[] rgb = app.getResources().getStringArray(R.array.colorData)[4].split("/");
        assertEquals((Integer.parseInt(rgb[0]) << 16) | (Integer.parseInt(rgb[1]) << 8) | Integer.parseInt(rgb[2]),
                overlayRgb());
    }

    @Test
    public void savingAPickedColourStoresItAndTheOverlayTakesIt() {
        open();
        // Switches to the user-defined option so the picker is the one in use.
        click(R.id.filter_rb_user_defined);
        ColorPickerView picker = (ColorPickerView) host.findViewById(R.id.filter_color_picker_view);
        int before = picker.getColor();
        // a touch in the middle of the saturation/value square
        float x = picker.getWidth() / 3f;
        float y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, sent through dispatchTouchEvent as a
        // tap would arrive.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        int picked = picker.getColor();
        // The colour must change, or the save below would prove nothing.
        assertNotEquals(before, picked);
        click(R.id.filter_bt_user_defined_save);

        Preferences.load(app);
        assertTrue(Preferences.userFilter);
        assertFalse(Preferences.bioFilter);
        assertEquals(picked & 0xFFFFFF,
                (Preferences.userFilterR << 16) | (Preferences.userFilterG << 8) | Preferences.userFilterB);
        assertEquals(picked & 0xFFFFFF, overlayRgb());
    }

    @Test
    public void savingTheBiorhythmFilterStoresItAndTheOverlayTakesTodaysColour() {
        // A birth date 1000 days back is stored before opening, so the screen starts from it.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DAY_OF_MONTH, -1000);
        Preferences.bioFilterYear = birth.get(Calendar.YEAR);
        Preferences.bioFilterMonth = birth.get(Calendar.MONTH);
        Preferences.bioFilterDay = birth.get(Calendar.DAY_OF_MONTH);
        Preferences.save(app);
        open();

        // the first visit bounces the birth date button with the tooltip shown
        View tooltip = host.findViewById(R.id.tooltipBirthdate);
        assertEquals(View.INVISIBLE, tooltip.getVisibility());
        click(R.id.filter_rb_biorhythm);
        assertEquals(View.VISIBLE, tooltip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, tooltip.getVisibility());

        click(R.id.filter_bt_biorhythm_save);
        Preferences.load(app);
        assertTrue(Preferences.bioFilter);
        assertFalse(Preferences.userFilter);
        assertFalse(Preferences.bioFilterIsFirst);
        // The expected colour is recomputed here from the day count, apart from the app's own
        // formula.
        int expected = biorhythmRgb(1000);
        assertEquals(expected, (Preferences.bioFilterR << 16) | (Preferences.bioFilterG << 8) | Preferences.bioFilterB);
        assertEquals(expected, overlayRgb());
    }

    @Test
    public void aBirthDateFromThePickerIsStoredAndAppliedAtOnce() {
        open();
        click(R.id.filter_rb_biorhythm);
        click(R.id.filter_bt_biorhythm_birth);
        // The dialog opened by the birth date button is the newest DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DAY_OF_MONTH, -9000);
        dialog.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        // Confirming the date, with no separate save click, must already store it, turn the
        // biorhythm filter on and recolour the overlay.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Preferences.load(app);
        assertEquals(birth.get(Calendar.YEAR), Preferences.bioFilterYear);
        assertEquals(birth.get(Calendar.MONTH), Preferences.bioFilterMonth);
        assertEquals(birth.get(Calendar.DAY_OF_MONTH), Preferences.bioFilterDay);
        assertTrue(Preferences.bioFilter);
        int expected = biorhythmRgb(9000);
        assertEquals(expected, (Preferences.bioFilterR << 16) | (Preferences.bioFilterG << 8) | Preferences.bioFilterB);
        assertEquals(expected, overlayRgb());
    }
}
