/*
 * Shows the users returned by the server in a list whose rows can be deleted. onCreate binds the
 * views with ButterKnife, creates the REST service, and reads the default shared preferences. It
 * then builds a MyUserAdapter with deletion on and calls getUsers. getUsers posts the stored
 * token. On the main thread it either fills the adapter and hides the no_user panel, or shows that
 * panel. A failed request only shows a toast.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.adapter.MyUserAdapter;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.GetUserResponse;
import com.lorvivio.droidgeyser.rest.RestClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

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
        // Has to come after setContentView and before userList is used below; until then the bound
        // fields are null.
        ButterKnife.bind(this);
        mApiServices = new RestClient().getApiService();
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The owner's list: every user shown can be removed.
        isDeleteEnable = true;
        // The adapter starts empty; rows only appear once getUsers' reply calls setUsers.
        mAdapter = new MyUserAdapter(this, isDeleteEnable);
        userList.setLayoutManager(new LinearLayoutManager(this));
        userList.setAdapter(mAdapter);
        getUsers();
    }


    private void showProgress() {

    }

    private void getUsers() {
        JsonObject jsonObject = new JsonObject();
        // The token is the one saved under "token" in the default preferences; when nothing is
        // stored, the property is added with a null value.
        jsonObject.addProperty("token", mPref.getString("token", null));
        // The request runs on a fresh background thread, and the callbacks are moved to the main
        // thread because they change views.
        mApiServices.getUsers(jsonObject)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetUserResponse>() {
                    @Override
                    public void call(GetUserResponse response) {
                        // no_user stays shown unless the server lists at least one user.
                        if (response != null && response.getUsers() != null && response.getUsers().size() > 0) {
                            // setUsers alone does not redraw the list, so notifyDataSetChanged
                            // follows it.
                            mAdapter.setUsers(response.getUsers());
                            mAdapter.notifyDataSetChanged();
                            mNoUser.setVisibility(View.GONE);
                        } else {
                            mNoUser.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(MyUsersActivity.this, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                        throwable.printStackTrace();
                    }
                });
    }
}
