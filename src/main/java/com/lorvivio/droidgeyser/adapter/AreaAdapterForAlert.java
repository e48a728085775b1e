/*
 * Lists areas inside an already open dialog so that the device identified by macId can be moved to
 * a tapped area after a confirmation. Binding a row attaches a tap listener that opens a second,
 * confirming dialog, and nothing is written until OK is pressed. OK stores the new area through
 * DBHelper and keeps the returned list in the static ConstantUtils.devices. It then rebuilds
 * ConstantUtils.devicesToDisplay for the currently selected area, refreshes home's static
 * devicesAdapter and finally cancels the outer dialog.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.activities.home;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import java.util.ArrayList;

public class AreaAdapterForAlert extends RecyclerView.Adapter<AreaAdapterForAlert.MyViewHolder> {

    private static String TAG = AreaAdapterForAlert.class.getSimpleName();
    private ArrayList<Area> areas;
    private Context context;
    private String macId;
    private AlertDialog alertDialog;

    /**
     * alertDialog is the dialog hosting this list and is cancelled only after a confirmed change;
     * when it is null nothing is closed. macId identifies the device being moved.
     */
    public AreaAdapterForAlert(Activity context, ArrayList<Area> areas, String macId, AlertDialog alertDialog) {
        this.areas = areas;
        this.context = context;
        this.macId = macId;
        this.alertDialog = alertDialog;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.alert_row_area, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Declared final so the tap listener keeps the area bound at this position.
        final Area area = areas.get(position);
        holder.textAreaName.setText(area.getAreaName());
        holder.layoutArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfirmAreaChange(area.getAreaName(), area.getAreaId());
            }
        });
    }

    private void showConfirmAreaChange(String name, final int areaId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list returned by updateDeviceArea replaces the shared ConstantUtils.devices,
                // which is the source for the filtered display list built below.
                ConstantUtils.devices = new DBHelper(context).updateDeviceArea(macId, areaId);
                // Cleared first so the display list holds only devices whose area matches
                // selectedAreaId; for example, with area 3 selected, a device moved to area 5
                // drops out of view.
                ConstantUtils.devicesToDisplay.clear();
                for (Device device : ConstantUtils.devices) {
                    if (device.getAreaId() == ConstantUtils.selectedAreaId) {
                        ConstantUtils.devicesToDisplay.add(device);
                    }
                }
                // devicesAdapter is a static field on home and may be null. It is notified because
                // DevicesAdapter reads devicesToDisplay directly.
                if (home.devicesAdapter != null) {
                    home.devicesAdapter.notifyDataSetChanged();
                }
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the confirmation; the area list stays open for another choice.
                dialog.cancel();
            }
        });
        // Cancelling this confirmation never touches the outer dialog.
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layoutArea;
        TextView textAreaName;

        public MyViewHolder(View v) {
            super(v);
            // The row container is looked up by the id layout_device.
            layoutArea = v.findViewById(R.id.layout_device);
            textAreaName = v.findViewById(R.id.text_area_name);
        }
    }

}
