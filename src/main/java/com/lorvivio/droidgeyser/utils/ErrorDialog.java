/*
 * Bottom sheet for reporting an error: it shows a title and lets the user close it, send a typed
 * message by email or open the phone dialer for support. The constructor inflates the layout,
 * binds the views and wires all three buttons. Sending reads the typed text and the current title
 * when the button is clicked. Both send and call hand off to other apps through intents started
 * from the constructor's context.
 */
package com.lorvivio.droidgeyser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;

public class ErrorDialog extends BottomSheetDialog {



    private ImageView closeButton;
    private TextView tiltleTextView, msgTextView, wifiNameTextView;
    private Button sendButton, callButton;
    private EditText messageEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the text that send later uses as the email subject, so it needs to be called before the
     * user presses send.
     */
    public void setTitle(String title) {

        tiltleTextView.setVisibility(View.VISIBLE);
        tiltleTextView.setText(title);
    }


    public ErrorDialog(@NonNull Context context) {
        super(context,R.style.dialog);

        setContentView(R.layout.error_popup);
        initView();
        setCancelable(false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes first; the message field can still be read afterwards because
                // dismissing does not clear it.
                dismiss();
                String message = messageEditText.getText().toString();
                // The mailto scheme limits the chooser to email apps; the subject comes from the
                // title view and the body from the message field.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@vendor.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,tiltleTextView.getText().toString());
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                context.startActivity(Intent.createChooser(emailIntent, "Send email..."));

            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no call
                // permission; the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "1800000000", null));
                context.startActivity(intent);

            }
        });

    }

    private void initView() {
        closeButton = findViewById(R.id.close_button);
        tiltleTextView = findViewById(R.id.tiltle_text_view);
        msgTextView = findViewById(R.id.msg_text_view);
        sendButton = findViewById(R.id.send_button);
        callButton = findViewById(R.id.call_button);
        messageEditText = findViewById(R.id.message_edit_text);
        wifiNameTextView = findViewById(R.id.wifi_name_text_view);
    }
}
