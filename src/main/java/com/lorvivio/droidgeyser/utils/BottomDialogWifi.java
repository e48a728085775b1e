/*
 * Bottom sheet that asks for the password of a named Wi-Fi network; the constructor inflates the
 * layout, binds the views and wires the close, show-password and OK handlers. OK proceeds only
 * when the password field is non-empty, then forwards to the Callback registered with
 * setButtonCallback or, with none, dismisses the sheet. The typed text is read back through
 * getPassword. Close behaves the same way without the check, and back or outside touches are
 * ignored because the sheet is not cancelable.
 */
package com.lorvivio.droidgeyser.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;

public class BottomDialogWifi extends BottomSheetDialog {



    private ImageView closeButton;
    private CheckBox eyeCheckbox;
    private TextView tiltleTextView, msgTextView, wifiNameTextView;
    private Button okButton;
    private EditText passwordEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String title) {

        tiltleTextView.setVisibility(View.VISIBLE);
        tiltleTextView.setText(title);
    }

    public void setWifiName(String WifiName) {

        wifiNameTextView.setText(WifiName);
    }

    /**
     * Returns the field's current text, an empty string if nothing was typed; the OK handler
     * ensures it is non-empty whenever onOkButtonClick fires.
     */
    public String getPassword(){
      return   passwordEditText.getText().toString();
    }

    public void setButtonCallback(Callback callback){
        this.callback=callback;
    }
    public BottomDialogWifi(@NonNull Context context) {
        super(context,R.style.dialog);

        setContentView(R.layout.wifi_password_bottom_sheet_layout);
        initView();
        setCancelable(false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(callback!=null)
                   callback.onCloseButtonClick();
               else
                   dismiss();
            }
        });

        eyeCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked shows the characters plainly and unchecked masks them; the listener
                // fires only on a change, so the field keeps the masking the layout gave it until
                // the box is first toggled.
                if (isChecked) {
                    // show password
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // hide password
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field, such as OK pressed with nothing typed, keeps the sheet open and
                // puts an error on the field instead of calling the callback; any single
                // character, even a space, passes.
                if(passwordEditText.getText().toString().length()>0){
                    if(callback!=null)
                        callback.onOkButtonClick();
                    else
                        dismiss();
                }
                else{
                    passwordEditText.setError(getContext().getResources().getString(R.string.enter_password));
                }

            }
        });

    }

    private Callback callback;
    public interface Callback {
         void onCloseButtonClick();
         void onOkButtonClick();
    }
    private void initView() {
        closeButton = findViewById(R.id.close_button);
        eyeCheckbox = findViewById(R.id.eye_checkBox);
        tiltleTextView = findViewById(R.id.tiltle_text_view);
        msgTextView = findViewById(R.id.msg_text_view);
        okButton = findViewById(R.id.ok_button);
        passwordEditText = findViewById(R.id.password_edit_text);
        wifiNameTextView = findViewById(R.id.wifi_name_text_view);
    }
}
