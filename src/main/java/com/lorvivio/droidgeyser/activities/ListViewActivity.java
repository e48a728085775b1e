/*
 * Builds one vertical list from whatever DBHelper.getAreas returns when the screen is created;
 * AreaAdapterForListView supplies the rows and their click handling.
 */
package com.lorvivio.droidgeyser.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.AreaAdapterForListView;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;

/**
 * Lists the stored areas; a row opens DevicesInAreaActivity for that area.
 */
public class ListViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        RecyclerView areaList = findViewById(R.id.area_list_view);
        areaList.setLayoutManager(new LinearLayoutManager(this));
        // The areas are read once here, so changes made while this screen stays open show only
        // after it is created again.
        areaList.setAdapter(new AreaAdapterForListView(this, new DBHelper(this).getAreas()));
    }
}
