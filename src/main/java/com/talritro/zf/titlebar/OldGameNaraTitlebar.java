package com.talritro.zf.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.zf.R;

/**
 * The title bar above the main screen: a title between a left and a right button. A click listener
 * set on the bar receives the clicks of both buttons.
 */
public class OldGameNaraTitlebar extends RelativeLayout {
    private final Button leftButton;
    private final Button rightButton;
    private final TextView title;

    public OldGameNaraTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_titlebar, this, true);
        leftButton = findViewById(R.id.title_left_btn);
        rightButton = findViewById(R.id.title_right_btn);
        title = findViewById(R.id.title_bar_text);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
    }

    public void setLeftVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }
}
