/*
 * Feeds a ListView from a list of NavDrawerItem. getView inflates a row only when the ListView has
 * no recycled row to offer, then fills its icon and title from the item at that position.
 */
package com.lorvivio.droidgeyser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Rows of the navigation drawer list, each an icon and a title (layout drawer_list_item).
 */
public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the layout's own LayoutParams and
            // leaves adding the row to the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.drawer_item_icon);
        TextView title = convertView.findViewById(R.id.drawer_item_title);
        // Both views are set on every call, so a recycled row never keeps the previous item's icon
        // or title.
        icon.setImageResource(navDrawerItems.get(position).getIcon());
        title.setText(navDrawerItems.get(position).getTitle());
        return convertView;
    }
}
