/*
 * Turns a list of MainPageSecondPageData entries into RecyclerView rows. onCreateViewHolder
 * inflates one row layout and its ViewHolder looks up the image and title views once.
 * onBindViewHolder fills those views from the entry at the given position and sets a click
 * listener that captures that entry.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;

/**
 * Rows of the link list page: each link's image and title; a tap opens its linkUrl. The context is
 * the application context, so the browser starts in a new task. A null list shows no rows.
 */
public class MainPageSecondPageAdapter extends RecyclerView.Adapter<MainPageSecondPageAdapter.ViewHolder> {
    private final ArrayList<MainPageSecondPageActivity.MainPageSecondPageData> list;
    private final Context context;

    public MainPageSecondPageAdapter(ArrayList<MainPageSecondPageActivity.MainPageSecondPageData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's own size and margin settings apply.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_page_second_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // No null check is needed here: with a null list getItemCount returns 0, so no row is ever
        // bound.
        final MainPageSecondPageActivity.MainPageSecondPageData data = list.get(position);
        holder.image.setImageResource(data.img);
        holder.title.setText(data.title);
        // The listener is set again on every bind because holders are reused for other positions.
        // A recycled row would otherwise still open the link of the entry it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.linkUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
        }
    }
}
