/*
 * Covers the privacy notice MainActivity shows on first launch. The notice holds one link span,
 * whose click opens the policy text in a dialog. Agreeing closes the notice, starts the camera and
 * stores the "private" flag, so a later launch skips the notice. Disagreeing finishes the
 * activity, with no camera and nothing stored.
 */
package com.fenlerix.ruilishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.fenlerix.ruilishiv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import helper.PrivacyLinkSpan;

@RunWith(RobolectricTestRunner.class)
public class PrivacyStartTest extends AppTestSupport {

    @Test
    public void agreeingStartsTheCameraAndIsRemembered() {
        MainActivity first = launch(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(first.cameraStarted);
        TextView content = dialog.findViewById(R.id.tv_content);
        PrivacyLinkSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), PrivacyLinkSpan.class);
        // Characters 55 to 61 are the bracketed policy title, and that text is the notice's only
        // link.
        assertEquals("《隐私政策》", content.getText().subSequence(55, 61).toString());
        assertEquals(1, links.length);
        // The click opens a second dialog, which becomes the latest, holding the privacy_policy
        // string.
        links[0].onClick(content);
        assertEquals(first.getString(R.string.privacy_policy),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // The policy dialog is dismissed first, so the agree button on the notice is pressed next.
        ShadowDialog.getLatestDialog().dismiss();
        dialog.findViewById(R.id.tv_agreee).performClick();
        idle(300);
        assertFalse(dialog.isShowing());
        assertTrue(first.cameraStarted);
        // Agreeing both starts the camera and builds its client.
        assertNotNull(first.camera.client);
        assertTrue(SPUtils.getInstance().getBoolean("private"));

        // Reset so that a dialog shown by the second launch would be the only one; null means none
        // was shown.
        ShadowDialog.reset();
        MainActivity second = launch(MainActivity.class);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertTrue(second.cameraStarted);
    }

    @Test
    public void disagreeingLeavesTheApp() {
        MainActivity activity = launch(MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unAgree).performClick();
        idle(300);
        // Disagreeing finishes the activity without starting the camera or storing the flag.
        assertTrue(activity.isFinishing());
        assertFalse(activity.cameraStarted);
        assertFalse(SPUtils.getInstance().getBoolean("private"));
    }
}
