// Stand-in for MPAndroidChart 2.x's API (no registry here serves it): draws one bar per entry,
// scaled to the largest value, with its value and x label, and saves the drawing as a PNG.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";
    private float descriptionTextSize = 12;
    private Typeface descriptionTypeface;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionTextSize(float size) {
        this.descriptionTextSize = size;
    }

    public void setDescriptionTypeface(Typeface typeface) {
        this.descriptionTypeface = typeface;
    }

    /**
     * Shows the final chart at once; the bars are not animated.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /**
     * Unlike MPAndroidChart, which also draws axes, grid lines and a legend with colour boxes,
     * this stub paints only a white background, the bars with their values, the x labels, the
     * first set's label and the description.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (data == null) {
            return;
        }
        float textSize = getResources().getDisplayMetrics().density * 12;
        float top = textSize * 3;
        float bottom = getHeight() - textSize * 2;
        int slots = Math.max(1, data.getXVals().size());
        float slotWidth = getWidth() / (float) slots;
        float max = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry entry = set.getEntries().get(i);
                float left = entry.getXIndex() * slotWidth + slotWidth * 0.15f;
                float right = left + slotWidth * 0.7f;
                float barTop = max > 0 ? bottom - (bottom - top) * entry.getVal() / max : bottom;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, barTop, right, bottom, paint);
                paint.setColor(Color.DKGRAY);
                paint.setTypeface(data.getValueTypeface());
                canvas.drawText(String.valueOf(entry.getVal()), (left + right) / 2, barTop - textSize / 3, paint);
            }
        }
        paint.setColor(Color.BLACK);
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), slotWidth * (i + 0.5f), bottom + textSize * 1.3f, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(descriptionTypeface);
        String legend = data.getDataSets().isEmpty() ? "" : data.getDataSets().get(0).getLabel();
        canvas.drawText(legend, textSize / 2, textSize * 1.3f, paint);
        paint.setTextSize(descriptionTextSize * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - textSize / 2, getHeight() - textSize / 3, paint);
    }

    /**
     * Writes the chart as drawn to external storage + subFolderPath + "/" + title + ".png".
     */
    public boolean saveToPath(String title, String subFolderPath) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory() + subFolderPath);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
