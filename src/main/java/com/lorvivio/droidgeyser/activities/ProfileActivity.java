/*
 * Profile menu screen. Its rows either close it, open the user list, open AddUserActivity, or
 * start a logout. The logout path runs logout, then showLogoutDialog, and the dialog's positive
 * button checks connectivity before calling logoutCall. logoutCall posts the stored token to the
 * server and, on the expected reply, calls Misc.logout to end the local session. onCreate also
 * reads two boolean flags from the default preferences, each defaulting to false.
 */
package com.lorvivio.droidgeyser.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.helper.Misc;
import com.lorvivio.droidgeyser.rest.LogoutRequest;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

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
        // Binding must happen before the listeners below, since every click target is a
        // ButterKnife field.
        ButterKnife.bind(this);
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initializeUI();
        profileBack.setOnClickListener(v -> finish());
        myNetwork.setOnClickListener(v -> startActivity(new Intent(this, MyUsersActivity.class)));
        // AddUserActivity itself lets the user pick adding or removing.
        addUser.setOnClickListener(v -> startActivity(new Intent(this, AddUserActivity.class)));
        removeUser.setOnClickListener(v -> startActivity(new Intent(this, AddUserActivity.class)));
        logout.setOnClickListener(v -> logout());

        boolean admin = mPref.getBoolean("is admin", false);
        boolean amMaster = mPref.getBoolean("is mater", false);


    }

    /**
     * Returns true only when there is an active network and it reports itself connected. With no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    private boolean checkInternet (){
        boolean isConnected = false;
        @SuppressLint("MissingPermission")
        NetworkInfo netInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }



    private void initializeUI() {
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    /**
     * Nothing is sent here; the server is only contacted after the user confirms in the dialog.
     */
    private void logout() {

        showLogoutDialog();



    }

    /** Asks as home's logout dialog does; without a network only a toast is shown. */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lorvivio Smart");
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.logout, (dialog, which) -> {
            // When offline, no request is made and only the toast appears; logoutCall is reached
            // only with a connected network.
            if (!checkInternet()) {
                Toast.makeText(this, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
            } else {
                logoutCall();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /** Logs out of the cloud with the stored token, then ends the session on the phone. */
    private void logoutCall() {
        // With no stored token, nothing is sent and no message is shown.
        String token = new User_SharedPreference().getToken(this);
        if (token != null) {
            new RestClient().getApiService().onLogout(new LogoutRequest(token))
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Success is judged by the server message containing that exact text; any
                        // other message shows "Failed" and leaves the local session in place.
                        if (response.getMessage().contains("User logged out!!")) {
                            Toast.makeText(this, R.string.logout_successfully, Toast.LENGTH_LONG).show();
                            Misc.logout(this);
                        } else {
                            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
                        }
                    }, throwable -> Toast.makeText(this, R.string.please_check_internet, Toast.LENGTH_SHORT).show());
        }
    }
}
