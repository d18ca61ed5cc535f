package com.it.helthee.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given colour, underlined or not. Callers supply onClick.
 */
public abstract class ClickableSpanApp extends ClickableSpan {

    private final int color;
    private final boolean underline;

    public ClickableSpanApp(int color, boolean underline) {
        this.color = color;
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
