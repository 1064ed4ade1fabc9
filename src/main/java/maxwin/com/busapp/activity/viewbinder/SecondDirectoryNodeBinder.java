/*
 * Renders a second-level directory row of the tree list from a node holding a Dir_second, inflated
 * from item_dir_second. The row shows dirName with an arrow turned 90 degrees when expanded and
 * hidden for a childless node. The library calls getLayoutId, then provideViewHolder, then
 * bindView whenever the row appears.
 */
package maxwin.com.busapp.activity.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.activity.bean.Dir_second;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class SecondDirectoryNodeBinder extends TreeViewBinder<SecondDirectoryNodeBinder.ViewHolder> {
    @Override
    public SecondDirectoryNodeBinder.ViewHolder provideViewHolder(View itemView) {
        return new  SecondDirectoryNodeBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(SecondDirectoryNodeBinder.ViewHolder holder, int position, TreeNode node) {
        // The rotation is reset first so a holder reused from an expanded row does not keep that
        // angle before the new state is set.
        holder.ivArrow.setRotation(0);
        holder.ivArrow.setImageResource(R.drawable.icon_next);
        int rotateDegree = node.isExpand() ? 90 : 0;
        holder.ivArrow.setRotation(rotateDegree);
        Dir_second dirNode = (Dir_second) node.getContent();
        holder.tvName.setText(dirNode.dirName);
        if (node.isLeaf()) {
            // INVISIBLE rather than GONE keeps the arrow's width, so names of leaf and non-leaf
            // rows stay aligned.
            holder.ivArrow.setVisibility(View.INVISIBLE);
        } else {
            holder.ivArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dir_second;
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private ImageView ivArrow;
        private TextView tvName;

        public ViewHolder(View rootView) {
            super(rootView);
            this.ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
            this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
        }

        public ImageView getIvArrow() {
            return ivArrow;
        }

        public TextView getTvName() {
            return tvName;
        }
    }

}
