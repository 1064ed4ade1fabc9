// Stand-in for io.canner.stepsview (StepsView): a bar with five step dots, the steps up to the completed position drawn in the progress colour.
package io.canner.stepsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StepsView extends View {
    private static final int STEPS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int barColor = 0xFFCCCCCC;
    private int progressColor = 0xFF4CAF50;
    private int completedPosition;

    public StepsView(Context context) {
        super(context);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsView setBarColorIndicator(int color) {
        barColor = color;
        return this;
    }

    public StepsView setProgressColorIndicator(int color) {
        progressColor = color;
        return this;
    }

    /** Labels are not drawn here. */
    public StepsView setLabelColorIndicator(int color) {
        return this;
    }

    /** Labels are not drawn here. */
    public StepsView setProgressTextColor(int color) {
        return this;
    }

    public StepsView setCompletedPosition(int position) {
        completedPosition = position;
        return this;
    }

    /** How many steps the bar shows done: none while the progress colour is the bar colour. */
    public int getDoneSteps() {
        return progressColor == barColor ? 0 : completedPosition + 1;
    }

    public void drawView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getHeight() / 4f, getWidth() / (STEPS * 4f));
        float y = getHeight() / 2f;
        float step = (getWidth() - 2 * radius) / (STEPS - 1);
        paint.setStrokeWidth(radius / 2);
        for (int i = 0; i < STEPS; i++) {
            float x = radius + i * step;
            paint.setColor(i <= completedPosition ? progressColor : barColor);
            if (i > 0) {
                canvas.drawLine(x - step, y, x, y, paint);
            }
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
