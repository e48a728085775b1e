/*
 * Shows the devices stored in the local database as a vertical list. onCreate hides the action
 * bar, makes the back row close the screen, loads the devices into the shared static
 * ConstantUtils.devices, and gives that same list to a FavouritesAdapter on the RecyclerView. The
 * adapter gets the activity itself, so it can call back into the public dialog flag accessors.
 * onUnknownHostException passes straight through to the adapter.
 */
package com.lorvivio.droidgeyser.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.FavouritesAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.utils.ConstantUtils;

import io.fabric.sdk.android.Fabric;

public class MyDevices extends AppCompatActivity{
    private DBHelper dbHelper;
    private Context context;
    private RecyclerView recylcerDevicesListing;
    private FavouritesAdapter favouritesAdapter;
    private RelativeLayout rlBack;
    /**
     * Read and written only through the accessors below, from outside this class; nothing in this
     * class sets or reads it.
     */
    public boolean isDiaLogShowing;
    public boolean isDiaLogShowing() {
        return isDiaLogShowing;
    }
    public void setDiaLogShowing(boolean diaLogShowing) {
        isDiaLogShowing = diaLogShowing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_my_devices);
        this.context = this;
        // Must run before the listener is set, because rlBack stays null until initializeUI looks
        // it up.
        initializeUI();

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        dbHelper = new DBHelper(context);
        // Replaces the shared static list, so any other code that reads ConstantUtils.devices sees
        // this load, and the adapter below holds that same list.
        ConstantUtils.devices = dbHelper.getDevices();

        favouritesAdapter = new FavouritesAdapter(this,ConstantUtils.devices);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recylcerDevicesListing.setLayoutManager(mLayoutManager);
        recylcerDevicesListing.setItemAnimator(new DefaultItemAnimator());
        recylcerDevicesListing.setAdapter(favouritesAdapter);


    }

    private void initializeUI() {
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        recylcerDevicesListing = findViewById(R.id.recylcer_devices_listing);
        rlBack = findViewById(R.id.rl_back);

    }

    /**
     * Depends on favouritesAdapter, which is only assigned in onCreate; a call before then would
     * hit a null field.
     */
    public void onUnknownHostException() {

        favouritesAdapter.onUnknownHostException();
    }
}
