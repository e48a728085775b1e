/*
 * Bottom sheet offering close, add-area and edit-area buttons, built and wired entirely in the
 * constructor, which inflates the layout, looks up the views and attaches the click handlers. Each
 * handler forwards to the Callback set through setButtonCallback. Only when no callback is set
 * does a handler dismiss the sheet itself, so with a callback it is the callback that decides
 * whether to close. Back presses and outside touches do not cancel the sheet.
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

public class AreaBottomDialog extends BottomSheetDialog {


    private ImageView closeButton;
    private TextView tiltleTextView;
    private Button addAreaButton, editAreaButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the title view visible as well as setting its text; it can be called right after
     * construction because the views are bound there.
     */
    public void setTitle(String title) {

        tiltleTextView.setVisibility(View.VISIBLE);
        tiltleTextView.setText(title);
    }

    public void setButtonCallback(Callback callback){
        this.callback=callback;
    }
    public AreaBottomDialog(@NonNull Context context) {
        super(context,R.style.dialog);

        // The layout must be set before initView, because initView finds its views in it, and the
        // click wiring below needs those views.
        setContentView(R.layout.area_bottom_sheet);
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

        addAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null)
                    callback.onAddButtonClick();
                else
                   dismiss();

            }
        });

        editAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(callback!=null)
                    callback.onEditButtonClick();
                else
                    dismiss();
            }
        });
    }

    private Callback callback;
    public interface Callback {
       void onCloseButtonClick();
        void onAddButtonClick();
        void onEditButtonClick();
    }
    private void initView() {
        closeButton = findViewById(R.id.close_button);
        tiltleTextView = findViewById(R.id.tiltle_text_view);
        addAreaButton = findViewById(R.id.add_area_button);
        editAreaButton = findViewById(R.id.edit_area_button);

    }
}
