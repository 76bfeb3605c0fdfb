/*
 * Shows the screen-usage timeline in an expandable list on a themed card, with an ad view and an
 * empty-state layout. onCreateView binds the views, and onActivityCreated attaches a
 * TimelineAdapter and loads the ad. onResume redraws the list, expands its first group, updates
 * the empty view and applies the colour theme from Preferences. The empty view is visible exactly
 * when the adapter has no groups; otherwise it is INVISIBLE and still keeps its space in the
 * layout.
 */
package personal.mbbibbo.screenfilter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import personal.mbbibbo.screenfilter.timeline.TimelineAdapter;
import personal.mbbibbo.screenfilter.robototextview.RobotoTextView;

public class TimelineFragment extends Fragment {
    protected FragmentActivity activity;
    private ExpandableListView timelineList = null;
    private TimelineAdapter adapter = null;
    private CardView timelineCard = null;
    private RobotoTextView screenUsageTitle = null;
    private AdView adView = null;
    private LinearLayout emptyView = null;

    // The arguments are not used; the stored sunset and sunrise times are read again
    private Boolean isNightTime(long todaySunset, long todaySunrise) {
        // Same rule as in SunriseSunsetFragment: it is night when the time of day is at or after
        // the stored sunset time or at or before the stored sunrise time, and dates are ignored.
        DateTime now = new DateTime(Calendar.getInstance());
        DateTime sunset = new DateTime(Preferences.timeSunsetTurnOn);
        DateTime sunrise = new DateTime(Preferences.timeSunriseTurnOff);
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        formatter.print(sunset);
        formatter.print(sunrise);
        formatter.print(now);
        return now.getMillisOfDay() >= sunset.getMillisOfDay() || now.getMillisOfDay() <= sunrise.getMillisOfDay();
    }

    /**
     * Index 1 is light, 2 is dark, and 3 is decided by isNightTime at the moment of the call;
     * other indexes change nothing. The dark case leaves the list background as it currently is,
     * so it only recolours the card and title.
     */
    private void applyTheme() {
        Preferences.load(activity);
        switch(Preferences.colorThemeIndex) {
            case 3://automatic
                Preferences.load(activity);
                long todaySunrise = Preferences.timeSunriseTurnOff;
                long todaySunset = Preferences.timeSunsetTurnOn;
                boolean night = isNightTime(todaySunset, todaySunrise);
                if (night) {
                    timelineCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                    screenUsageTitle.setTextColor(getResources().getColor(R.color.white));
                    timelineList.setBackgroundColor(getResources().getColor(R.color.semi_black));
                } else {
                    //day
                    timelineCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                    screenUsageTitle.setTextColor(getResources().getColor(R.color.black));
                    timelineList.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
            case 1://light
                timelineCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                screenUsageTitle.setTextColor(getResources().getColor(R.color.black));
                timelineList.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 2://dark
                timelineCard.setCardBackgroundColor(getResources().getColor(R.color.semi_black));
                screenUsageTitle.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    private void bindViews(View root) {
        timelineCard = (CardView) root.findViewById(R.id.timeline_cardview);
        screenUsageTitle = (RobotoTextView) root.findViewById(R.id.timeline_screen_usage_title);
        adView = (AdView) root.findViewById(R.id.adView_timeline);
        timelineList = (ExpandableListView) root.findViewById(R.id.timeline);
        emptyView = (LinearLayout) root.findViewById(R.id.ll_timeline_empty);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives this fragment and is attached here, after onCreateView has bound
        // the list.
        adapter = new TimelineAdapter(this);
        timelineList.setAdapter(adapter);
        // A null indicator hides the list's default expand arrow.
        timelineList.setGroupIndicator(null);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //empty view
        if (adapter.getGroupCount() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with ClassCastException unless the host is a FragmentActivity; applyTheme loads
        // Preferences through this reference.
        this.activity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        View fragment = inflater.inflate(R.layout.fragment_timeline, container, false);
        bindViews(fragment);

        return fragment;
    }

    @Override
    public void onDestroy() {
        // The null check lets whichever of onDestroyView and onDestroy runs first destroy the ad
        // view; the other skips it.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The ad view is paused before the superclass call, and onResume resumes it before the
        // list is refreshed.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        screenUsageTitle.setSelected(true);
        // Redraws the list from the adapter's current data each time the screen returns; the first
        // group is expanded only when the adapter is not empty.
        adapter.notifyDataSetChanged();
        if (!adapter.isEmpty()) {
            timelineList.expandGroup(0);
        }

        //empty view
        if (adapter.getGroupCount() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.INVISIBLE);

        // Reloads Preferences, so a theme changed elsewhere shows whenever the screen returns.
        applyTheme();
        super.onResume();
    }
}
