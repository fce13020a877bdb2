// Replacement for MPAndroidChart v2 LineChart (com.github.mikephil.charting.charts): a View that draws the lines of its data sets over the x labels, with y labels, grid, description, optional legend, drag and pinch zoom along x, and a tap highlight.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.List;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private ChartData<? extends ILineDataSet> data;
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private String description = "Description";
    private float descriptionTextSize = 9f;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    private boolean highlightPerDragEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float minVisibleX = 1f;
    private float maxVisibleX = Float.MAX_VALUE;
    private final float[] extraOffsets = new float[4];
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();

    // viewport: first visible x index and the number of x positions shown
    private float viewStart;
    private float viewCount;
    private int highlightIndex = -1;
    private float lastTouchX;
    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Pinch zoom here changes only the number of x positions shown, around the focus.
        // MPAndroidChart, with scaling enabled, zooms the y axis too.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled || data == null) return false;
                float focus = viewStart + (detector.getFocusX() - contentRect().left) / contentRect().width() * viewCount;
                viewCount = clampCount(viewCount / detector.getScaleFactor());
                viewStart = focus - (detector.getFocusX() - contentRect().left) / contentRect().width() * viewCount;
                clampStart();
                invalidate();
                return true;
            }
        });
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    /** The fewest and most x positions shown at once. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        minVisibleX = Math.max(1f, Math.min(minXRange, maxXRange));
        maxVisibleX = Math.max(minXRange, maxXRange);
        resetViewport();
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = Math.max(6f, Math.min(16f, size));
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * The coefficient is neither clamped nor used for momentum: it scales the drag distance
     * itself, and no fling follows a release. In MPAndroidChart it is kept below 1 and only slows
     * the fling after a drag.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    public void setData(ChartData<? extends ILineDataSet> data) {
        this.data = data;
        highlightIndex = -1;
        resetViewport();
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Drops the data, so the no-data text shows. */
    public void clear() {
        data = null;
        highlightIndex = -1;
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int xCount() {
        return data == null ? 0 : Math.max(1, data.getXVals().size());
    }

    private float clampCount(float count) {
        float max = Math.min(xCount(), maxVisibleX);
        float min = Math.min(minVisibleX, max);
        return Math.max(min, Math.min(max, count));
    }

    private void clampStart() {
        viewStart = Math.max(0f, Math.min(viewStart, xCount() - viewCount));
    }

    private void resetViewport() {
        viewStart = 0f;
        viewCount = clampCount(xCount());
    }

    private RectF contentRect() {
        return new RectF(dp(10 + extraOffsets[0]), dp(10 + extraOffsets[1]),
                getWidth() - dp(10 + extraOffsets[2]), getHeight() - dp(10 + extraOffsets[3]));
    }

    private float xPixel(RectF rect, float index) {
        float span = Math.max(1f, viewCount - 1f);
        return rect.left + (index - viewStart) / span * rect.width();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            // The highlight moves on touch down, where MPAndroidChart highlights on a tap.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                highlightAt(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    RectF rect = contentRect();
                    float dx = event.getX() - lastTouchX;
                    viewStart -= dx / rect.width() * Math.max(1f, viewCount - 1f) * dragDecelerationFrictionCoef;
                    clampStart();
                    if (highlightPerDragEnabled) highlightAt(event.getX());
                    invalidate();
                }
                lastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return true;
    }

    private void highlightAt(float x) {
        RectF rect = contentRect();
        float span = Math.max(1f, viewCount - 1f);
        highlightIndex = Math.round(viewStart + (x - rect.left) / rect.width() * span);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = contentRect();
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(12));
            canvas.drawText(noDataText != null ? noDataText : "", getWidth() / 2f, getHeight() / 2f, paint);
            if (noDataTextDescription != null && !noDataTextDescription.isEmpty()) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + dp(18), paint);
            }
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(rect, paint);
        }

        // y range over all entries, with 10 % space above and below
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                yMin = Math.min(yMin, entry.getVal());
                yMax = Math.max(yMax, entry.getVal());
            }
        }
        if (yMin > yMax) {
            yMin = 0f;
            yMax = 1f;
        }
        float range = yMax - yMin == 0 ? Math.max(1f, Math.abs(yMax)) : yMax - yMin;
        yMin -= range * 0.1f;
        yMax += range * 0.1f;

        drawYAxis(canvas, rect, yMin, yMax);
        drawXAxis(canvas, rect);

        canvas.save();
        canvas.clipRect(rect);
        int visibleEntries = 0;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                if (entry.getXIndex() >= viewStart && entry.getXIndex() <= viewStart + viewCount) visibleEntries++;
            }
        }
        for (ILineDataSet set : data.getDataSets()) {
            drawSet(canvas, rect, set, yMin, yMax, visibleEntries < 100);
        }
        if (highlightIndex >= 0 && highlightIndex < xCount()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            // Only a vertical line at the x index is drawn. MPAndroidChart's line data sets also
            // draw a horizontal highlight line through the value by default.
            paint.setColor(data.getDataSets().get(0).getHighLightColor());
            float x = xPixel(rect, highlightIndex);
            canvas.drawLine(x, rect.top, x, rect.bottom, paint);
        }
        canvas.restore();

        if (description != null && !description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(dp(descriptionTextSize));
            canvas.drawText(description, getWidth() - dp(10), getHeight() - dp(10) - dp(xAxis.getTextSize()) * 1.5f, paint);
        }
        if (legend.isEnabled()) drawLegend(canvas, rect);
    }

    private float yPixel(RectF rect, float value, float yMin, float yMax) {
        return rect.bottom - (value - yMin) / (yMax - yMin) * rect.height();
    }

    private void drawYAxis(Canvas canvas, RectF rect, float yMin, float yMax) {
        int labels = 6;
        paint.setTextSize(dp(10));
        paint.setStrokeWidth(1f);
        for (int i = 0; i < labels; i++) {
            float value = yMin + (yMax - yMin) * i / (labels - 1);
            float y = yPixel(rect, value, yMin, yMax);
            if (axisLeft.isDrawGridLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(rect.left, y, rect.right, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisLeft.getTextColor());
            String text = String.format(java.util.Locale.getDefault(), range(yMax - yMin) ? "%.1f" : "%.0f", value);
            if (axisLeft.getPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, rect.left + dp(4), y - dp(2), paint);
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(text, rect.left - dp(2), y + dp(4), paint);
            }
        }
    }

    private static boolean range(float span) {
        return span < 20f;
    }

    private void drawXAxis(Canvas canvas, RectF rect) {
        List<String> labels = data.getXVals();
        if (labels.isEmpty()) return;
        paint.setTextSize(dp(xAxis.getTextSize()));
        float labelWidth = paint.measureText(labels.get(0)) + dp(xAxis.getXOffset()) * 2;
        float pixelsPerIndex = rect.width() / Math.max(1f, viewCount - 1f);
        int step = Math.max(1, (int) Math.ceil(labelWidth / Math.max(0.01f, pixelsPerIndex)));
        int first = Math.max(0, (int) Math.floor(viewStart / step) * step);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM || xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean inside = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float y = bottom ? (inside ? rect.bottom - dp(4) : rect.bottom + paint.getTextSize() + dp(2))
                : (inside ? rect.top + paint.getTextSize() + dp(4) : rect.top - dp(4));
        // the y offset (default 5 dp) moves the labels away from the axis; a smaller one moves them outward
        y += dp(5f - xAxis.getYOffset()) * (bottom ? 1 : -1);
        for (int i = first; i < labels.size() && i <= viewStart + viewCount; i += step) {
            float x = xPixel(rect, i);
            if (xAxis.isDrawGridLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, rect.top, x, rect.bottom, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float half = paint.measureText(labels.get(i)) / 2f;
            if (xAxis.isAvoidFirstLastClipping()) x = Math.max(rect.left + half, Math.min(rect.right - half, x));
            canvas.drawText(labels.get(i), x, y, paint);
        }
    }

    private void drawSet(Canvas canvas, RectF rect, ILineDataSet set, float yMin, float yMax, boolean drawValues) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        Path path = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < entries.size(); i++) {
            float x = xPixel(rect, entries.get(i).getXIndex());
            float y = yPixel(rect, entries.get(i).getVal(), yMin, yMax);
            if (i == 0) {
                path.moveTo(x, y);
            } else if (set.isDrawCubic()) {
                float dx = (x - prevX) * 0.2f;
                path.cubicTo(prevX + dx, prevY, x - dx, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilled() && entries.size() > 1) {
            Path fill = new Path(path);
            fill.lineTo(prevX, rect.bottom);
            fill.lineTo(xPixel(rect, entries.get(0).getXIndex()), rect.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(data.getValueTextSize()));
        for (Entry entry : entries) {
            float x = xPixel(rect, entry.getXIndex());
            float y = yPixel(rect, entry.getVal(), yMin, yMax);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(4), paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(2), paint);
            }
            if (drawValues) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.format(java.util.Locale.getDefault(), "%.1f", entry.getVal()), x, y - dp(6), paint);
            }
        }
    }

    /**
     * The legend is always drawn inside the top of the plot area, whatever its position.
     * MPAndroidChart lays it out around the chart by its position, below the chart by default.
     */
    private void drawLegend(Canvas canvas, RectF rect) {
        paint.setTextSize(dp(11));
        paint.setTextAlign(Paint.Align.LEFT);
        float x = rect.left + dp(4);
        float y = rect.top + dp(14);
        for (ILineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - dp(8), x + dp(8), y, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel() != null ? set.getLabel() : "", x + dp(12), y, paint);
            if (legend.getPosition() == Legend.LegendPosition.LEFT_OF_CHART || legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
                y += dp(16);
            } else {
                x += dp(20) + paint.measureText(set.getLabel() != null ? set.getLabel() : "");
            }
        }
    }
}
