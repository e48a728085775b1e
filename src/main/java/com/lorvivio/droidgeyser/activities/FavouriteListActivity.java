/*
 * Shows the devices marked as favourite from the local database, plus a button that opens the
 * add-to-favourites screen. onCreate builds the RecyclerView and adapter, and onResume re-reads
 * the favourites and gives the new list to the adapter. Because of that refresh, devices added on
 * the other screen appear when the user returns. On first start both onCreate and onResume run, so
 * the database is queried twice.
 */
package com.lorvivio.droidgeyser.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.FavouritesAdapter;
import com.lorvivio.droidgeyser.database_services.db_files.DBHelper;
import com.lorvivio.droidgeyser.model.Device;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class FavouriteListActivity extends AppCompatActivity {

    private Context context;
    private RecyclerView recyclerFavoriteList;
    private FavouritesAdapter favouritesAdapter;
    private ArrayList<Device> favouriteDevices;
    private TextView txtNoFavouriteDevices;
    private ImageView imageAddToFavourites;
    private RelativeLayout relativeBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_favourite_list);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        context = this;
        initializeUi();
        // Uses the same argument 1 as the query in onResume; the two calls must stay matched or
        // the list would change between create and resume.
        favouriteDevices = new DBHelper(context).getFavouriteDevices(1);
        favouritesAdapter = new FavouritesAdapter(FavouriteListActivity.this, favouriteDevices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        recyclerFavoriteList.setLayoutManager(linearLayoutManager);
        recyclerFavoriteList.setItemAnimator(new DefaultItemAnimator());
        recyclerFavoriteList.setAdapter(favouritesAdapter);

        relativeBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageAddToFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, so onResume runs when the user returns and
                // picks up the new favourites.
                startActivity(new Intent(context,AddToFavouritesActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh list is read each time the screen comes to the foreground, including right after
        // onCreate.
        favouriteDevices = new DBHelper(context).getFavouriteDevices(1);
        // onCreate assigns the adapter before onResume runs, so the check only guards against that
        // order changing.
        if(favouritesAdapter!=null) {
            // setList swaps the adapter's data, and notifyDataSetChanged then redraws every row;
            // without the notify, the old rows would stay on screen.
            favouritesAdapter.setList(favouriteDevices);
            favouritesAdapter.notifyDataSetChanged();
        }

    }

    private void initializeUi() {
        relativeBack = findViewById(R.id.relative_back);
        recyclerFavoriteList = findViewById(R.id.recycler_favorite_list);
        txtNoFavouriteDevices = findViewById(R.id.txt_no_favourite_devices);
        imageAddToFavourites = findViewById(R.id.image_add_to_favourites);
    }
}
