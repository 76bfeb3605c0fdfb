/*
 * Shows the rate dialog in a host built by SettingsFragmentTest.openHost, then checks that its
 * positive button opens a store page and removes the dialog fragment.
 */
package personal.mbbibbo.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rate dialog (the app shows it nowhere; the test shows it itself). */
@RunWith(RobolectricTestRunner.class)
public class RtaDialogFragmentTest {

    @Test
    public void okOpensTheStorePageAndDismisses() {
        FragmentActivity activity = SettingsFragmentTest.openHost();
        RtaDialogFragment dialog = RtaDialogFragment.newInstance(0);
        dialog.show(activity.getSupportFragmentManager(), "rta");
        // Runs the show transaction now, so getDialog returns the built AlertDialog before its
        // button is clicked.
        activity.getSupportFragmentManager().executePendingTransactions();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the started activity and the fragment manager
        // are read.
        SettingsFragmentTest.idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=personal.mbbibbo.screenfilter"), store.getData());
        // A null lookup under the tag "rta" shows the dialog was dismissed and its fragment
        // removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rta"));
    }
}
