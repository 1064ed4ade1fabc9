/*
 * A LoopView picker that paints a translucent horizontal band across its middle before LoopView
 * draws the items, so the items appear on top of the band.
 */
package maxwin.com.busapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.weigan.loopview.LoopView;

public class DataPickerView extends LoopView {
    private Paint paintIndicator;
    public DataPickerView(Context context) {
        super(context);
    }

    public DataPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataPickerView(Context context, AttributeSet attrs, Paint paintIndicator) {
        super(context, attrs);
        this.paintIndicator = paintIndicator;
    }

    public DataPickerView(Context context, AttributeSet attrs, int defStyleAttr, Paint paintIndicator) {
        super(context, attrs, defStyleAttr);
        this.paintIndicator = paintIndicator;
    }



    /**
     * Builds a fresh anti-aliased Paint each call and replaces whatever paintIndicator held
     * before.
     */
    public void setColor( int paintColor ){
        paintIndicator = new Paint();
        paintIndicator.setColor(paintColor);
        paintIndicator.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Because the colour is set on every draw, the band always uses this fixed translucent
        // value.
        setColor(0x4DEEEEEE);
        // The band runs from 60 px above to 70 px below the vertical centre. For a height of 800
        // that is y 340 to 470.
        canvas.drawRect(0,canvas.getHeight()/2-60,canvas.getWidth(),canvas.getHeight()/2+70, paintIndicator);
        super.onDraw(canvas);
    }
}
