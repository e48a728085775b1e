/*
 * Runs the sign-up screen. A tap on register first checks connectivity, then copies the four
 * fields and validates them in a fixed order. Only if validation passes does it post a
 * create-account request through RxJava. The request runs on a new thread and its callbacks run on
 * the main thread. There they dismiss a non-cancelable progress dialog and either show a
 * confirm-email dialog that leads to the login screen, or re-enable the button and show a
 * try-again dialog. The subscription field holds the request so onDestroy can unsubscribe it.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.rest.CreateAccountRequest;
import com.lorvivio.droidgeyser.rest.CreateAccountResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.utils.CheckWifiAndMobileData;
import com.lorvivio.droidgeyser.utils.SimpleBottomDialog;

import io.fabric.sdk.android.Fabric;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CreateAccountActivity extends AppCompatActivity {

    private Button buttonRegister;
    private EditText editEmail, editUsername, editPassword, editPhoneNumber;
    private RelativeLayout relativeBack;
    /**
     * Copied from the edit texts by createAccount just before validate runs, because validate
     * reads these fields rather than the views.
     */
    private String email, userName, password, phoneNumber;
    private Context context;
    /**
     * Holds the most recent request only; each call to createAccount replaces it. Only this one is
     * unsubscribed in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting through Fabric before the layout is inflated.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_create_account);
        // Kept so the anonymous listeners below can pass the activity where a Context is needed,
        // since "this" inside them is the listener.
        context=this;
        initializeUi();
        // The back control is null-checked, but the register button is used without a check, so
        // the layout must contain button_register.
        if (relativeBack != null) {
            relativeBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown: the fields are neither read nor validated.
                if(CheckWifiAndMobileData.IsConnected(context))
                    createAccount();
                else
                    Toast.makeText(context,R.string.check_network_connection,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createAccount() {
        email = editEmail.getText().toString();
        userName = editUsername.getText().toString();
        password = editPassword.getText().toString();
        phoneNumber = editPhoneNumber.getText().toString();
        // Nothing below runs unless every check in validate passes.
        if (validate()) {
            // Disabled before the request so a second tap cannot send a duplicate. Both failure
            // paths re-enable it; the success path leaves it off because the screen moves on to
            // login.
            buttonRegister.setEnabled(false);
            final ProgressDialog progressDialog=new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.authenticating));
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither an outside touch nor Back can dismiss the dialog, so the form stays blocked
            // until a callback closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            RestClient restClient=new RestClient();
            // subscribeOn(newThread) keeps the network call off the UI thread, and
            // observeOn(mainThread) lets both callbacks touch views and dialogs.
            subscription = restClient.getApiService().onCreateAccount(new CreateAccountRequest(userName,email,password,phoneNumber)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CreateAccountResponse>() {
                @Override
                public void call(CreateAccountResponse createAccountResponse) {
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    if(createAccountResponse!=null){
                        // Success is judged by a substring of the server's message text; any other
                        // message, including server-side errors, takes the else branch.
                        if(createAccountResponse.getMessage().contains("Account successfully created")){
                            final SimpleBottomDialog simpleBottomDialog=new SimpleBottomDialog(CreateAccountActivity.this);
                            // Both dialog buttons do the same thing: open login and finish this
                            // screen, so Back does not return to the filled-in form.
                            simpleBottomDialog.setButtonCallback(new SimpleBottomDialog.Callback() {
                                @Override
                                public void onOkButtonClick() {
                                    simpleBottomDialog.dismiss();
                                    Intent intent=new Intent(context,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onCloseButtonClick() {
                                    simpleBottomDialog.dismiss();
                                    Intent intent=new Intent(context,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            simpleBottomDialog.setTitle(R.string.confirm_email_address);
                            simpleBottomDialog.setMessage(R.string.confirmation_mail_message);
                            simpleBottomDialog.show();
                        }else{
                            // The button is re-enabled so the user can retry; this dialog sets
                            // only a title and no button callback.
                            buttonRegister.setEnabled(true);
                            final SimpleBottomDialog simpleBottomDialog=new SimpleBottomDialog(CreateAccountActivity.this);
                            simpleBottomDialog.setTitle(R.string.try_again_later);
                            simpleBottomDialog.show();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Runs for any error the request emits, such as a network or parsing failure.
                    // It restores the button, hides the progress dialog and shows a toast.
                    buttonRegister.setEnabled(true);
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    Toast.makeText(context,R.string.please_check_internet,Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                }
            });

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void initializeUi() {
        // The action bar is hidden because the layout supplies its own back control.
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        editEmail = findViewById(R.id.edit_emailid);
        editUsername = findViewById(R.id.edit_username);
        editPassword = findViewById(R.id.edit_password);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        buttonRegister = findViewById(R.id.button_register);
        relativeBack = findViewById(R.id.relative_back);
    }

    private boolean validate() {
        String regxEmail = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        Pattern pattern = Pattern.compile(regxEmail);
        Matcher matchEmail = pattern.matcher(email);

        // Checks run in order: username, email empty, email format, password empty, password
        // length, phone empty, phone length. The first failure focuses its field, sets its error
        // and returns, so only one error shows at a time.
        if (TextUtils.isEmpty(userName)) {
            editUsername.requestFocus();
            editUsername.setError(getString(R.string.enter_username));
            return false;
        } else if (TextUtils.isEmpty(email)) {
            editEmail.requestFocus();
            editEmail.setError(getString(R.string.enter_your_email_address));
            return false;
        } else if (!matchEmail.matches()) {
            editEmail.requestFocus();
            editEmail.setError(getString(R.string.please_enter_valid_email_address));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            editPassword.requestFocus();
            editPassword.setError(getString(R.string.please_enter_password));
            return false;
        } else if (password.length() < 8) {
            editPassword.requestFocus();
            editPassword.setError(getString(R.string.error_password));
            return false;
        } else if (TextUtils.isEmpty(phoneNumber)) {
            editPhoneNumber.requestFocus();
            editPhoneNumber.setError(getString(R.string.please_enter_phone));
            return false;
        } else if (phoneNumber.length() != 10) {
            editPhoneNumber.requestFocus();
            editPhoneNumber.setError(getString(R.string.please_enter_valid_phone));
            return false;
        }

        return true;
    }

    /**
     * Matches only one or more letters or '+' followed by one or more digits or '+' ('+' is
     * literal inside the brackets). For example, "abc123" matches, while "123abc" and "abc" do
     * not.
     */
    public boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN =
                "^([a-zA-Z+]+[0-9+]+)$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }
}
