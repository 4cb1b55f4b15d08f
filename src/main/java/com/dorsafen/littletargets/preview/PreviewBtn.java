/*
 * A label button that inflates its own text and dot views and marks selection by showing the dot
 * and darkening the text.
 */
package com.dorsafen.littletargets.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsafen.littletargets.R;

public class PreviewBtn extends LinearLayout {

    private TextView text;
    private View dot;

    public PreviewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.preview_btn, this);
        text = (TextView) findViewById(R.id.text);
        dot = findViewById(R.id.dot);
    }

    public void setName(String name) {
        if (text != null) {
            text.setText(name);
        }
    }

    /**
     * Does not call super, so the view's built-in selected state stays unchanged; INVISIBLE keeps
     * the dot's space so the text does not shift. Nothing happens if either child view was not
     * found.
     */
    @Override
    public void setSelected(boolean select) {
        if (dot != null && text != null) {
            if (select) {
                dot.setVisibility(VISIBLE);
                text.setTextColor(getResources().getColor(R.color.dark_black));
            } else {
                dot.setVisibility(INVISIBLE);
                text.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
    }
}
