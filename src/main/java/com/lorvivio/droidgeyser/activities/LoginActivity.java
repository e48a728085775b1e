/*
 * Checks the two fields on the main thread, sends the login request on a new RxJava thread and
 * handles the reply back on the main thread, where it may start home and close this screen. The
 * e-mail is checked before the password, so each tap shows at most one field error, and an invalid
 * e-mail hides a missing password until it is fixed.
 */
package com.lorvivio.droidgeyser.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.rest.LoginRequest;
import com.lorvivio.droidgeyser.rest.LoginResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.shared_preferences.User_SharedPreference;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.SimpleBottomDialog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Logs in with e-mail and password. A reply with a token stores the login, also under "token" in
 * the default preferences where the other screens read it, and opens home; otherwise the server's
 * message is shown.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText emailEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.login_email);
        passwordEditText = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // matches() needs the whole text to fit EMAIL_ADDRESS_PATTERN and the text is not
                // trimmed, so a stray leading or trailing space fails the check.
                if (!ConstantUtils.EMAIL_ADDRESS_PATTERN.matcher(email).matches()) {
                    emailEditText.setError(getString(R.string.please_enter_valid_email_address));
                } else if (TextUtils.isEmpty(password)) {
                    // Only an empty password is refused here; a password of spaces is sent as
                    // typed.
                    passwordEditText.setError(getString(R.string.please_enter_password));
                } else {
                    login(email, password);
                }
            }
        });
        findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CreateAccountActivity.class));
            }
        });
        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    private void login(String email, String password) {
        // subscribeOn runs the network call off the main thread, and observeOn brings both
        // callbacks back to it, which the dialogs and startActivity need. Each valid tap starts a
        // new request.
        new RestClient().getApiService().onLogin(new LoginRequest(email, password)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoginResponse>() {
            @Override
            public void call(LoginResponse response) {
                // A non-null token is the only success test; the message is not looked at on this
                // path.
                if (response.getToken() != null) {
                    new User_SharedPreference().setLogin(LoginActivity.this, true, response.getName(), response.getEmail(), response.getToken());
                    // apply() writes to disk asynchronously, but the in-memory preferences already
                    // hold the token when home starts and reads it.
                    PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString(ConstantUtils.TOKEN, response.getToken()).apply();
                    startActivity(new Intent(LoginActivity.this, home.class));
                    // finish() takes the login screen off the back stack, so Back from home does
                    // not return here.
                    finish();
                } else {
                    SimpleBottomDialog dialog = new SimpleBottomDialog(LoginActivity.this);
                    // A refused login shows the server's message as the dialog title.
                    dialog.setTitle(response.getMessage());
                    dialog.show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Every error the request reports ends here with the same fixed connectivity
                // message.
                SimpleBottomDialog dialog = new SimpleBottomDialog(LoginActivity.this);
                dialog.setMessage(R.string.please_check_internet);
                dialog.show();
            }
        });
    }
}
