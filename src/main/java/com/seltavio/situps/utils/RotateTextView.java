/*
 * TextView that draws its text turned a quarter turn counter-clockwise. onMeasure swaps the text
 * bounds, taking width from text height and height from text width, and it stores the paint and
 * bounds that onDraw then reuses. For that reason onDraw depends on onMeasure having run first.
 */
package com.seltavio.situps.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RotateTextView extends TextView {
    private Rect textBounds = new Rect();
    private TextPaint paint;
    private int textColor;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = getCurrentTextColor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint = getPaint();

        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // The width adds the descent so that descenders below the baseline are not clipped.
        setMeasuredDimension((int) (textBounds.height() + paint.descent()), textBounds.width());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(getCurrentTextColor());
        // The pivot at the text width and the y offset below together place the rotated text
        // inside the swapped bounds.
        canvas.rotate(-90, textBounds.width(), 0);
        canvas.drawText(getText().toString(), 0, -textBounds.width() + textBounds.height(), paint);
    }
}
