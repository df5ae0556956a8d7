package com.seltavio.situps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Builds the month chart: one bar per x value (the day), its height scaled so the largest value
 * reaches the top less a margin. Points below zero (the empty month's -1000) draw nothing.
 */
public class ChartRenderer {

    private final Context context;

    public ChartRenderer(Context context) {
        this.context = context;
    }

    /**
     * Each list of xLists must be at least as long as the list of yLists at the same index.
     */
    public View createChartView(List<List<Double>> xLists, List<List<Double>> yLists, boolean calories) {
        return new BarChartView(context, xLists, yLists, calories);
    }

    private static class BarChartView extends View {
        private final List<List<Double>> xLists;
        private final List<List<Double>> yLists;
        private final Paint barPaint = new Paint();
        private final Paint gridPaint = new Paint();

        BarChartView(Context context, List<List<Double>> xLists, List<List<Double>> yLists, boolean calories) {
            super(context);
            this.xLists = xLists;
            this.yLists = yLists;
            // Sit-ups in green, calories in orange.
            barPaint.setColor(calories ? 0xFFF57C00 : 0xFF519008);
            gridPaint.setColor(Color.GRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float width = getWidth();
            float height = getHeight();
            // Six lines, at every fifth of the height, top and bottom edges included.
            for (int i = 0; i < 6; i++) {
                canvas.drawLine(0F, i * height / 5, width, i * height / 5, gridPaint);
            }
            double maxX = 0;
            double maxY = 0;
            for (int s = 0; s < yLists.size(); s++) {
                for (int i = 0; i < yLists.get(s).size(); i++) {
                    maxX = Math.max(maxX, xLists.get(s).get(i));
                    maxY = Math.max(maxY, yLists.get(s).get(i));
                }
            }
            // With no positive day or value only the grid is drawn, and no division by zero
            // occurs.
            if (maxX <= 0 || maxY <= 0) {
                return;
            }
            // One slot per day up to the largest: width 310 with day 31 gives slots of 10.
            float slot = (float) (width / maxX);
            // A 5% margin, so the largest bar reaches 95% of the height.
            float top = height / 20;
            for (int s = 0; s < yLists.size(); s++) {
                for (int i = 0; i < yLists.get(s).size(); i++) {
                    double x = xLists.get(s).get(i);
                    double y = yLists.get(s).get(i);
                    // Skips the empty month's -1000 and any day or value of zero.
                    if (x <= 0 || y <= 0) {
                        continue;
                    }
                    // Days are 1-based; the bar takes the middle 60% of its slot, e.g. day 1 with
                    // slot 10 spans 2 to 8.
                    float left = (float) ((x - 1) * slot + slot * 0.2f);
                    float barHeight = (float) (y / maxY * (height - top));
                    canvas.drawRect(left, height - barHeight, left + slot * 0.6f, height, barPaint);
                }
            }
        }
    }
}
