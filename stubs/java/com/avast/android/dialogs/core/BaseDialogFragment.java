// Stand-in for com.avast.android.dialogs (BaseDialogFragment): a DialogFragment whose view is a title (R.id.sdl_title), the custom view and an optional button row, as set by build(Builder).
package com.avast.android.dialogs.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.maxwin.itravel_pd.R;

public abstract class BaseDialogFragment extends DialogFragment {

    protected int mRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (getTargetFragment() != null) {
            // Without a target fragment mRequestCode stays 0 in this stub, whereas the library
            // also reads a request code from the fragment's arguments.
            mRequestCode = getTargetRequestCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder initialBuilder);

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private View view;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        View create() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setId(R.id.sdl_title);
            titleView.setText(title);
            titleView.setTextSize(20);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            titleView.setPadding(pad, pad, pad, pad);
            // Only a null title hides the title view here, so an empty title still shows a padded
            // blank row; the library hides it for an empty title too.
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
            root.addView(titleView);
            if (view != null) {
                root.addView(view);
            }
            if (positiveText != null) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setGravity(Gravity.END);
                Button button = new Button(context);
                button.setText(positiveText);
                button.setOnClickListener(positiveListener);
                buttons.addView(button);
                root.addView(buttons);
            }
            return root;
        }
    }
}
