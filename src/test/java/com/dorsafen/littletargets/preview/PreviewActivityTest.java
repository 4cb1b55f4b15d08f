/*
 * Drives PreviewActivity through Robolectric. It checks the texts of the five label buttons, and
 * that a selection shows through one visible dot and the preview image's drawable resource.
 * Tapping another label opens a confirm dialog: cancel keeps the old label and accept switches to
 * the new one. The back button starts MainActivity and then finishes the activity. The helpers
 * assertSelected and tap read the shared activity field, so the test must build it before calling
 * them.
 */
package com.dorsafen.littletargets.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsafen.littletargets.MainActivity;
import com.dorsafen.littletargets.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Experience mode's labels, the switch dialog and the way back. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Button ids in label order, so index i matches names[i] and the index given to assertSelected
     * and tap.
     */
    private static final int[] BTNS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    private PreviewActivity activity;

    /**
     * Only the button at index may show its dot; the others must be INVISIBLE, not GONE. The
     * preview must come from the given drawable, as Robolectric's shadow records its source
     * resource.
     */
    private void assertSelected(int index, int image) {
        for (int i = 0; i < BTNS.length; i++) {
            int dot = activity.findViewById(BTNS[i]).findViewById(R.id.dot).getVisibility();
            assertEquals(i == index ? View.VISIBLE : View.INVISIBLE, dot);
        }
        ImageView preview = activity.findViewById(R.id.previewImage);
        assertEquals(image, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the latest dialog shown in this test, or null if none has been shown yet. If the
     * click itself opens nothing, an earlier dialog can come back.
     */
    private Dialog tap(int index) {
        activity.findViewById(BTNS[index]).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void switchingLabelAsksFirstAndBackReturnsToLaunch() {
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        String[] names = {"全部", "任意时间", "早上", "中午", "晚上"};
        for (int i = 0; i < BTNS.length; i++) {
            TextView text = activity.findViewById(BTNS[i]).findViewById(R.id.text);
            assertEquals(names[i], text.getText().toString());
        }
        assertSelected(0, R.drawable.preview_all);
        // Tapping the label already selected opens no dialog. This check only works before any
        // dialog has appeared, because tap returns the latest one.
        assertNull(tap(0));

        Dialog ask = tap(2);
        assertEquals("请问是要将当前标签切换为：「早上」吗？",
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertFalse(ask.isShowing());
        assertSelected(0, R.drawable.preview_all);

        // A second tap opens a new dialog; accepting it moves both the dot and the image to label
        // 2.
        ask = tap(2);
        ask.findViewById(R.id.btn_accept).performClick();
        assertFalse(ask.isShowing());
        assertSelected(2, R.drawable.preview_morning);

        activity.findViewById(R.id.backLaunch).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The finish is checked only after 100 ms of posted main-looper work has run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
