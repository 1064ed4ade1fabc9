// Stand-in for tellh.com.recyclertreeview_lib (TreeNode): a node of the tree, holding its content, its children and whether they are shown.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T extends LayoutItemType> {
    private final T content;
    private TreeNode parent;
    private final List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;

    public TreeNode(T content) {
        this.content = content;
    }

    public TreeNode addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        return this;
    }

    public T getContent() {
        return content;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    /** Returns the new state. */
    public boolean toggle() {
        isExpand = !isExpand;
        return isExpand;
    }

    /** Number of ancestors: 0 for a root. */
    public int getHeight() {
        int height = 0;
        for (TreeNode p = parent; p != null; p = p.parent) {
            height++;
        }
        return height;
    }
}
