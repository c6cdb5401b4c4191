// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting, not served): only the
// members the app calls. It draws its data plainly: one ring of arcs, each entry's share of the
// total in its data set's colour, with a hole of the given radius (percent of the ring).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private float holeRadius = 50f;
    private int holeColor = 0x00000000;
    private boolean highlightPerTap = true;
    private boolean touchEnabled = true;
    private float transparentCircleRadius = 55f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setHoleRadius(float percent) { holeRadius = percent; }

    public float getHoleRadius() { return holeRadius; }

    public void setHoleColor(int color) { holeColor = color; }

    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public void setData(PieData data) { this.data = data; }

    public PieData getData() { return data; }

    /** Nothing is highlighted by the stand-in; null clears, as in the library. */
    public void highlightValues(Object[] highs) { }

    /**
     * Slices are drawn with no value text and no translucent ring, and the touch and highlight
     * settings change nothing, unlike MPAndroidChart, which draws both and handles taps.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) return;
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = 0f;
        for (PieEntry e : entries) total += Math.max(0f, e.getValue());
        if (total <= 0f || Float.isNaN(total)) return;
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        float start = -90f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.max(0f, entries.get(i).getValue()) / total;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(box, start, sweep, true, paint);
            start += sweep;
        }
        paint.setColor(holeColor);
        canvas.drawCircle(box.centerX(), box.centerY(), size / 2f * holeRadius / 100f, paint);
    }
}
