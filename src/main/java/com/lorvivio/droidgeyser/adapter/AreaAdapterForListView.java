/*
 * Shows one row per area with its name and the count of devices stored in that area, and its
 * behaviour depends on whether the hosting context is home. On home, the row at
 * ConstantUtils.selectedAreaPosition is highlighted, and a tap records that position and area id
 * in ConstantUtils, then rebinds every row so the highlight moves. The device count is queried
 * from DBHelper each time a row is bound.
 */
package com.lorvivio.droidgeyser.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.DevicesInAreaActivity;
import com.lorvivio.droidgeyser.activities.home;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.util.ArrayList;

/**
 * One row per area. Tapping a row opens DevicesInAreaActivity for that area, or on home chooses it.
 */
public class AreaAdapterForListView extends RecyclerView.Adapter<AreaAdapterForListView.MyViewHolder> {

    private static String TAG = AreaAdapterForListView.class.getSimpleName();
    private ArrayList<Area> areas;
    private Context context;

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for rows to change.
     */
    public void setList(ArrayList<Area> areas){
        this.areas = areas;
    }

    /**
     * context is used both to inflate rows and, through instanceof home, to choose the tap
     * behaviour, so it should be the hosting activity.
     */
    public AreaAdapterForListView(Context context, ArrayList<Area> areas) {
        this.areas = areas;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_area_list_view, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final Area area = areas.get(position);
        holder.textAreaName.setText(area.getAreaName());
        // A new DBHelper and a database query run on every bind, including when rows scroll back
        // into view.
        DBHelper dbHelper = new DBHelper(context);
        ArrayList<Device> devices = dbHelper.getDeviceInArea(area.getAreaId());
        int size = devices.size();
        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id.
        holder.textNumOfDevicesConnected.setText(String.valueOf(size));
        // On home a row only chooses the area that home's area menu and photo act on.
        if (context instanceof home) {
            // Every row is set to either colour because views are recycled; without the white case
            // a reused row would keep an old highlight.
            holder.layoutArea.setBackgroundResource(position == ConstantUtils.selectedAreaPosition ? R.color.area_selected : R.color.white);
        }
        holder.layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof home) {
                    // position is captured at bind time. That is safe here because the following
                    // notifyDataSetChanged rebinds every row with fresh positions.
                    ConstantUtils.selectedAreaPosition = position;
                    ConstantUtils.selectedAreaId = area.getAreaId();
                    notifyDataSetChanged();
                    // Returning here keeps home from ever opening DevicesInAreaActivity.
                    return;
                }
                Intent intent = new Intent(context, DevicesInAreaActivity.class);
                // The Area is sent whole under the key "bundle", which putExtra accepts only
                // because Area is Serializable or Parcelable.
                intent.putExtra("bundle", area);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutArea;
        TextView textAreaName;
        TextView textNumOfDevicesConnected;

        MyViewHolder(View v) {
            super(v);
            layoutArea = v.findViewById(R.id.layout_device);
            textAreaName = v.findViewById(R.id.text_area_name);
            textNumOfDevicesConnected = v.findViewById(R.id.text_num_of_devices_connected);
        }
    }

}
