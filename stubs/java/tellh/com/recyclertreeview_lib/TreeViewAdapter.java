// Stand-in for tellh.com.recyclertreeview_lib (TreeViewAdapter): a RecyclerView adapter showing the roots of a tree; a click on a node shows or hides its children.
package tellh.com.recyclertreeview_lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the root nodes as rows, plus the descendants of each expanded node in tree order, all kept
 * in displayNodes. A row click first asks the listener, and a true answer stops it there.
 * Otherwise a non-leaf node toggles: its shown descendants, counted as the deeper rows that follow
 * it, are removed or re-inserted with matching notify calls. collapseBrotherNode collapses
 * expanded siblings the same way, and this stub never calls onToggle.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTreeNodeListener {
        /** Returning true keeps the adapter from toggling the node. */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    private final List<TreeNode> roots;
    private final List<? extends TreeViewBinder> binders;
    /** The rows: the roots and the children of expanded nodes, in tree order. */
    private final List<TreeNode> displayNodes = new ArrayList<>();
    private OnTreeNodeListener onTreeNodeListener;

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        roots = nodes;
        binders = viewBinders;
        for (TreeNode node : nodes) {
            addVisible(node, displayNodes);
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    /** Adds node and, if it is expanded, its shown descendants. */
    private static void addVisible(TreeNode node, List<TreeNode> out) {
        out.add(node);
        if (node.isExpand()) {
            for (Object child : node.getChildList()) {
                addVisible((TreeNode) child, out);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binderFor(viewType).provideViewHolder(view);
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder binder : binders) {
            if (binder.getLayoutId() == layoutId) {
                return binder;
            }
        }
        throw new IllegalStateException("no TreeViewBinder for layout " + layoutId);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        binderFor(node.getContent().getLayoutId()).bindView(holder, position, node);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                TreeNode clicked = displayNodes.get(pos);
                if (onTreeNodeListener != null && onTreeNodeListener.onClick(clicked, holder)) {
                    return;
                }
                if (!clicked.isLeaf()) {
                    toggle(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    private void toggle(TreeNode node) {
        int pos = displayNodes.indexOf(node);
        if (node.isExpand()) {
            int count = shownDescendants(pos);
            node.toggle();
            displayNodes.subList(pos + 1, pos + 1 + count).clear();
            notifyItemRangeRemoved(pos + 1, count);
        } else {
            node.toggle();
            List<TreeNode> shown = new ArrayList<>();
            addVisible(node, shown);
            shown.remove(0);
            displayNodes.addAll(pos + 1, shown);
            notifyItemRangeInserted(pos + 1, shown.size());
        }
    }

    /** Rows after pos that are deeper than the node at pos. */
    private int shownDescendants(int pos) {
        int height = displayNodes.get(pos).getHeight();
        int count = 0;
        for (int i = pos + 1; i < displayNodes.size() && displayNodes.get(i).getHeight() > height; i++) {
            count++;
        }
        return count;
    }

    /** Collapses the expanded nodes that share node's parent (the other roots, for a root). */
    public void collapseBrotherNode(TreeNode node) {
        List<TreeNode> brothers = node.getParent() == null ? roots : node.getParent().getChildList();
        for (TreeNode brother : brothers) {
            int pos = displayNodes.indexOf(brother);
            if (brother != node && brother.isExpand() && pos >= 0) {
                toggle(brother);
                notifyItemChanged(pos);
            }
        }
    }
}
