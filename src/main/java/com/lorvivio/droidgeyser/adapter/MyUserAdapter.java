/*
 * Shows a list of User entries in a RecyclerView, each row showing the user's id in the mail field
 * and, when deletion is enabled, a delete icon. Tapping the icon asks for confirmation in an
 * AlertDialog; OK calls deleteUser, which sends a removeUser request carrying the stored token on
 * a new thread. Back on the main thread it either removes the user from the list and refreshes the
 * rows or shows a toast. getItemCount, the bind path and the delete path all read the same list
 * held in mUsers.
 */
package com.lorvivio.droidgeyser.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.rest.AddUserRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.rest.User;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyUserAdapter extends RecyclerView.Adapter {

    private List<User> mUsers;
    private ApiServices mApiServices;
    private Context mContext;
    private ProgressDialog mProgress;
    /**
     * Chosen once in the constructor; it decides for every bound row whether the delete icon is
     * VISIBLE or GONE.
     */
    boolean isDeleteEnable;
    /**
     * Default shared preferences, read only for the "token" entry when a removal request is built.
     */
    private SharedPreferences mPref;

    public MyUserAdapter(Context context, boolean deleteEnable) {


        mContext = context;
        mApiServices = new RestClient().getApiService();
        mUsers = new ArrayList<>();
        mProgress = new ProgressDialog(mContext);

        isDeleteEnable = deleteEnable;

        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Keeps the caller's list by reference without notifying observers, so the caller has to
     * refresh the adapter, and later removals in deleteUser change the caller's list too.
     */
    public void setUsers(List<User> users) {
        mUsers = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_rows, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        if (viewHolder != null) {
            // getId() supplies the text of the mail field; the same id appears in the confirmation
            // message and is the e-mail id of the removal request.
            viewHolder.userMail.setText(mUsers.get(position).getId());
            if (isDeleteEnable)
                viewHolder.deleteImg.setVisibility(View.VISIBLE);
            else
                viewHolder.deleteImg.setVisibility(View.GONE);

            // A new listener is set on every bind, replacing the one from the holder's previous
            // row, and it captures the position this bind was given.
            viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.are_you_sure_you_want_to_delete) + mUsers.get(position).getId() + "?")
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog, int id) {


                                            dialog.cancel();
                                            // Passes the User found at the captured position
                                            // together with that position; deleteUser itself only
                                            // uses the User object.
                                            deleteUser(mUsers.get(position), position);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                            dialog.cancel();
                                        }
                                    })
                            .show();
                }
            });
        }
    }

    private void deleteUser(final User user, final int position) {
        AddUserRequest removeUserRequest = new AddUserRequest();
        removeUserRequest.setClientEmailId(user.getId());
        // A missing "token" preference puts null into the request.
        removeUserRequest.setToken(mPref.getString("token", null));
        // The request runs on a fresh thread and its result is delivered on the main thread, which
        // the list change, notifyDataSetChanged and the toasts below rely on.
        mApiServices.removeUser(removeUserRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject jsonObject) {
                        // Success means a non-null response whose "message" equals "success"
                        // ignoring case; any other message shows the error toast and leaves the
                        // list unchanged.
                        if (jsonObject != null && jsonObject.get("message").getAsString().equalsIgnoreCase("success")) {
                            // Removed by identity: the bound position may be stale once a row has gone.
                            mUsers.remove(user);
                            notifyDataSetChanged();
                        } else
                            Toast.makeText(mContext, R.string.error_removing_user, Toast.LENGTH_SHORT).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure of the call, including network errors, shows the connection
                        // toast; the list is not changed.
                        Toast.makeText(mContext, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    private void showDialog(String message) {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.user_mail)
        TextView userMail;
        @BindView(R.id.delete_img)
        ImageView deleteImg;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
