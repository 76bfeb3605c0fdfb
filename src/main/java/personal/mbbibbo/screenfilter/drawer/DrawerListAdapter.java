/*
 * Adapts a list of NavDrawerItem objects to drawer rows. getCount and getItem read the list
 * directly, and the item id is the position. getView fills an icon, a title and an optional
 * counter for each row.
 */
package personal.mbbibbo.screenfilter.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import personal.mbbibbo.screenfilter.R;

public class DrawerListAdapter extends BaseAdapter {


    private Context context;
    /**
     * getView casts each element to NavDrawerItem, so every entry must be one or a
     * ClassCastException follows.
     */
    private ArrayList items;

    //Constructor
    public DrawerListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only a null convertView is inflated, and it is
        // inflated with no parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drawer_list_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView counter = (TextView) convertView.findViewById(R.id.counter);

        icon.setImageResource(((NavDrawerItem) items.get(position)).getIcon());
        title.setText(((NavDrawerItem) items.get(position)).getTitle());

        // Both branches set the visibility, so a recycled row never keeps an earlier item's
        // counter state.
        if (((NavDrawerItem) items.get(position)).isCounterVisible()) {
            counter.setText(((NavDrawerItem) items.get(position)).getCount());
            counter.setVisibility(View.VISIBLE);
        } else {
            // hide the counter view
            counter.setVisibility(View.GONE);
        }

        return convertView;
    }



}
