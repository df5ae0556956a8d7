/*
 * Draws six evenly spaced horizontal grid lines and three bars at the left, centre and right. Bar
 * heights are scaled so the largest value fills the view height minus a margin of a quarter
 * segment, with the other two in proportion. setValues stores the values and computes heights
 * right away. onSizeChanged recomputes them through recalculateBars, since every height depends on
 * the view size, and both paths invalidate to redraw.
 */
package com.seltavio.situps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ChartView extends View {

    /**
     * 1, 2, 3数字代表着空间的方位，依次为左，中，右
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * One fifth of the view height, so a 400 px view gives 80.
     */
    private float segmentHeight;
    /**
     * A quarter of a segment, i.e. viewHeight / 20, kept free above the tallest bar.
     */
    private float barMargin;
    private float valueOne;
    private float valueTwo;
    private float valueThree;
    /**
     * Index of the largest value: 0, 1 or 2 for left, centre or right. Ties go to the earliest
     * index.
     */
    private int maxIndex;
    private float barOneHeight;
    private float barTwoHeight;
    private float barThreeHeight;


    // 创建画刷
    private Paint barPaint;

    private Paint gridPaint;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 新建画笔
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(0.1F);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(0xFF519008);
        barPaint.setStrokeWidth(1.0F);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // segmentHeight must be set before recalculateBars, which derives barMargin from it.
        segmentHeight = viewHeight / 5;
        recalculateBars();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制网格
        for (int i = 0; i < 6; i++) {
            float y = i * segmentHeight + 0F;
            canvas.drawLine(0F, y, viewWidth, y, gridPaint);
        }
        // 绘制柱形
        canvas.drawRect(viewWidth * 0.14f - viewWidth / 10,
                viewHeight - barOneHeight, viewWidth * 0.14f + viewWidth / 10,
                viewHeight, barPaint);
        canvas.drawRect(viewWidth * 0.5f - viewWidth / 10,
                viewHeight - barTwoHeight, viewWidth * 0.5f + viewWidth / 10,
                viewHeight, barPaint);
        canvas.drawRect(viewWidth - viewWidth * 0.14f - viewWidth / 10,
                viewHeight - barThreeHeight, viewWidth - viewWidth * 0.14f
                        + viewWidth / 10, viewHeight, barPaint);
    }

    public void setValues(float vOne, float vTwo, float vThree) {
        valueOne = vOne;
        valueTwo = vTwo;
        valueThree = vThree;
        // All-zero values give flat bars and avoid dividing by a zero maximum.
        if (valueOne == 0 && valueTwo == 0 && valueThree == 0) {
            barOneHeight = 0;
            barTwoHeight = 0;
            barThreeHeight = 0;
        } else {
            // Called before the first layout, the size is 0 and all heights come out 0.
            // onSizeChanged later recomputes them from the stored values.
            barMargin = segmentHeight / 4;
            if (valueOne >= vTwo && valueOne >= vThree) {
                maxIndex = 0;
            } else if (valueTwo >= vOne && valueTwo >= vThree) {
                maxIndex = 1;
            } else if (valueThree >= vOne && valueThree >= vTwo) {
                maxIndex = 2;
            }
            switch (maxIndex) {
                case 0:
                    // E.g. values 10, 5, 0 in a 400 px view: the margin is 20, so the bars are
                    // 380, 190 and 0.
                    barOneHeight = viewHeight - barMargin;
                    barTwoHeight = vTwo / vOne
                            * (viewHeight - barMargin);
                    barThreeHeight = vThree / vOne
                            * (viewHeight - barMargin);
                    break;
                case 1:
                    barTwoHeight = viewHeight - barMargin;
                    barOneHeight = vOne / vTwo
                            * (viewHeight - barMargin);
                    barThreeHeight = vThree / vTwo
                            * (viewHeight - barMargin);
                    break;
                case 2:
                    barThreeHeight = viewHeight - barMargin;
                    barOneHeight = vOne / vThree
                            * (viewHeight - barMargin);
                    barTwoHeight = vTwo / vThree
                            * (viewHeight - barMargin);
                    break;
            }
        }

        invalidate();
    }

    /**
     * Repeats the setValues scaling from the stored values at the current size, and is invoked
     * from onSizeChanged.
     */
    public void recalculateBars() {
        barMargin = segmentHeight / 4;
        if (valueOne == 0 && valueTwo == 0 && valueThree == 0) {
            barOneHeight = 0;
            barTwoHeight = 0;
            barThreeHeight = 0;
        } else {
            if (valueOne >= valueTwo && valueOne >= valueThree) {
                maxIndex = 0;
            } else if (valueTwo >= valueOne && valueTwo >= valueThree) {
                maxIndex = 1;
            } else if (valueThree >= valueOne && valueThree >= valueTwo) {
                maxIndex = 2;
            }
            switch (maxIndex) {
                case 0:
                    barOneHeight = viewHeight - barMargin;
                    barTwoHeight = valueTwo / valueOne
                            * (viewHeight - barMargin);
                    barThreeHeight = valueThree / valueOne
                            * (viewHeight - barMargin);
                    break;
                case 1:
                    barTwoHeight = viewHeight - barMargin;
                    barOneHeight = valueOne / valueTwo
                            * (viewHeight - barMargin);
                    barThreeHeight = valueThree / valueTwo
                            * (viewHeight - barMargin);
                    break;
                case 2:
                    barThreeHeight = viewHeight - barMargin;
                    barOneHeight = valueOne / valueThree
                            * (viewHeight - barMargin);
                    barTwoHeight = valueTwo / valueThree
                            * (viewHeight - barMargin);
                    break;
            }
        }

        invalidate();
    }

}
