/*
 * Exercises the trip list end to end: creating, renaming, copying and deleting trips, then picking
 * scenic spots for a new trip. The tests act through an IBusGuide opened on the list and follow
 * the activities it reports as started. They call resume() to bring the list back, and check its
 * rows against the database. Results are checked both in the visible row texts and in the stored
 * TravelDataItem and TravelScenicDataItem rows. The second test relies on the spots loaded by
 * IBusGuide.loadScenicSpots and on their order from ScenicDataItem.getAllScenic.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.maxwin.itravel_pd.R;

import io.canner.stepsview.StepsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

@RunWith(RobolectricTestRunner.class)
public class IBusTripsTest {

    @Test
    public void aTripIsCreatedEditedCopiedAndDeletedFromItsRow() throws Exception {
        IBusGuide guide = IBusGuide.open();
        guide.view().findViewById(R.id.creat_btn).performClick();
        iBusCreatTravel create = guide.started(iBusCreatTravel.class);
        // Saving with no name is refused with a toast, and the screen stays open.
        shadowOf(create).clickMenuItem(R.id.save);
        assertEquals("請填入行程名稱", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.travel_name)).setText("東海岸一日遊");
        ((DatePicker) create.findViewById(R.id.datePicker)).updateDate(2031, 3, 9);
        shadowOf(create).clickMenuItem(R.id.save);
        assertTrue(create.isFinishing());

        // A second trip with a name already in use is refused with a toast and is not saved.
        guide.view().findViewById(R.id.creat_btn).performClick();
        iBusCreatTravel again = guide.started(iBusCreatTravel.class);
        ((EditText) again.findViewById(R.id.travel_name)).setText("東海岸一日遊");
        shadowOf(again).clickMenuItem(R.id.save);
        assertEquals("行程名稱不可相同！", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // After resuming, the list shows only the first trip as name plus date.
        guide.resume();
        assertEquals(List.of("東海岸一日遊 2031-4-9"), guide.rows());
        // The row's swipe menu holds modify, copy and delete. Modify reopens the create screen
        // filled with the trip's stored name and date.
        guide.swipe(0).findViewById(R.id.modify).performClick();
        iBusCreatTravel edit = guide.started(iBusCreatTravel.class);
        EditText name = edit.findViewById(R.id.travel_name);
        assertEquals("東海岸一日遊", name.getText().toString());
        assertEquals(3, ((DatePicker) edit.findViewById(R.id.datePicker)).getMonth());
        name.setText("縱谷兩日遊");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());

        guide.resume();
        int id = TravelDataItem.getTravelbyName(WaitBusApplication.db, "縱谷兩日遊").getID_only();
        // Gives the trip two spots, so the copy can be checked to carry them.
        IBusGuide.addSpots(id, 101, 102);
        // The copy takes the name with a suffix, is listed ahead of the original and duplicates
        // both spot links.
        guide.swipe(0).findViewById(R.id.copy).performClick();
        IBusGuide.idle();
        assertEquals(List.of("縱谷兩日遊(複製) 2031-4-9", "縱谷兩日遊 2031-4-9"), guide.rows());
        int copy = TravelDataItem.getTravelbyName(WaitBusApplication.db, "縱谷兩日遊(複製)").getID_only();
        assertEquals(2, TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, copy).size());

        // Row 1 is now the original trip. Deleting it also removes its spot links, so a count of 0
        // is expected.
        guide.swipe(1).findViewById(R.id.delete).performClick();
        IBusGuide.idle();
        assertEquals(List.of("縱谷兩日遊(複製) 2031-4-9"), guide.rows());
        assertEquals(0, TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id).size());
    }

    @Test
    @Config(qualifiers = "h1400dp") // tall enough to show every spot's row
    public void aNewTripPicksUpToFiveSpotsShownOnTheMapAndDoneOpensTheItinerary() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        int id = guide.addTrip("小旅行", "2031-4-9");
        guide.tap(0);
        iBusSelectScenic_map map = guide.started(iBusSelectScenic_map.class);
        IBusGuide.idle();
        RecyclerView list = map.findViewById(R.id.list);
        List<ScenicDataItem> all = ScenicDataItem.getAllScenic(WaitBusApplication.db);
        // The list holds eight spots, one row each; on the tall screen, every row is a laid-out
        // child.
        assertEquals(8, all.size()); // 綠島燈塔 (zipcode 951) is left out
        assertEquals(all.size(), list.getChildCount());
        ImageView image = list.getChildAt(0).findViewById(R.id.image); // the spot's picture replaces the placeholder
        // Polls until the image loader has replaced the first row's placeholder with its loaded
        // drawable.
        IBusGuide.waitFor(() -> image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        ((EditText) map.findViewById(R.id.inputText)).setText("公園");
        IBusGuide.idle();
        assertEquals(List.of("卑南文化公園", "鯉魚山公園", "臺東海濱公園"), IBusGuide.texts(list, R.id.name));
        ((EditText) map.findViewById(R.id.inputText)).setText("");
        IBusGuide.idle();

        // Six taps pick the first five rows; the sixth is refused with the limit toast.
        for (int i = 0; i < 6; i++) {
            list.getChildAt(i).performClick();
            IBusGuide.idle();
        }
        assertEquals("最多只能選擇5個景點", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.addScenic).performClick(); // drops the second pick
        IBusGuide.idle();
        // After the second pick is dropped, the remaining picks renumber in order: rows 0, 2, 3
        // and 4 become stops 1 to 4, and the other rows show the add label.
        assertEquals(List.of("第1站", "加入行程", "第2站", "第3站", "第4站", "加入行程", "加入行程", "加入行程"),
                IBusGuide.texts(list, R.id.addScenic));
        GoogleMap googleMap = IBusGuide.mapOf(map);
        List<LatLng> expected = new ArrayList<>();
        // The expected markers are the remaining picks in stop order, one marker per stop.
        for (int i : new int[]{0, 2, 3, 4}) {
            expected.add(new LatLng(all.get(i).nlat, all.get(i).elong));
        }
        List<LatLng> markers = new ArrayList<>();
        googleMap.getMarkers().forEach(m -> markers.add(m.getPosition()));
        assertEquals(expected, markers);
        assertEquals(4, ((StepsView) map.findViewById(R.id.stepsView)).getDoneSteps());

        // Done saves the picks and starts the confirmation screen for this trip's id, then
        // finishes the picker.
        shadowOf(map).clickMenuItem(R.id.done);
        List<TravelScenicDataItem> saved = TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id);
        List<Integer> order = new ArrayList<>();
        // Packs each saved row as scenic_id * 10 + seq, so spot and sequence compare in one list.
        // For example, the third stop gives all.get(3).id * 10 + 2; the zero-based seq stays below
        // 10 under the five-spot cap.
        saved.forEach(s -> order.add(s.scenic_id * 10 + s.seq));
        assertEquals(List.of(all.get(0).id * 10, all.get(2).id * 10 + 1, all.get(3).id * 10 + 2, all.get(4).id * 10 + 3), order);
        Intent confirm = IBusGuide.nextStarted(map);
        assertEquals(iBusTravelConfirm.class.getName(), confirm.getComponent().getClassName());
        assertEquals(id, confirm.getExtras().getInt("travel_id"));
        assertTrue(map.isFinishing());
    }
}
