/*
 * Lists the devices that DBHelper returns for flag 0, in a vertical list whose adapter tracks
 * which rows are selected. Save gives each selected id flag 1 through setToFavourite and then
 * closes the screen. Back closes it without any changes.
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
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.FavouritesAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class AddToFavouritesActivity extends AppCompatActivity {

    private RecyclerView recylerNonFavList;
    private ArrayList<Device> nonFavouriteDevices;
    private TextView textSave;
    private FavouritesAdapter favouritesAdapter;
    private Context context;
    private RelativeLayout layoutBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_add_to_favourites);
        context = this;
        initializeUi();
        DBHelper dbHelper = new DBHelper(context);
        // This list is loaded once in onCreate, and nothing refreshes it while the screen is open.
        nonFavouriteDevices = dbHelper.getFavouriteDevices(0);
        favouritesAdapter = new FavouritesAdapter(this, nonFavouriteDevices);
        // The layout is vertical and not reversed, so items appear top to bottom in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recylerNonFavList.setLayoutManager(layoutManager);
        recylerNonFavList.setItemAnimator(new DefaultItemAnimator());
        recylerNonFavList.setAdapter(favouritesAdapter);

        textSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter returns the selected MAC ids as strings, and each one is written
                // separately with flag 1.
                ArrayList<String> selectedMacIds = favouritesAdapter.getSelectedList();
                DBHelper dbHelper = new DBHelper(context);
                // With nothing selected, the tap does nothing and the screen stays open.
                if (selectedMacIds.size() > 0) {
                    for (String id : selectedMacIds) {
                        dbHelper.setToFavourite(id, 1);
                    }
                    finish();
                }
            }
        });
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initializeUi() {
        // Hides the action bar if there is one, then looks up the views that the listeners in
        // onCreate need. It must run before those listeners are attached.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        recylerNonFavList = findViewById(R.id.recyler_non_fav_list);
        textSave = findViewById(R.id.text_save);
        layoutBack = findViewById(R.id.layout_back);
    }
}
