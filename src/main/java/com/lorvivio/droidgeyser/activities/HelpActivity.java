/*
 * Help screen with four tappable rows. Two rows start the same send-email intent addressed to the
 * lorvivio_email string resource. One opens the dialer with the lorvivio_phone resource, and one
 * opens a fixed web address in a viewer app. BackToGeyser takes a View, the signature a layout
 * onClick handler needs, and fades in the back arrow before going back.
 */
package com.lorvivio.droidgeyser.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.lorvivio.droidgeyser.R;

import io.fabric.sdk.android.Fabric;

public class HelpActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_help);
        ConstraintLayout txt_send_mail=findViewById(R.id.txt_send_mail);
        ConstraintLayout txt_call=findViewById(R.id.txt_call);
        ConstraintLayout txt_email_feedback=findViewById(R.id.txt_email_feedback);
        ConstraintLayout txt_website=findViewById(R.id.txt_website);
        txt_send_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = getString(R.string.lorvivio_email);
                // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle
                // email, and EXTRA_EMAIL must be a String array even for a single address.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                intent.setType("message/rfc822");
                // A chooser is shown every time, so no default email app is ever remembered.
                HelpActivity.this.startActivity(Intent.createChooser(intent, "Choose an Email client :"));

            }
        });

        // Does exactly what the send-mail row does: same address, same intent type, same chooser.
        txt_email_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailAddress = getString(R.string.lorvivio_email);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                intent.setType("message/rfc822");
                HelpActivity.this.startActivity(Intent.createChooser(intent, "Choose an Email client :"));

            }
        });


        txt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = getString(R.string.lorvivio_phone);
                // ACTION_DIAL only fills in the dialer and waits for the user to press call, so no
                // call permission is needed. Uri.parse takes the resource text as is.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(uri));
                HelpActivity.this.startActivity(callIntent);

            }
        });


        txt_website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the email and phone rows, this address is written in the code rather than
                // read from a string resource.
                Uri webpage = Uri.parse("http://smart.example");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(myIntent);
            }
        });

    }

    public void BackToGeyser(View view){
        ImageView gotoHomeFromHelpPage=findViewById(R.id.back_arrow_to_geyser_id);
        // Fades the arrow in as tap feedback; onBackPressed then closes the screen straight away.
        gotoHomeFromHelpPage.startAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
        gotoHomeFromHelpPage.setVisibility(View.VISIBLE);
        onBackPressed();
    }
}
