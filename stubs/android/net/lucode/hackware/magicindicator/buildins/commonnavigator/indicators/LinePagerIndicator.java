// Stand-in for MagicIndicator LinePagerIndicator (net.lucode.hackware.magicindicator): a rounded line under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line is lineWidth long, centred under the title; in any other mode it spans the title. */
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode;
    private float roundRadius;
    private float lineHeight;
    private float lineWidth;
    private List<Integer> colors;
    private int selected;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The navigator keeps its row of titles as its first child.
        ViewGroup titles = (ViewGroup) ((ViewGroup) getParent()).getChildAt(0);
        View title = titles.getChildAt(selected);
        if (title == null) {
            return;
        }
        float left = title.getLeft();
        float right = title.getRight();
        // Only this mode changes the width; in wrap-content mode the real indicator fits the line
        // to the title's text, where here it spans the whole title.
        if (mode == MODE_EXACTLY) {
            float centre = (left + right) / 2;
            left = centre - lineWidth / 2;
            right = centre + lineWidth / 2;
        }
        line.set(left, getHeight() - lineHeight, right, getHeight());
        // Uses the selected index's colour only; the real indicator blends colours while pages
        // scroll.
        paint.setColor(colors == null || colors.isEmpty() ? 0xFF000000 : colors.get(selected % colors.size()));
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
