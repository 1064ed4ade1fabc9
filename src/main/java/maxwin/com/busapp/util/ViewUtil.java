/*
 * Builds view backgrounds from a screen-sized gradient bitmap. Each view gets the slice that lies
 * under its own on-screen position, so adjacent views line up as one continuous fill. The add
 * methods wait for the view's first layout, crop the bitmap made by getGradientBitmap_LT_RB at the
 * view's offset from the root, and set the crop as the background. Each generator also stores its
 * last bitmap in MainGradient.
 */
package maxwin.com.busapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;

public class ViewUtil {
    private static Bitmap MainGradient;

    public static class Gradient {

        public static void MENU(View v) {

        }

        public static void POPUP(View v) {

        }
    }

    public static class AttributedString {
        /**
         * Applies one colour and one relative size to the whole string. For example, ratio 0.8
         * renders it at 80% of the surrounding text size.
         */
        public static CharSequence Attributelize(String cs, float ratio, int color) {
            SpannableString spannableCS = new SpannableString(cs);
            spannableCS.setSpan(new ForegroundColorSpan(color), 0, cs.length(), 0);
            spannableCS.setSpan(new RelativeSizeSpan(ratio), 0, cs.length(), 0);
            return spannableCS;
        }
    }


    public static void addMainMenuGradient(final Context context, final View view) {
        // Position and size are only known after layout, so the work runs in the first
        // global-layout callback.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so later relayouts do not rebuild the background.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // createBitmap throws unless the view's rectangle, offset from the root, lies
                // fully within the screen-sized source bitmap.
                Bitmap bitmap = Bitmap.createBitmap(getMainMenuNoneGradient(context),
                        getRelativeLeft(view), getRelativeTop(view), view.getWidth(), view.getHeight());
                view.setBackground(new BitmapDrawable(context.getApplicationContext().getResources(), bitmap));
            }
        });
    }



    public static void addMainViewGradient(final Context context, final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Bitmap bitmap = Bitmap.createBitmap(getMainViewNoneGradient(context),
                        getRelativeLeft(view), getRelativeTop(view), view.getWidth(), view.getHeight());
                view.setBackground(new BitmapDrawable(context.getApplicationContext().getResources(), bitmap));
            }
        });
    }


    /**
     * ContextCompat returns the colour resource correctly on every API level.
     */
    public static int getColor(Context context, int colorID) {
        return ContextCompat.getColor(context, colorID);
    }



    /* 取得使用者的解析度大小 && 設置漸層Bitmap檔案 */
    private static Bitmap getMainGradient(Context context) {
        // Five colour stops along the diagonal, at positions 0, 0.35, 0.5, 0.65 and 1.
        return MainGradient = getGradientBitmap_LT_RB(context, new int[]{0xFFA9CB23, 0xFFE8DE78, 0xFFF1CD5F, 0xFFA9CB23, 0xFFE1EA8A},
                new float[]{0, 0.35f, 0.5f, 0.65f, 1});

    }

    /* 取得使用者的解析度大小 && 設置漸層Bitmap檔案 */
    private static Bitmap getMainMenuNoneGradient(Context context) {
        // Two stops of the same colour make this a flat fill that still uses the shared crop
        // mechanism.
        return MainGradient = getGradientBitmap_LT_RB(context, new int[]{getColor(context, R.color.NAVIGATIONBAR_BACKGROUND), getColor(context, R.color.NAVIGATIONBAR_BACKGROUND)},
                new float[]{0, 1});

    }

    /* 取得使用者的解析度大小 && 設置漸層Bitmap檔案 */
    private static Bitmap getMainViewNoneGradient(Context context) {
        return MainGradient = getGradientBitmap_LT_RB(context, new int[]{getColor(context, R.color.SEARCH_VIEW_BACKGROUND), getColor(context, R.color.SEARCH_VIEW_BACKGROUND)},
                new float[]{0, 1});

    }

    /**
     * Creates an ARGB bitmap the size of the default display and fills it with a linear gradient
     * running from top-left to bottom-right. COLOR_1 and VALUE_1 must have the same length, with
     * positions from 0 to 1.
     */
    private static Bitmap getGradientBitmap_LT_RB(Context context, final int COLOR_1[], final float VALUE_1[]) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point Screen_Size = new Point();
        display.getSize(Screen_Size);

        int width = Screen_Size.x;
        int height = Screen_Size.y;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint p = new Paint();
        Shader linear_shader = new LinearGradient(0, 0, width, height, COLOR_1, VALUE_1,
                Shader.TileMode.CLAMP);
        p.setShader(linear_shader);
        // SRC mode writes the gradient pixels as they are, with no blending against existing
        // content.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawRect(0, 0, (float) width, (float) height, p);
        canvas.save();
        return bitmap;
    }

    /**
     * Adds up getLeft for each view on the way to the root's direct child, which gives the x
     * offset from the root. getRelativeTop does the same for y.
     */
    private static int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
            }
        else  {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    private static int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
            }
        else  {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }
}
