/*
 * A vertical LinearLayout that puts its own label TextView first. For each EditText child added,
 * it copies the field's hint into that label and shows the label only while the field holds text.
 * A hidden label is INVISIBLE rather than GONE, so it keeps its space and the field does not jump
 * when the label appears.
 */
package com.it.helthee.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;

/**
 * Holds an EditText and shows its hint as a centred label above it while the field has text.
 */
public class FloatLabelLayoutCenter extends LinearLayout {

    private final TextView label;

    public FloatLabelLayoutCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setTextColor(ContextCompat.getColor(context, R.color.float_label_text));
        label.setVisibility(INVISIBLE);
        // Calls super.addView directly so the override below never sees the label; index -1
        // appends it.
        super.addView(label, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            final EditText editText = (EditText) child;
            // Each EditText added overwrites the label text with its own hint, and every such
            // field's watcher toggles this one shared label.
            label.setText(editText.getHint());
            // Sets the starting state for a field that already holds text, because the watcher
            // only reacts to later edits.
            showLabel(editText.length() > 0);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    showLabel(s.length() > 0);
                }
            });
        }
        // Children added here go after the label, so the label stays above them.
        super.addView(child, index, params);
    }

    private void showLabel(boolean show) {
        label.setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
