/*
 * Shows stored usage rows as an expandable list. Each UsageDatabase row, newest first, is a group
 * whose header gives its date and total count, and each group has five children, one per bucket
 * column. The adapter opens its own connection in the constructor. It runs a fresh query for every
 * group or child view and moves that cursor to the group position. Group and child objects are
 * null, and ids are positions.
 */
package personal.mbbibbo.screenfilter.timeline;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import personal.mbbibbo.screenfilter.Preferences;
import personal.mbbibbo.screenfilter.R;
import personal.mbbibbo.screenfilter.TimelineFragment;

public class TimelineAdapter extends BaseExpandableListAdapter {

    /**
     * Set in the constructor; the null checks in the count methods report an empty list if it is
     * absent.
     */
    private UsageDatabase db = null;
    private Context context;


    public TimelineAdapter(TimelineFragment timelineFragment) {
        // The fragment must be attached, since getActivity supplies the context used for
        // inflation, resources and the database.
        context = timelineFragment.getActivity();
        // The adapter's own connection, apart from the service's.
        db = new UsageDatabase(context);
        // open must run before queryAll or countRows, which both use the connection it creates.
        db.open();
        Preferences.load(context);
    }




    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is read from the database in getChildView, so no child object is kept.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_timeline_item, parent, false);
        }

        TextView timeline_item_date_txt = (TextView) convertView.findViewById(R.id.timeline_item_date_txt);
        ImageView timeline_item_status_img = (ImageView) convertView.findViewById(R.id.timeline_item_status_img);
        TextView timeline_item_amount_txt = (TextView) convertView.findViewById(R.id.timeline_item_amount_txt);

        // queryAll orders rows by _id DESC, so group 0 is the newest row. groupPosition must be
        // below the row count, or the getInt reads below fail on an unpositioned cursor.
        Cursor tc = db.queryAll();
        tc.moveToPosition(groupPosition);
        // childPosition picks the bucket by column index in queryAll's order. Child 0 reads column
        // 1 (MIN1LESS) and child 4 reads column 5 (MINOVER); for example, child 2 reads MIN30.
        switch (childPosition) {
            case 0: {
                timeline_item_date_txt.setText(context.getResources().getString(R.string.time_1));
                timeline_item_status_img.setImageResource(R.drawable.cups_img_perfect);
                timeline_item_amount_txt.setText(tc.getInt(1) + " " + context.getResources().getString(R.string.time_times));
                timeline_item_amount_txt.setTextColor(context.getResources().getColor(R.color.timeline_item_color_1));
            }
            break;
            case 1: {
                timeline_item_date_txt.setText(context.getResources().getString(R.string.time_2));
                timeline_item_status_img.setImageResource(R.drawable.cups_img_excellent);
                timeline_item_amount_txt.setText(tc.getInt(2) + " " + context.getResources().getString(R.string.time_times));
                timeline_item_amount_txt.setTextColor(context.getResources().getColor(R.color.timeline_item_color_2));
            }
            break;
            case 2: {
                timeline_item_date_txt.setText(context.getResources().getString(R.string.time_3));
                timeline_item_status_img.setImageResource(R.drawable.cups_img_good);
                timeline_item_amount_txt.setText(tc.getInt(3) + " " + context.getResources().getString(R.string.time_times));
                timeline_item_amount_txt.setTextColor(context.getResources().getColor(R.color.timeline_item_color_3));
            }
            break;
            case 3: {
                timeline_item_date_txt.setText(context.getResources().getString(R.string.time_4));
                timeline_item_status_img.setImageResource(R.drawable.cups_img_late);
                timeline_item_amount_txt.setText(tc.getInt(4) + " " + context.getResources().getString(R.string.time_times));
                timeline_item_amount_txt.setTextColor(context.getResources().getColor(R.color.timeline_item_color_4));
            }
            break;
            case 4: {
                timeline_item_date_txt.setText(context.getResources().getString(R.string.time_5));
                timeline_item_status_img.setImageResource(R.drawable.cups_img_latelate);
                timeline_item_amount_txt.setText(tc.getInt(5) + " " + context.getResources().getString(R.string.time_times));
                timeline_item_amount_txt.setTextColor(context.getResources().getColor(R.color.timeline_item_color_5));
            }
            break;
        }
        tc.close();
        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has five children once the table has at least one row. With an empty table
        // or no database there are none. The count query runs again on each call.
        return ((db != null) && (db.countRows() >= 1) ? 5 : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // One group per table row, counted with a new query on each call.
        return (db != null ? db.countRows() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_timeline_item_header, parent, false);
        }

        TextView date_txt = (TextView) convertView.findViewById(R.id.date_txt);
        TextView amount_of_water_txt = (TextView) convertView.findViewById(R.id.amount_of_water_txt);

        // The newest row shows the today string instead of its DATE value when that DATE is today,
        // formatted as ScreenFilterService.handleScreenOff writes it.
        if (groupPosition == 0) {
            date_txt.setText(context.getString(R.string.today));
            Cursor tc = db.queryAll();
            if (tc.moveToPosition(groupPosition)) {
                if (!tc.getString(0).equals(DateTimeFormat.forPattern("YYYY-MM-dd").print(new DateTime())))
                    date_txt.setText(tc.getString(0));
                // The five int reads are added before the string is appended, so bucket values 2,
                // 1, 0, 3, 0 show as "6 " followed by the times string.
                amount_of_water_txt.setText(
                        tc.getInt(1) + tc.getInt(2) + tc.getInt(3) + tc.getInt(4) + tc.getInt(5) + " " + context.getResources().getString(R.string.time_times));
            } else {
                // When no row is at this position the total is zero, and for group 0 the date
                // stays as the today string.
                amount_of_water_txt.setText("0 " + context.getResources().getString(R.string.time_times));
            }
            tc.close();
        } else {

            Cursor tc = db.queryAll();
            if (tc.moveToPosition(groupPosition)) {
                // Groups after the first always show the stored DATE text.
                date_txt.setText(tc.getString(0));
                amount_of_water_txt.setText(
                        tc.getInt(1) + tc.getInt(2) + tc.getInt(3) + tc.getInt(4) + tc.getInt(5) + " " + context.getResources().getString(R.string.time_times));
            } else {
                amount_of_water_txt.setText("0 " + context.getResources().getString(R.string.time_times));
            }
            tc.close();

        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, and these shift whenever a newer row is inserted at the top.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


}
