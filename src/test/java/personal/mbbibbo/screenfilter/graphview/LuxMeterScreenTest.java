/*
 * Feeds 60 light-sensor readings to the lux meter screen and checks the lux text and the graph. A
 * light sensor is added to the shadow SensorManager before the screen opens, and readings 1.7, 2.7
 * up to 60.7 are then sent to every registered listener. The asserts read GraphView's series
 * values and viewportStart directly to check that only the newest 50 points stay and the window
 * follows them.
 */
package personal.mbbibbo.screenfilter.graphview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import personal.mbbibbo.screenfilter.DrawerScreens;
import personal.mbbibbo.screenfilter.R;

/** The lux meter screen (in this package to read the graph's points). */
@RunWith(RobolectricTestRunner.class)
public class LuxMeterScreenTest {

    @Test
    public void lightReadingsShowAsLuxAndTheGraphKeepsTheLast50() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // Added before the screen opens so that its sensor lookup at start finds a light sensor.
        shadowSensorManager.addSensor(light);
        Activity activity = DrawerScreens.open(R.string.drawer_luxmeter);

        for (int i = 1; i <= 60; i++) {
            // Reading i is i + 0.7 lux, so the sixtieth is 60.7.
            shadowSensorManager.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {i + 0.7f}).build());
        }

        // 60.7 is expected as 60 lx, so the text drops the fraction instead of rounding.
        assertEquals("60 lx", ((TextView) activity.findViewById(R.id.luxmeter_data)).getText().toString());
        GraphView graph = (GraphView) ((LinearLayout) activity.findViewById(R.id.llLuxGraph)).getChildAt(0);
        GraphView.GraphViewData[] points = graph.series.get(0).values;
        // The seed point plus 60 readings make 61 points; keeping 50 drops the 11 oldest.
        assertEquals(50, points.length);
        // the seed point (1, 0) and the first 10 readings are gone; the newest is reading 60 at x 61
        assertEquals(12.0, points[0].valueX, 0);
        assertEquals(11.0, points[0].valueY, 0);
        assertEquals(61.0, points[49].valueX, 0);
        assertEquals(60.0, points[49].valueY, 0);
        // the 8-wide window follows the newest point
        assertEquals(53.0, graph.viewportStart, 0);
    }
}
