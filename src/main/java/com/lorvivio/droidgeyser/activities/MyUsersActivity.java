package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.MyUserAdapter;
import com.lorvivio.droidgeyser.rest.ApiServices;

/**
 * The view fields below are filled by ButterKnife.bind in onCreate, not before.
 */
public class MyUsersActivity extends AppCompatActivity {
    private MyUserAdapter mAdapter;
    private ProgressDialog mProgress;

    @BindView(R.id.userList)
    RecyclerView userList;

    @BindView(R.id.myuser_back)
    ImageView myuserBack;

    @BindView(R.id.rl_action_bar)
    RelativeLayout rlActionBar;

    @BindView(R.id.no_user)
    FrameLayout mNoUser;

    private boolean isDeleteEnable;
    private ApiServices mApiServices;
    private SharedPreferences mPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_users);
        // Has to follow setContentView, because binding looks the ids up in the inflated layout
        // and throws if one is missing.
        ButterKnife.bind(this);
    }


    private void showProgress() {

    }

    private void getUsers() {

    }
}
