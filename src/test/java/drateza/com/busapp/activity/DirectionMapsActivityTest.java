/*
 * Robolectric tests of the map screen opened by tapping a route row on the directions page. The
 * first test replays the intent from that tap into a full activity and waits for the map and step
 * list. It then compares markers, lines and rows with route 0, leg 0 of the fetched answer, and
 * checks that tapping a step recolours its line and centres the camera on it. The second test only
 * creates the activity, so the map is not ready, and taps rows to check that doing so does not
 * fail.
 */
package drateza.com.busapp.activity;

import static drateza.com.busapp.activity.DirectionPage.directions;
import static drateza.com.busapp.activity.DirectionPage.text;
import static drateza.com.busapp.activity.DirectionPage.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A route tapped on the directions page, shown on the map with its steps. */
@RunWith(RobolectricTestRunner.class)
public class DirectionMapsActivityTest {

    @Test
    public void aRouteOpensOnTheMapWithItsMarkersLinesAndSteps() throws Exception {
        DirectionPage p = new DirectionPage();
        p.search("臺東轉運站", "小野柳風景區");
        // The page's first row corresponds to route 0 of the answer, and only that route's first
        // leg is compared.
        JSONObject leg = directions("臺東轉運站", "小野柳風景區").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
        JSONArray steps = leg.getJSONArray("steps");
        p.list().getChildAt(0).findViewById(R.id.layout).performClick();
        // The row tap started the map activity, and the intent it sent is used to build one under
        // Robolectric.
        Intent intent = shadowOf(p.nav).getNextStartedActivity();
        DirectionMapsActivity activity = Robolectric.buildActivity(DirectionMapsActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        RecyclerView stepList = activity.findViewById(R.id.list);
        // The map, its lines and more than one step row all appear later than setup, so all three
        // are waited for.
        waitUntil(() -> map[0] != null && !map[0].getPolylines().isEmpty() && stepList.getChildCount() > 1);

        // start, end, then one marker and one line per step; the list: start, steps, end
        assertEquals(steps.length() + 2, map[0].getMarkers().size());
        // Marker 0 is the leg start and marker 1 the leg end; step markers follow from index 2 in
        // step order.
        assertEquals(latLng(leg.getJSONObject("start_location")), map[0].getMarkers().get(0).getPosition());
        assertEquals(latLng(leg.getJSONObject("end_location")), map[0].getMarkers().get(1).getPosition());
        assertEquals(steps.length(), map[0].getPolylines().size());
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            assertEquals(latLng(step.getJSONObject("start_location")), map[0].getMarkers().get(i + 2).getPosition());
            // Each line must hold exactly the points of its step's encoded polyline, decoded with
            // PolyUtil.
            assertEquals(PolyUtil.decode(step.getJSONObject("polyline").getString("points")), map[0].getPolylines().get(i).getPoints());
        }
        // Rows are start, each step, then end, so there are steps + 2 of them, e.g. 5 rows for 3
        // steps.
        assertEquals(steps.length() + 2, stepList.getAdapter().getItemCount());
        assertEquals(leg.getString("start_address"), text(stepList.getChildAt(0), R.id.directionDescription));

        // a step tap highlights its line and moves the camera to it
        int color = map[0].getPolylines().get(0).getColor();
        stepList.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(color, map[0].getPolylines().get(0).getColor());
        assertEquals(color, map[0].getPolylines().get(1).getColor());
        LatLngBounds.Builder line = LatLngBounds.builder();
        map[0].getPolylines().get(0).getPoints().forEach(line::include);
        assertEquals(line.build().getCenter(), map[0].getCameraPosition().target);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsTappedBeforeTheMapIsReadyDoNothing() throws Exception {
        DirectionPage p = new DirectionPage();
        p.search("臺東轉運站", "小野柳風景區");
        p.list().getChildAt(0).findViewById(R.id.layout).performClick();
        // Only create() is run, so the map callback has not come yet and polylines is still null.
        DirectionMapsActivity activity = Robolectric.buildActivity(DirectionMapsActivity.class, shadowOf(p.nav).getNextStartedActivity()).create().get();
        assertNull(activity.polylines);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = activity.recyclerView.getAdapter();
        // Rows 0, 1 and the last cover start, a step and end. Each is bound to a new holder and
        // tapped, and the test passes if none of them throws.
        for (int row : new int[]{0, 1, adapter.getItemCount() - 1}) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, 0);
            adapter.bindViewHolder(holder, row);
            holder.itemView.performClick();
        }
    }

    /**
     * Reads an answer's lat and lng fields into a LatLng.
     */
    private static LatLng latLng(JSONObject o) throws Exception {
        return new LatLng(o.getDouble("lat"), o.getDouble("lng"));
    }
}
