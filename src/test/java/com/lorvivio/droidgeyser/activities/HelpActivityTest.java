/*
 * Checks that each row of the help screen starts its intent. The two mail rows each start a
 * chooser wrapping the same support mail, the call row dials a fixed number, and the website row
 * opens a fixed address.
 */
package com.lorvivio.droidgeyser.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lorvivio.droidgeyser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * Clicks a row and returns the next activity intent Robolectric recorded, or null if none was
     * started.
     */
    private static Intent tap(HelpActivity help, int row) {
        help.findViewById(row).performClick();
        return shadowOf(help).getNextStartedActivity();
    }

    /**
     * The mail has to be a SEND of type message/rfc822 inside a chooser, with exactly one
     * recipient.
     */
    private static void assertMail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@lorvivio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void eachRowStartsItsIntent() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        // Both mail rows are expected to produce the same chooser.
        assertMail(tap(help, R.id.txt_send_mail));
        assertMail(tap(help, R.id.txt_email_feedback));
        Intent dial = tap(help, R.id.txt_call);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+10000000000"), dial.getData());
        Intent web = tap(help, R.id.txt_website);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://smart.example"), web.getData());
    }
}
