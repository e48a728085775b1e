package com.lorvivio.droidgeyser.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvivio.droidgeyser.R;

public class ProfileActivity extends AppCompatActivity {
    private SharedPreferences mPref;
    @BindView(R.id.profile_back)
    ImageView profileBack;
    @BindView(R.id.my_network)
    TextView myNetwork;
    @BindView(R.id.add_user)
    TextView addUser;
    @BindView(R.id.remove_user)
    TextView removeUser;
    @BindView(R.id.logout)
    TextView logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);
        // Must follow setContentView so the bound ids exist in the layout.
        ButterKnife.bind(this);
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initializeUI();

        // Both flags default to false when the keys were never stored. The keys must match the
        // spelling used when they were written.
        boolean admin = mPref.getBoolean("is admin", false);
        boolean amMaster = mPref.getBoolean("is mater", false);


    }

    /**
     * True for any connected network type, not only Wi-Fi. False when there is no active network.
     */
    private boolean checkInternet (){
        boolean haveConnectedWifi = false;
        @SuppressLint("MissingPermission")
        NetworkInfo netInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            haveConnectedWifi = true;
        }

        return haveConnectedWifi;
    }



    private void initializeUI() {
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    private void logout() {

        showLogoutDialog();



    }

    private void showLogoutDialog() {

    }

    private void logoutCall() {

    }
}
