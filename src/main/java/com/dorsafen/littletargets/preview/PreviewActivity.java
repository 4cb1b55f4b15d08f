/*
 * Shows a preview screen with five label buttons and one image, where picking a different button
 * asks for confirmation in a dialog before the image switches. The lists btns and images and the
 * array names are read in parallel by index, so button i shows names[i] and, once selected,
 * images[i]. onCreate wires the buttons, showSwitchDlg gates each change, and selectLabel applies
 * it and records selectedIndex. The back view starts MainActivity and finishes this screen shortly
 * after.
 */
package com.dorsafen.littletargets.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.xubo.statusbarutils.StatusBarUtils;
import com.dorsafen.littletargets.MainActivity;
import com.dorsafen.littletargets.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends Activity {

    /**
     * Filled in onCreate in the same order as images and names; the three must keep the same
     * length and order, because selectLabel and showSwitchDlg index all of them with one value.
     */
    private List<PreviewBtn> btns = new ArrayList<>();
    private List<Integer> images = new ArrayList<>();
    private String[] names = new String[]{"全部", "任意时间", "早上", "中午", "晚上"};
    /**
     * Index of the label on display; starts at 0 and changes only after a confirmed switch, so
     * tapping the current button opens no dialog.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Failures from the status bar library are logged and ignored so the screen still
            // opens.
            StatusBarUtils.setStatusBarTransparenLight(this);
        } catch (Exception e) {
            Log.e("LaunchActivity", "setStatusBarError", e);
        }

        setContentView(R.layout.app_preview);

        View backlaunch = findViewById(R.id.backLaunch);
        // A layout without the back view simply gets no back action.
        if (backlaunch != null) {
            backlaunch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goLaunchActivity();
                }
            });
        }

        // init btn list
        btns.add((PreviewBtn) findViewById(R.id.btn0));
        btns.add((PreviewBtn) findViewById(R.id.btn1));
        btns.add((PreviewBtn) findViewById(R.id.btn2));
        btns.add((PreviewBtn) findViewById(R.id.btn3));
        btns.add((PreviewBtn) findViewById(R.id.btn4));
        images.add(R.drawable.preview_all);
        images.add(R.drawable.preview_anytime);
        images.add(R.drawable.preview_morning);
        images.add(R.drawable.preview_noon);
        images.add(R.drawable.preview_evening);

        // init btn names, event
        for (int i = 0; i < btns.size(); i++) {
            PreviewBtn btn = btns.get(i);
            btn.setName(names[i]);
            // Copied into a final local so each listener keeps its own button index rather than
            // the loop counter.
            final int index = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != index) {
                        showSwitchDlg(index);
                    }
                }
            });
        }

        // Marks the first button and shows its image when the screen opens.
        selectLabel(0);
    }

    private void selectLabel(int index) {
        // Indexes past the end of the button list are ignored.
        if (index >= btns.size()) {
            return;
        }
        // All buttons are cleared first so exactly one shows as selected afterwards.
        for (PreviewBtn btn : btns) {
            btn.setSelected(false);
        }
        ImageView imageView = findViewById(R.id.previewImage);
        PreviewBtn btn = btns.get(index);
        btn.setSelected(true);
        imageView.setImageResource(images.get(index));
        selectedIndex = index;
    }

    private void showSwitchDlg(final int index) {
        String label = names[index];
        try {
            // No dialog is built for an activity that is already finishing.
            if (this.isFinishing()) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Non-cancelable, so only the cancel or accept view closes the dialog.
            builder.setCancelable(false);
            View view = View.inflate(this, R.layout.preview_alert, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // set width
            try {
                View launchWindow = findViewById(R.id.launch_window);
                if (launchWindow != null) {
                    // Width is applied after show() and is 80 percent of launch_window's width,
                    // for example 1080 px gives 864 px; if that view is not found, the dialog
                    // keeps its default width.
                    int width = (int) (launchWindow.getWidth() * 0.8);
                    dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            } catch (Exception e) {
                Log.e("PreviewActivity", "setDialog width error", e);
            }
            View cancel = view.findViewById(R.id.btn_cancel);
            View accept = view.findViewById(R.id.btn_accept);
            TextView text = (TextView) view.findViewById(R.id.message);

            if (text != null) {
                String content = "请问是要将当前标签切换为：「%s」吗？";
                text.setText(String.format(content, label));
            }
            if (cancel != null) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            if (accept != null) {
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The label switches only here, after the user accepts.
                        dialog.dismiss();
                        selectLabel(index);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PreviewActivity", "showSCActivity error", e);
        }
    }

    private void goLaunchActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // The new activity is started first and this one finishes 100 ms later through a handler
        // on the thread that ran the click.
        new Handler().postDelayed(() -> finish(), 100);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
