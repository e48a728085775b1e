/*
 * Lists the devices that belong to one area. The Area arrives as a serializable intent extra under
 * the key "bundle". Its name becomes the header and its id selects the devices read from the local
 * database in onCreate. The rows are shown through the same adapter the favourites screen uses, in
 * a vertical RecyclerView.
 */
package com.lorvivio.droidgeyser.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.FavouritesAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Area;
import com.lorvivio.droidgeyser.model.Device;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class DevicesInAreaActivity extends AppCompatActivity {

    private RecyclerView recyclerDevicesInList;
    private FavouritesAdapter favouritesAdapter;
    private ArrayList<Device> devicesInArea;
    private Context context;
    private Area area;
    private TextView textHeader;
    private RelativeLayout layoutBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_devices_in_area);
        // The action bar is hidden because the layout has its own header and back control.
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        context = this;
        // Must run before the header text is set, since textHeader is assigned there.
        initializeUi();
        // Reads the extra under the same key "bundle" that the launching screen must use, and
        // casts it to Area.
        area = (Area) getIntent().getSerializableExtra("bundle");
        textHeader.setText(area.getAreaName());
        // The device list is read only here, in onCreate; there is no onResume refresh as on the
        // favourites screen.
        devicesInArea = new DBHelper(context).getDeviceInArea(area.getAreaId());
        favouritesAdapter = new FavouritesAdapter(DevicesInAreaActivity.this, devicesInArea);
        // Vertical and not reversed, so the first device from the database is at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        recyclerDevicesInList.setLayoutManager(linearLayoutManager);
        recyclerDevicesInList.setItemAnimator(new DefaultItemAnimator());
        recyclerDevicesInList.setAdapter(favouritesAdapter);

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initializeUi() {
        textHeader = findViewById(R.id.text_header);
        recyclerDevicesInList = findViewById(R.id.recycler_devices_in_list);
        layoutBack = findViewById(R.id.layout_back);
    }
}
