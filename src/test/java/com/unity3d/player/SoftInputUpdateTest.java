/*
 * Checks that a soft-input report runs on the main looper and updates the player's text, hidden
 * and closed flags.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftInputUpdateTest {

    @Test
    public void softInputReportSetsTextHidesInputAndClosesOnState1() {
        UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());
        player.reportSoftInput("你好", 0, false);
        // reportSoftInput only posts the update, so the looper must run before the fields change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", player.inputText);
        assertTrue(!player.inputHidden && !player.inputClosed);

        // With hide set, the text is expected to stay unchanged while input is hidden, and state 1
        // closes it.
        player.reportSoftInput("不显示", 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", player.inputText);
        assertTrue(player.inputHidden && player.inputClosed);
    }
}
