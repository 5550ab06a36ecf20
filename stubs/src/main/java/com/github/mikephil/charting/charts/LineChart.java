// Stand-in for MPAndroidChart's LineChart (the library is not served here): draws each data set
// as a line (cubic when its mode says so) with its circles, the axis end labels, the legend, and
// for a highlighted value its indicator lines and the marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

public class LineChart extends BarLineChartBase<LineData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("#.#");

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(dp(12));
        if (mData == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        RectF c = getContentRect();
        drawAxes(canvas, c);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        if (mLegend.isEnabled()) {
            drawLegend(canvas);
        }
        drawHighlights(canvas, c);
    }

    /**
     * Only the two end values of each axis get a label, and no grid lines are drawn. The library
     * spreads labels and grid lines over the whole range instead.
     */
    private void drawAxes(Canvas canvas, RectF c) {
        if (mDrawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        canvas.drawLine(c.left, c.top, c.left, c.bottom, paint);
        canvas.drawLine(c.right, c.top, c.right, c.bottom, paint);
        canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(dp(mAxisLeft.getTextSize()));
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(labelFormat.format(mAxisLeft.mAxisMaximum), c.left - dp(4), c.top + dp(8), paint);
        canvas.drawText(labelFormat.format(mAxisLeft.mAxisMinimum), c.left - dp(4), c.bottom, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(labelFormat.format(mAxisRight.mAxisMaximum), c.right + dp(4), c.top + dp(8), paint);
        canvas.drawText(labelFormat.format(mAxisRight.mAxisMinimum), c.right + dp(4), c.bottom, paint);
        float xLabelY = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? c.bottom + dp(14) : c.top - dp(2);
        canvas.drawText(labelFormat.format(mXAxis.mAxisMinimum), c.left, xLabelY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(labelFormat.format(mXAxis.mAxisMaximum), c.right, xLabelY, paint);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        Path path = new Path();
        Entry previous = set.getEntryForIndex(0);
        path.moveTo(getPixelX(previous.getX()), getPixelY(previous.getY()));
        for (int i = 1; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = getPixelX(e.getX());
            float y = getPixelY(e.getY());
            // CUBIC_BEZIER puts both control points halfway along x, at the previous and the
            // current heights. That is the shape the library gives HORIZONTAL_BEZIER, not its
            // intensity-based cubic curve. Every other mode, the stepped ones included, gives
            // straight segments.
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float midX = (getPixelX(previous.getX()) + x) / 2f;
                path.cubicTo(midX, getPixelY(previous.getY()), midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            previous = e;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            int color = set.getCircleColor(i);
            if (Color.alpha(color) == 0) {
                continue;
            }
            Entry e = set.getEntryForIndex(i);
            paint.setColor(color);
            canvas.drawCircle(getPixelX(e.getX()), getPixelY(e.getY()), dp(set.getCircleRadius()), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(getPixelX(e.getX()), getPixelY(e.getY()), dp(set.getCircleHoleRadius()), paint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        paint.setTextSize(dp(mLegend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float formSize = dp(mLegend.getFormSize());
        float total = 0;
        for (ILineDataSet set : mData.getDataSets()) {
            total += formSize + dp(mLegend.getFormToTextSpace()) + paint.measureText(set.getLabel()) + dp(mLegend.getXEntrySpace());
        }
        float x;
        switch (mLegend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2f;
                break;
            case RIGHT:
                x = getWidth() - total;
                break;
            default:
                x = 0;
        }
        float y = getHeight() - dp(10);
        for (ILineDataSet set : mData.getDataSets()) {
            paint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(mLegend.getFormLineWidth()));
                canvas.drawLine(x, y - dp(4), x + formSize, y - dp(4), paint);
            } else if (mLegend.getForm() != Legend.LegendForm.NONE && mLegend.getForm() != Legend.LegendForm.EMPTY) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - formSize, x + formSize, y, paint);
            }
            x += formSize + dp(mLegend.getFormToTextSpace());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, y, paint);
            x += paint.measureText(set.getLabel()) + dp(mLegend.getXEntrySpace());
        }
    }

    private void drawHighlights(Canvas canvas, RectF c) {
        if (mIndicesToHighlight == null) {
            return;
        }
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) {
                continue;
            }
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            float x = getPixelX(e.getX());
            float y = getPixelY(e.getY());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            // This stub always uses this colour (the library's default highlight colour), while
            // the library takes the highlight colour set on the data set.
            paint.setColor(Color.rgb(255, 187, 115));
            if (set.isVerticalHighlightIndicatorEnabled()) {
                canvas.drawLine(x, c.top, x, c.bottom, paint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
            if (mMarker != null) {
                mMarker.refreshContent(e, h);
                mMarker.draw(canvas, x, y);
            }
        }
    }
}
