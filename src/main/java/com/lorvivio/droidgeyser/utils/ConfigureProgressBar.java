/*
 * Full-screen, non-cancelable popup that shows a configuration progress arc with a percentage
 * label over a ripple animation. The constructor inflates the layout, binds the views, starts the
 * ripple and links the arc's change listener to the label. Callers then only push values through
 * setProgress and read them back with getProgress.
 */
package com.lorvivio.droidgeyser.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.droidgeyser.R;
import com.skyfishjy.library.RippleBackground;
import com.triggertrap.seekarc.SeekArc;

public class ConfigureProgressBar extends Dialog {


    private RippleBackground rippleBackground;
    private TextView progressIndicatorTextView;
    private SeekArc configureProgressBar;
    private LinearLayout touchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Passes the value straight to the arc; the label changes only through the change listener set
     * in the constructor.
     */
    public void setProgress(int progress){

        configureProgressBar.setProgress(progress);
    }

    public int getProgress() {
        return configureProgressBar.getProgress();
    }

    public ConfigureProgressBar(@NonNull Context context) {
        // The platform full-screen no-title theme makes the popup cover the whole screen, and
        // because setCancelable(false) keeps back presses from closing it, the owner has to
        // dismiss it.
        super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        setContentView(R.layout.configure_popup);
        initView();
        setCancelable(false);
        // Consumes touches so they don't reach views behind the popup
        touchHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rippleBackground.startRippleAnimation();
        configureProgressBar.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // The label shows the raw progress followed by a percent sign, so 45 becomes
                // "45%".
                progressIndicatorTextView.setText(progress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });




    }



    private void initView() {

        rippleBackground = findViewById(R.id.rippleBackground);
        progressIndicatorTextView = findViewById(R.id.progress_indicator_text_view);
        configureProgressBar = findViewById(R.id.configure_progress_bar);
        touchHandler = findViewById(R.id.touch_handler);
    }
}
