/*
 * Lets the user create a named trip with a date, or edit one when the activity is started with a
 * "name" extra. When editing, onCreate loads the existing trip into the name field and the date
 * picker. The save menu item checks the name with checkName and then either inserts a new
 * TravelDataItem or updates the loaded one in the shared SQLite database, then closes. The home
 * arrow closes without saving.
 */
package maxwin.com.busapp.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelData;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

public class iBusCreatTravel extends AppCompatActivity {
    private EditText travel_name;
    private DatePicker datePicker;
    /**
     * True when editing an existing trip; set in onCreate and read by the save handler and by
     * checkName.
     */
    private Boolean isUpdate;
    private TravelDataItem preTravelDataItem;
    /**
     * The application's shared database, read once when the activity object is created.
     */
    SQLiteDatabase db = WaitBusApplication.db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibus_creat_travel);

        travel_name = (EditText) findViewById(R.id.travel_name);
        datePicker = (DatePicker) findViewById(R.id.datePicker);


        String preName = getIntent().getStringExtra("name");
        if (preName != null) {
            isUpdate = true;
            preTravelDataItem = TravelDataItem.getTravelbyName(db, preName);
            // The stored date is year, month and day joined by '-', as written on save. Parts 0, 1
            // and 2 are therefore year, month and day, and parseInt accepts them with or without a
            // leading zero.
            String[] preDate = preTravelDataItem.date.split("-");
            travel_name.setText(preTravelDataItem.name);
            datePicker.updateDate(Integer.parseInt(preDate[0]), Integer.parseInt(preDate[1]) - 1, Integer.parseInt(preDate[2])); //這個datePicker設定的月一月是0月
        } else {
            isUpdate = false;
        }

        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_iBusTouristGuide));
    }

    protected void setupToolbarAndActionbar(String Activity_title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // Tints the back arrow with the toolbar tint; SRC_ATOP keeps the arrow's shape while
            // replacing its colour.
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                    R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.valueOf(Activity_title));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.ibus_creatview, menu);
        // Gives the save icon the same tint as the toolbar.
        Macro.changeTintColor(menu.findItem(R.id.save), ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save:
                //取得datePicker的年、月、日
                int tYear = datePicker.getYear();
                int tMonth = datePicker.getMonth() + 1;//這個設定的0是一月，目前已經處理過這個問題
                int tDay = datePicker.getDayOfMonth();
                // No zero padding is added: for January the fifth, the picker's month index 0
                // becomes 1, giving the year followed by "-1-5".
                String tDate = tYear + "-" + tMonth + "-" + tDay;
                String newName = travel_name.getText().toString();

                if (checkName() && isUpdate == false) {
                    TravelData travelData = new TravelDataItem(newName, "img", tDate);
                    saveToDataBase(travelData);
                    finish();
                } else if (checkName() && isUpdate == true) {
                    preTravelDataItem.name = travel_name.getText().toString();
                    preTravelDataItem.date = tDate;
                    // The loaded item is changed in place and then written back through
                    // TravelDataItem.update.
                    updateToDataBase(preTravelDataItem);
                    finish();
                }


                return true;
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void saveToDataBase(TravelData travelData) {
        TravelDataItem.insert(db, travelData);
    }

    private void updateToDataBase(TravelDataItem travelDataItem) {
        TravelDataItem.update(db, travelDataItem);
    }

    private Boolean checkName() {
        String name = travel_name.getText().toString();
        // matches("") is true only for an empty string, so a name made only of spaces passes.
        if (name.matches("")) {
            Toast.makeText(getApplication(), "請填入行程名稱", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isUpdate && TravelDataItem.checkRepeatTravelName(db, name)) {
            Toast.makeText(getApplication(), "行程名稱不可相同！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (isUpdate && TravelDataItem.checkRepeatTravelName_Without(db, name, preTravelDataItem.name)) {
            Toast.makeText(getApplication(), "行程名稱不可相同！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
