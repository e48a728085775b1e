/*
 * A bottom sheet that cannot be cancelled, with an optional title, an optional message, a close
 * button and an OK button. The constructor loads the layout, finds the views, then wires both
 * buttons. Each button hands its click to the Callback when one is set; otherwise it just
 * dismisses the dialog. The title and message setters show their view and fill in its text.
 */
package com.lorvivio.droidgeyser.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;

public class SimpleBottomDialog extends BottomSheetDialog {

    private ImageView closeButton;
    private TextView tiltleTextView, msgTextView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the title view visible each time a title is set, whether from a String or a resource
     * id; no method here hides it again.
     */
    public void setTitle(String title) {
        tiltleTextView.setVisibility(View.VISIBLE);
        tiltleTextView.setText(title);
    }

    @Override
    public void setTitle(int titleResId) {
        tiltleTextView.setVisibility(View.VISIBLE);
        tiltleTextView.setText(titleResId);
    }

    /**
     * Works like setTitle for the message view, taking either a String or a string resource id.
     */
    public void setMessage(String message) {
        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.setText(message);
    }

    public void setMessage(int messageResId) {
        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.setText(messageResId);
    }

    public void setButtonCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Null until setButtonCallback is called, and it may be set back to null; the listeners read
     * it at click time.
     */
    private Callback callback;

    /**
     * Order matters: findViewById in initView only finds views after setContentView, and the
     * listeners must be attached after initView fills the fields. setCancelable(false) stops back
     * presses and outside touches from closing the sheet.
     */
    public SimpleBottomDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.simple_bottom_sheet_dialog);
        initView();
        setCancelable(false);
        closeButton.setOnClickListener(new
                                               View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       // When a callback is set, the dialog is not
                                                       // dismissed here, so the callback has to close it
                                                       // itself.
                                                       if (callback != null) {
                                                           callback.onCloseButtonClick();
                                                       } else {
                                                           dismiss();
                                                       }
                                                   }
                                               }
        );
        okButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onOkButtonClick();
                        } else {
                            dismiss();
                        }
                    }
                }
        );
    }

    private void initView() {
        closeButton = findViewById(R.id.close_button);
        tiltleTextView = findViewById(R.id.tiltle_text_view);
        msgTextView = findViewById(R.id.msg_text_view);
        okButton = findViewById(R.id.ok_button);
    }

    public interface Callback {
        public void onCloseButtonClick();

        public void onOkButtonClick();
    }

}
