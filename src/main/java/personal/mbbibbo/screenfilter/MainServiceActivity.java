package personal.mbbibbo.screenfilter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.joda.time.DateTime;

import java.util.ArrayList;

import personal.mbbibbo.screenfilter.drawer.DrawerListAdapter;
import personal.mbbibbo.screenfilter.drawer.NavDrawerItem;

/**
 * Base of the screens MainActivity routes to (MainActivityAndroid, MainActivityGoogle,
 * MainActivityMinimal, MainActivityAndroidCached, MainActivityGoogleCached). Each shows
 * activity_loading until its location status is stored; applyLocationStatus then starts and binds
 * ScreenFilterService and, once it is bound, shows the app's screens under a navigation drawer.
 * The screens reach the service through remoteService.
 */
public class MainServiceActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** A drawer entry: its title, its icon and the fragment it shows. */
    static final class Screen {
        final int title;
        final int icon;
        final Class<? extends Fragment> fragment;

        Screen(int title, int icon, Class<? extends Fragment> fragment) {
            this.title = title;
            this.icon = icon;
            this.fragment = fragment;
        }
    }

    /** The drawer's screens in order. Position 0, the default, is the main screen. */
    static final Screen[] SCREENS = {
            new Screen(R.string.drawer_main, R.drawable.ic_drawer_main, MainFragment.class),
            new Screen(R.string.drawer_eyerelax, R.drawable.ic_drawer_eyerelax, EyeRelaxFragment.class),
            new Screen(R.string.drawer_luxmeter, R.drawable.ic_drawer_luxmeter, LuxMeterFragment.class),
            new Screen(R.string.drawer_timeline, R.drawable.ic_drawer_timeline, TimelineFragment.class),
            new Screen(R.string.drawer_sunrisesunset, R.drawable.ic_drawer_sunrisesunset, SunriseSunsetFragment.class),
            new Screen(R.string.drawer_settings, R.drawable.ic_drawer_settings, SettingsFragment.class),
            new Screen(R.string.drawer_screeninfo, R.drawable.ic_drawer_screeninfo, ScreenInfoFragment.class),
            new Screen(R.string.drawer_filter, R.drawable.ic_drawer_filter, FilterFragment.class),
    };

    /** Index in SCREENS of the screen shown; kept across re-creation under the key below. */
    protected int fragmentPosition = 0;

    /** The service's binder, set once bound and null while not. */
    public IScreenFilterService remoteService = null;

    private boolean bound = false;
    private DrawerLayout drawerLayout = null;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            remoteService = IScreenFilterService.Stub.asInterface(binder);
            // The screens call the service as soon as they resume, so they come up once it is bound.
            if (drawerLayout == null) {
                showDrawer();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: the subclass shows activity_loading first, and
        // applyLocationStatus builds the screen for fragmentPosition, which the subclass reads back.
        super.onCreate(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key, spelling included, is the one the subclasses read in onCreate.
        outState.putInt("ScreenFilterFragementPosition", fragmentPosition);
    }

    /**
     * Called once the location status is stored. Starts and binds the service; once it is bound,
     * the drawer and the screen for fragmentPosition replace the loading screen. Runs on the main
     * thread whichever thread calls it; further calls change nothing.
     */
    void applyLocationStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The location timeout can fire after the user has left this screen.
                if (isFinishing()) {
                    return;
                }
                if (!bound) {
                    Intent serviceIntent = new Intent(MainServiceActivity.this, ScreenFilterService.class);
                    // Started as well as bound, so the filter outlives this screen.
                    startService(serviceIntent);
                    bound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
                }
            }
        });
    }

    private void showDrawer() {
        setContentView(R.layout.activity_main_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        ArrayList<NavDrawerItem> items = new ArrayList<NavDrawerItem>();
        for (Screen screen : SCREENS) {
            items.add(new NavDrawerItem(getString(screen.title), screen.icon));
        }
        drawerList.setAdapter(new DrawerListAdapter(this, items));
        drawerList.setOnItemClickListener(this);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.syncState();

        showScreen(fragmentPosition);
    }

    private void showScreen(int position) {
        Screen screen = SCREENS[position];
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, Fragment.instantiate(this, screen.fragment.getName()))
                .commitAllowingStateLoss();
        setTitle(screen.title);
        drawerList.setItemChecked(position, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragmentPosition = position;
        showScreen(position);
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button opens and closes the drawer.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unbinds from the service if bound. The service keeps running, so the filter stays on after
     * the screen is gone. Called from onBackPressed and again from onDestroy.
     */
    void cleanUp() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        remoteService = null;
    }

    /** The time of a location update as stored in Preferences: epoch milliseconds as text. */
    String currentUpdateTime() {
        return String.valueOf(new DateTime().getMillis());
    }
}
