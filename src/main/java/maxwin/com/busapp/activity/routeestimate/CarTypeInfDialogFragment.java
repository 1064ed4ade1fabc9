/*
 * Builds a dialog that explains the car type tags. show creates the fragment and hands it to the
 * activity's fragment manager under TAG. The dialog library then calls build, which inflates the
 * layout and fills its list container through fillCarTypes. It also adds an OK button that
 * dismisses the dialog. The rows are made in code rather than from a layout, one per type read
 * from the database.
 */
package maxwin.com.busapp.activity.routeestimate;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.maxwin.itravel_pd.R;

import java.util.HashSet;
import java.util.Set;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.CarTypeItem;
import maxwin.com.busapp.util.ViewUtil;

/**
 * Explains the car type tags of the estimate rows (one row per type in the CarType table, drawn
 * like the tag itself) and the icon of the IOV (wheelchair) buses.
 */
public class CarTypeInfDialogFragment extends SimpleDialogFragment {
    public static String TAG = "CarTypeInfDialogFragment";

    public static CarTypeInfDialogFragment show(FragmentActivity activity) {
        CarTypeInfDialogFragment fragment = new CarTypeInfDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle("車種說明");
        // The layout is inflated with no parent, and builder.setView then places it inside the
        // dialog.
        View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.car_type_inf_dialog, null);
        fillCarTypes((LinearLayout) layoutView.findViewById(R.id.car_type_inf_list));
        builder.setView(layoutView);
        builder.setPositiveButton(R.string.routeestimate_CarTypeInf_dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return builder;
    }

    /**
     * Types without a short name get no tag in the list rows, so they are left out; a tag and
     * name shared by several types is listed once.
     */
    private void fillCarTypes(LinearLayout container) {
        // Converts 4 dp to pixels for the current screen, so a density of 2.0 gives 8 px. This one
        // value sets the vertical space around each row and the space inside the tag, and twice it
        // separates the name from the tag.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int tagColor = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CAR_TYPE_TEXT);
        int textColor = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.POPUP_TEXT);
        Set<String> shown = new HashSet<>();
        for (CarTypeItem carType : CarTypeItem.getAllCarType(((WaitBusApplication) getActivity().getApplicationContext()).getDb())) {
            if (carType.short_name == null || carType.short_name.length() == 0)
                continue;
            // The key joins the short name and the name with a newline, and Set.add returns false
            // for a key it already holds. Two types that both have short name "A" and name "Bus"
            // therefore give one row, while "A"/"Bus" and "A"/"Coach" give two.
            if (!shown.add(carType.short_name + "\n" + carType.name))
                continue;

            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(0, padding, 0, padding);

            TextView tag = new TextView(getActivity());
            tag.setText(carType.short_name);
            tag.setBackgroundResource(R.drawable.tag_cartype);
            tag.setTextColor(tagColor);
            tag.setPadding(padding, 0, padding, 0);
            row.addView(tag);

            TextView name = new TextView(getActivity());
            name.setText(carType.name);
            name.setTextColor(textColor);
            // Only a left gap is set, so the name starts 2 × padding (8 dp) after the tag.
            name.setPadding(2 * padding, 0, 0, 0);
            row.addView(name);

            container.addView(row);
        }
    }
}
