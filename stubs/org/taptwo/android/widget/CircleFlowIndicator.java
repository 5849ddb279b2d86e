/* Stand-in for android-viewflow's CircleFlowIndicator: one dot per view of the ViewFlow, the current one
   filled. */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

    private final float radius;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private int count;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius and colors are fixed and attrs only goes to View, unlike the library, which reads
        // them from style attributes.
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.WHITE);
        activePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(Color.WHITE);
        inactivePaint.setStyle(Paint.Style.STROKE);
    }

    void setPosition(int position, int count) {
        this.position = position;
        this.count = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (int) (count * radius * 3);
        int height = getPaddingTop() + getPaddingBottom() + (int) (radius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = (getWidth() - count * radius * 3) / 2 + radius * 1.5f;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * radius * 3, y, radius, i == position ? activePaint : inactivePaint);
        }
    }
}
