/*
 * Supplies cells to a schedule grid. It holds its own list of Schedule objects, which setResource
 * replaces wholesale. Each cell shows the departure time and car type name, with views reused
 * through a holder stored in the view's tag.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.schedule.Schedule;

public class RouteScheduleAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; setResource copies the caller's elements into it, and the caller must
     * call notifyDataSetChanged afterwards.
     */
    ArrayList<Schedule> list = new ArrayList<Schedule>();
    LayoutInflater inflater;
    Context ctx;
    @Nullable
    Intent intent;

    public RouteScheduleAdapter(Context ctx, @Nullable Intent intent) {
        this.inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        this.intent = intent;
    }

    /**
     * Clears the list, then copies each element in order, so adding or removing items in the
     * caller's list later does not change this adapter. data must not be null, since it is
     * iterated.
     */
    public void setResource(List<Schedule> data) {
        list.clear();
        for (Schedule d : data) {
            list.add(d);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Schedule getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setResource calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ScheduleViewHolder holder = null;
        // A new cell is inflated only when there is no view to recycle; a recycled view gets its
        // holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_route_schedule_item, null);
            holder = new ScheduleViewHolder();
            holder.schedule_time = (TextView) view.findViewById(R.id.route_schedule_time);
            holder.car_type_name = (TextView) view.findViewById(R.id.route_schedule_car_type_name);
            view.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) view.getTag();
        }

        Schedule item = getItem(position);
        // item.car must be non-null, because its type_name is read directly.
        holder.schedule_time.setText(item.schedule_time);
        holder.car_type_name.setText(item.car.type_name);
        // This branch only ever switches the label to visible, when the name is non-null and
        // non-empty; it never hides it.
        if ( item.car.type_name != null && item.car.type_name.length() > 0 ) {
            holder.car_type_name.setVisibility(View.VISIBLE);
        }

        view.setClickable(false);

        return view;
    }

    private class ScheduleViewHolder {
        public TextView schedule_time , car_type_name;
    }
}
