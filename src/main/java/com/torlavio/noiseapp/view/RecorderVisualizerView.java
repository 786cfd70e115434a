/*
 * Draws a strip of vertical bars, one for each value passed to addAmplitude, centred on the view's
 * midline, and drops the oldest bar as new ones arrive. onSizeChanged stores the size and creates
 * the list, so it must run before clear or addAmplitude is called.
 */
package com.torlavio.noiseapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torlavio.noiseapp.R;

import java.util.ArrayList;
import java.util.List;

public class RecorderVisualizerView extends View {

    private Paint linePaint = new Paint();

    private List<Float> amplitudes;

    private int width;
    private int height;
    private static final int LINE_WIDTH = 50;
    private static final int LINE_SCALE = 5;

    public RecorderVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(ContextCompat.getColor(context, R.color.orange));
        linePaint.setStrokeWidth(LINE_WIDTH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Each resize replaces the list and discards the bars already collected.
        amplitudes = new ArrayList<>(width / LINE_WIDTH);
    }

    public void clear() {
        amplitudes.clear();
    }

    public void addAmplitude(float amplitude) {
        // With a width of 1000, removal starts once there are 20 bars, which leaves at most 19.
        amplitudes.add(amplitude);
        // drop the oldest bar once the bars fill the view's width
        if (amplitudes.size() * LINE_WIDTH >= width) amplitudes.remove(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float curX = 0;
        int centerY = height / 2;
        // each amplitude is a vertical bar centred on the middle line
        for (float f : amplitudes) {
            f *= LINE_SCALE;
            // x moves before each bar is drawn, so the first bar sits at x = 50. An amplitude of
            // 10 spans 25 pixels on each side of the centre.
            curX += LINE_WIDTH;
            canvas.drawLine(curX, centerY + f / 2, curX, centerY - f / 2, linePaint);
        }
    }
}
