/*
 * Test helper that puts the app's host activity on a given drawer screen. A throwaway bind first
 * shows whether a ScreenFilterService binder is already registered; if not, the binder of a
 * freshly created service is registered. It then builds MainActivityMinimal through its lifecycle
 * and clicks the drawer row whose title matches the given string resource. The main looper is
 * drained after each step, because the bind callbacks and the screen changes are posted to it.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens a screen as a user does: starts the program's host activity, bound to a running filter service,
 * and taps the drawer entry.
 */
public final class DrawerScreens {

    private DrawerScreens() {
    }

    public static MainServiceActivity open(int drawerTitle) {
        // the host binds ScreenFilterService (its first screen uses the binder): unless the test
        // handed it a service already, hand it a running one's
        Application app = RuntimeEnvironment.getApplication();
        // One-element array so the anonymous connection can pass the binder back out.
        final IBinder[] handed = new IBinder[1];
        ServiceConnection probe = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                handed[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(new Intent(app, ScreenFilterService.class), probe, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so it runs here before handed is
        // read. The probe is unbound right after so it doesn't stay connected.
        shadowOf(Looper.getMainLooper()).idle();
        app.unbindService(probe);
        if (handed[0] == null) {
            ScreenFilterService service = Robolectric.buildService(ScreenFilterService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, ScreenFilterService.class), service.onBind(new Intent()));
        }
        // setup() takes the activity through create, start, resume and visible, so the drawer
        // exists when looked up below.
        MainServiceActivity host = Robolectric.buildActivity(MainActivityMinimal.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = (ListView) host.findViewById(R.id.drawer_list);
        ListAdapter entries = drawer.getAdapter();
        String title = host.getString(drawerTitle);
        for (int i = 0; i < entries.getCount(); i++) {
            // Each row is built from the adapter only to read its title text. Rows are matched on
            // the text shown, so the drawer's order doesn't matter.
            View row = entries.getView(i, null, drawer);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                // performItemClick calls the list's item click listener as a tap would. Idling
                // lets the screen change finish before the host is returned.
                drawer.performItemClick(row, i, entries.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return host;
            }
        }
        // fail always throws, so the return below is there only for the compiler.
        fail("no drawer entry " + title);
        return null;
    }
}
