package drateza.com.busapp.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that shows a clear icon at its end while it holds text. Touching the icon
 * empties the field.
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
    private Drawable clearIcon;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearIcon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        // Sized to the text rather than the icon's own size.
        int size = (int) (getTextSize() * 1.5f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        updateClearIcon();
    }

    /**
     * Keeps the other compound drawables and only sets or removes the right one.
     */
    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        Drawable right = length() > 0 ? clearIcon : null;
        if (d[2] != right)
            setCompoundDrawables(d[0], d[1], right, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] == clearIcon && clearIcon != null) {
            boolean onIcon = event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width();
            if (onIcon) {
                // The press is consumed too, so touching the icon does not move the cursor or
                // open the keyboard.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
