/*
 * Sends add-user or remove-user requests for an email address to the server through ApiServices,
 * using the token saved in default SharedPreferences. The radio group picks the action and
 * relabels the button. The click handler validates the email, shows a blocking progress dialog,
 * and subscribes on a new thread with results delivered on the main thread. A "success" message
 * closes the screen, while other replies and errors show a toast. The latest Subscription is kept
 * so that onDestroy can cancel it.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.rest.AddUserRequest;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;

import java.util.regex.Pattern;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddUserActivity extends AppCompatActivity {

    private static final String EMAIL_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    @BindView(R.id.add_email)
    EditText addEmail;
    @BindView(R.id.btn_add_user)
    Button btnAddUser;
    @BindView(R.id.add_user)
    RadioButton addUser;
    @BindView(R.id.delete_user)
    RadioButton deleteUser;
    @BindView(R.id.r_group)
    RadioGroup rGroup;
    @BindView(R.id.user_back)
    ImageView userBack;
    /**
     * Created in onCreate and reused by showDialog; both result callbacks dismiss it.
     */
    private ProgressDialog mProgress;
    private SharedPreferences mPref;
    private ApiServices mApiServices;
    /**
     * Tracks only the most recent request, since each new click replaces the reference.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_new);
        ButterKnife.bind(this);
        mProgress = new ProgressDialog(this);
        mApiServices = new RestClient().getApiService();
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Starting with add checked makes the button label match from the first frame. The "select
        // action" branch is reached only if both options end up unchecked.
        addUser.setChecked(true);
        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailID = addEmail.getText().toString();
                // Empty input and input that fails the pattern show the same toast.
                if (TextUtils.isEmpty(emailID)) {
                    Toast.makeText(AddUserActivity.this, R.string.please_enter_valid_email_address, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mailValidator(emailID)) {
                    if (addUser.isChecked()) {
                        String token = mPref.getString("token", null);
                        // The add request goes out only when there is a stored token and a network
                        // connection. Otherwise the handler only shows the connectivity toast.
                        if (token != null && CheckWifiAndMobileData.IsConnected(getApplicationContext())) {
                            AddUserRequest addUserRequest = new AddUserRequest();
                            addUserRequest.setClientEmailId(emailID);
                            // Every add request sends the admin flag as the string "1".
                            addUserRequest.setIsAdmin("1");
                            addUserRequest.setToken(token);
                            showDialog("adding");
                            subscription = mApiServices.addUserToNetwork(addUserRequest)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<JsonObject>() {
                                        @Override
                                        public void call(JsonObject jsonObject) {
                                            if (mProgress != null)
                                                mProgress.dismiss();
                                            // A null body only dismisses the dialog. The "message"
                                            // field is compared with "success" ignoring case, and
                                            // any other text is shown exactly as the server sent
                                            // it.
                                            if (jsonObject != null) {
                                                String message = jsonObject.get("message").getAsString();
                                                if (message.equalsIgnoreCase("success")) {
                                                    Toast.makeText(AddUserActivity.this, R.string.user_added_successfully, Toast.LENGTH_SHORT).show();
                                                    finish();
                                                } else Toast.makeText(AddUserActivity.this, message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            if (mProgress != null)
                                                mProgress.dismiss();
                                            // Any error from the request is reported with the
                                            // connectivity message, and the screen stays open.
                                            Toast.makeText(AddUserActivity.this, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                                            throwable.printStackTrace();
                                        }
                                    });
                        } else {
                            Toast.makeText(AddUserActivity.this, R.string.please_check_internet, Toast.LENGTH_SHORT).show();
                        }
                    } else if (deleteUser.isChecked()) {
                        // Remove sends the email and the stored token, with no admin flag.
                        String token = mPref.getString("token", null);
                        AddUserRequest addUserRequest = new AddUserRequest();
                        addUserRequest.setClientEmailId(emailID);
                        addUserRequest.setToken(token);
                        showDialog("removing");
                        subscription = mApiServices.removeUser(addUserRequest)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<JsonObject>() {
                                    @Override
                                    public void call(JsonObject jsonObject) {
                                        if (mProgress != null)
                                            mProgress.dismiss();
                                        if (jsonObject != null) {
                                            String message = jsonObject.get("message").getAsString();
                                            // A reply other than success shows a fixed error
                                            // string here, not the server's text.
                                            if (message.equalsIgnoreCase("success")) {
                                                Toast.makeText(AddUserActivity.this, R.string.user_removed_successfully, Toast.LENGTH_SHORT).show();
                                                finish();
                                            } else
                                                Toast.makeText(AddUserActivity.this, R.string.error_removing_user, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (mProgress != null)
                                            mProgress.dismiss();
                                        Toast.makeText(AddUserActivity.this, R.string.error_adding_user, Toast.LENGTH_SHORT).show();
                                        throwable.printStackTrace();
                                    }
                                });
                    } else {
                        // Reached when neither option is checked: the dialog asks for an action,
                        // and OK moves focus to the radio group.
                        new AlertDialog.Builder(AddUserActivity.this)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        rGroup.requestFocus();
                                    }
                                })
                                .setMessage(R.string.select_action_type)
                                .show();
                    }
                } else {
                    Toast.makeText(AddUserActivity.this, R.string.please_enter_valid_email_address, Toast.LENGTH_SHORT).show();
                }
            }
        });
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the button label in step with the chosen action.
                if (deleteUser.isChecked()) {
                    btnAddUser.setText("Remove User");
                } else if (addUser.isChecked()) {
                    btnAddUser.setText(getString(R.string.add_user));
                }
            }
        });
        userBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            // Cancels the latest request so that its callbacks do not dismiss dialogs, show toasts
            // or finish on a destroyed activity.
            subscription.unsubscribe();
        }
    }

    /**
     * Takes the verb for the message, so "adding" gives "Please wait. adding user". The dialog
     * cannot be cancelled, so the user cannot dismiss it while the request runs; only the
     * callbacks close it.
     */
    private void showDialog(String action) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }
        String message = "Please wait. " + action + " user";
        mProgress.setMessage(message);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    private boolean mailValidator(String email) {
        // The pattern is compiled on every call, and matches() requires the whole string to fit,
        // not just part of it.
        return Pattern.compile(EMAIL_PATTERN).matcher(email).matches();
    }
}
