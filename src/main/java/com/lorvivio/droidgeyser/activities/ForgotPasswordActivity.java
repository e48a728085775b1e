/*
 * Sends a password-reset request for a typed email. The enter button checks the text against the
 * shared email pattern, and only a matching address reaches submitForgotPassword. That method
 * shows a progress dialog and calls forgotPassword with a CreateAccountRequest that holds just the
 * email. The server's message becomes the title of a bottom dialog whose two buttons both close
 * the screen. Any error instead shows a check-internet dialog and leaves the screen open for
 * another try. The subscription is kept so onDestroy can unsubscribe it.
 */
package com.lorvivio.droidgeyser.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorvivio.droidgeyser.R;
import com.lorvivio.droidgeyser.rest.ApiServices;
import com.lorvivio.droidgeyser.rest.CreateAccountRequest;
import com.lorvivio.droidgeyser.rest.CreateAccountResponse;
import com.lorvivio.droidgeyser.rest.RestClient;
import com.lorvivio.droidgeyser.utils.ConstantUtils;
import com.lorvivio.droidgeyser.utils.SimpleBottomDialog;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText emailEditText;
    private Button enterButton;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_layout);
        initView();
        setActions();
    }

    private void setActions() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or non-matching address sends no request; it focuses the field and
                // shows an error on it.
                if(!TextUtils.isEmpty(emailEditText.getText().toString()) && ConstantUtils.EMAIL_ADDRESS_PATTERN.matcher(emailEditText.getText().toString()).matches()){
                    submitForgotPassword(emailEditText.getText().toString());
                } else {
                    emailEditText.requestFocus();
                    emailEditText.setError(getResources().getString(R.string.please_enter_valid_email_address));
                }
            }
        });
    }

    private void submitForgotPassword(String  email) {
        final  ProgressDialog progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.requesting_reset_password));
        // Unlike account creation, this dialog keeps the default cancelable setting. Back can hide
        // it, but the request still completes and its result dialog still appears while the
        // screen is open.
        progressDialog.show();
        ApiServices apiServices = new RestClient().getApiService();
        // Reuses the sign-up request type with only the email set; the other fields keep whatever
        // the no-argument constructor gives them.
        CreateAccountRequest params = new CreateAccountRequest();
        params.setEmail(email);
        // Same threading as account creation: the call runs on a new thread and the callbacks run
        // on the main thread, so they can build dialogs.
        subscription = apiServices.forgotPassword(params).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CreateAccountResponse>() {
            @Override
            public void call(CreateAccountResponse createAccountResponse) {
                // The server's message is shown as the dialog title word for word, so both a
                // success and a server-side refusal take this path and look the same.
                String message = createAccountResponse.getMessage();
                final SimpleBottomDialog bottomDialog = new SimpleBottomDialog(ForgotPasswordActivity.this);
                bottomDialog.setButtonCallback(new SimpleBottomDialog.Callback() {
                    @Override
                    public void onOkButtonClick() {
                        bottomDialog.dismiss();
                        // Finishing returns the user to the screen that opened this one.
                        finish();
                    }

                    @Override
                    public void onCloseButtonClick() {
                        bottomDialog.dismiss();
                        finish();
                    }
                });
                bottomDialog.setTitle(message);
                bottomDialog.show();

                // Dismissed after the result dialog is shown; both steps run in the same
                // main-thread callback, so no gap is visible.
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // This dialog has no button callback, so closing it keeps the screen open and the
                // user can try again.
                SimpleBottomDialog simpleBottomDialog = new SimpleBottomDialog(ForgotPasswordActivity.this);
                simpleBottomDialog.setMessage(R.string.please_check_internet);
                simpleBottomDialog.show();
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reply that comes after the screen is gone is dropped.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void initView() {
        emailEditText = findViewById(R.id.email_edit_Text);
        enterButton = findViewById(R.id.enter_button);
    }
}
