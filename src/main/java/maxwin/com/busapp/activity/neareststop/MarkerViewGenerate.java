package maxwin.com.busapp.activity.neareststop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Draws the nearest-stop map markers: the stop name in white on a rounded label, with a small
 * pointer under its centre.
 */
public class MarkerViewGenerate {
    private static final int LABEL_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    /**
     * The pointer tip is the bitmap's bottom centre, where the map anchors a marker icon by
     * default. A null name draws an empty label.
     */
    static BitmapDescriptor getMarkerIcon(Context context, String stopName) {
        String text = stopName == null ? "" : stopName;
        float density = context.getResources().getDisplayMetrics().density;
        float padding = 6 * density;
        float pointer = 6 * density;
        float radius = 4 * density;

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        float labelWidth = textPaint.measureText(text) + 2 * padding;
        float labelHeight = textHeight + 2 * padding;
        int width = Math.max(1, (int) Math.ceil(labelWidth));
        int height = Math.max(1, (int) Math.ceil(labelHeight + pointer));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(LABEL_COLOR);
        canvas.drawRoundRect(new RectF(0, 0, labelWidth, labelHeight), radius, radius, bgPaint);

        Path path = new Path();
        path.moveTo(width / 2f - pointer, labelHeight);
        path.lineTo(width / 2f + pointer, labelHeight);
        path.lineTo(width / 2f, labelHeight + pointer);
        path.close();
        canvas.drawPath(path, bgPaint);

        canvas.drawText(text, padding, padding - fm.ascent, textPaint);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
