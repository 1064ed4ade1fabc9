/*
 * Lists fare rows for a price inquiry, where each FareRenderData's type picks one of two row
 * layouts. A start row shows only a stop name, and item rows show a stop name with full and
 * reduced fare text. Item rows carry their destination stop id as the view tag. A single click
 * handler on the adapter reads that tag back and passes it as an int to the listener registered
 * with setOnItemClickListener.
 */
package maxwin.com.busapp.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.List;

public class PriceInquiryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static String TAG = "PriceInquiryAdapter";
    private List<PriceInquiryFragment.FareRenderData> mData;

    private final int START_TYPE = 1;
    private final int ITEM_TYPE = 2;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public PriceInquiryAdapter(List<PriceInquiryFragment.FareRenderData> data) {
        mData = data;
    }

    /**
     * The row's own type value is the view type, compared with START_TYPE (1) and ITEM_TYPE (2)
     * when the row view is created.
     */
    @Override
    public int getItemViewType(int position){
        return mData.get(position).type;
    }

    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == START_TYPE) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.price_inquiry_recycleview_start, viewGroup, false);
            RecyclerView.ViewHolder viewHolder = new StartTypeTypeHolder(v);
            return viewHolder;
        } else if (viewType == ITEM_TYPE) {

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.price_inquiry_recycleview_item, viewGroup, false);
            // Only item rows get the click listener; start rows are not clickable through this
            // adapter.
            v.setOnClickListener(this);
            RecyclerView.ViewHolder viewHolder = new ItemTypeHolder(v);
            return viewHolder;
        } else {
            return null;
        }

    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StartTypeTypeHolder) {

            ((StartTypeTypeHolder) holder).startStopName.setText(mData.get(position).toStopName);

        } else if (holder instanceof ItemTypeHolder) {
            ((ItemTypeHolder) holder).stopName.setText(mData.get(position).toStopName);
            ((ItemTypeHolder) holder).full.setText(mData.get(position).full);
            ((ItemTypeHolder) holder).reduced.setText(mData.get(position).reduced);
            // Rows are recycled, so the tag is set on every bind to keep the click reporting the
            // stop id of the row now shown.
            holder.itemView.setTag(mData.get(position).toStopId);
        }
    }

    //获取数据的数量
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, clicks are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, Integer.parseInt(String.valueOf(v.getTag())));
        }
    }

    /**
     * define interface
     */
    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int toStopId);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    public class StartTypeTypeHolder extends RecyclerView.ViewHolder {

        public TextView startStopName;

        public StartTypeTypeHolder(View v) {
            super(v);
            startStopName = (TextView) v.findViewById(R.id.start_stop_name);
        }
    }


    public class ItemTypeHolder extends RecyclerView.ViewHolder {
        public TextView stopName;
        public TextView full;
        public TextView reduced;

        public ItemTypeHolder(View v) {
            super(v);
            stopName = (TextView) v.findViewById(R.id.stopname);
            full = (TextView) v.findViewById(R.id.full);
            reduced = (TextView) v.findViewById(R.id.reduced);
        }
    }
}
