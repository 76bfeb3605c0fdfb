/*
 * Opens the screen-info screen through the host's drawer on a display fixed by the test's
 * qualifiers, then checks each value the screen shows against that display.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screen-info screen, opened from the host's drawer on a known display. */
@RunWith(RobolectricTestRunner.class)
public class ScreenInfoFragmentTest {

    /**
     * Set by the test, so shown reads views from the screen it opened.
     */
    private MainServiceActivity host;

    /**
     * Reads a view's text; a ClassCastException follows if the id is not a TextView.
     */
    private String shown(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-port-xhdpi-finger")
    public void showsTheValuesOfAnXhdpiPortraitPhone() {
        // At 360dp by 640dp with xhdpi, density is 2.0 and dpi is 320, so the pixels are 360 × 2.0
        // = 720 by 640 × 2.0 = 1280, and the smallest width is the shorter side, 360dp.
        host = SettingsFragmentTest.openFromDrawer(R.string.drawer_screeninfo);

        // Model and release are compared to Build as Robolectric sets it, not to fixed text.
        assertEquals(Build.MODEL, shown(R.id.screeninfo_device_name));
        assertEquals(Build.VERSION.RELEASE, shown(R.id.screeninfo_os_version));
        assertEquals("normal", shown(R.id.screeninfo_screen_class));
        assertEquals("xhdpi", shown(R.id.screeninfo_density_class));
        assertEquals("720", shown(R.id.screeninfo_total_width_pixels));
        assertEquals("1280", shown(R.id.screeninfo_total_height_pixels));
        assertEquals("360", shown(R.id.screeninfo_width_dp));
        assertEquals("640", shown(R.id.screeninfo_height_dp));
        assertEquals("360", shown(R.id.screeninfo_smallest_dp));
        assertEquals("320", shown(R.id.screeninfo_screen_dpi));
        assertEquals("2.0", shown(R.id.screeninfo_logical_density));
        assertEquals("Portrait", shown(R.id.screeninfo_current_orientation));
        assertEquals("Finger", shown(R.id.screeninfo_touchscreen));
    }
}
