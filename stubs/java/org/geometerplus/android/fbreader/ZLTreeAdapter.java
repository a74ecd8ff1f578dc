// Stand-in for the FBReader engine: a list adapter over a tree (the table of contents). The root is
// not shown; an entry with children opens and closes on a click, and an item's id is its place in
// the whole tree (the first entry is 1).
package org.geometerplus.android.fbreader;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final ListView myParent;
    private final ZLTree<?> myTree;
    private final Set<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();
    private final Set<ZLTree<?>> mySelectItems = new HashSet<ZLTree<?>>();
    private final List<ZLTree<?>> myItems = new ArrayList<ZLTree<?>>();

    protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
        myParent = parent;
        myTree = tree;
        myOpenItems.add(tree);
        rebuild();
        parent.setAdapter(this);
        parent.setOnItemClickListener(this);
    }

    private void rebuild() {
        myItems.clear();
        addVisible(myTree);
    }

    private void addVisible(ZLTree<?> tree) {
        for (ZLTree<?> child : tree.subtrees()) {
            myItems.add(child);
            if (myOpenItems.contains(child)) {
                addVisible(child);
            }
        }
    }

    public final boolean isOpen(ZLTree<?> tree) {
        return myOpenItems.contains(tree);
    }

    public final void selectItem(ZLTree<?> tree) {
        mySelectItems.clear();
        if (tree != null) {
            mySelectItems.add(tree);
        }
        notifyDataSetChanged();
    }

    public final Set<ZLTree<?>> getSelectItems() {
        return Collections.unmodifiableSet(mySelectItems);
    }

    /**
     * Opens every entry above the given one so that it is shown, scrolls the list to it and returns
     * it with the entries above it (nearest first).
     */
    public final List<ZLTree<?>> getSelectItemAndParent(ZLTree<?> tree) {
        final List<ZLTree<?>> items = new ArrayList<ZLTree<?>>();
        if (tree == null) {
            return items;
        }
        for (ZLTree<?> item = tree; item != null && item != myTree; item = item.Parent) {
            items.add(item);
            if (item != tree) {
                myOpenItems.add(item);
            }
        }
        rebuild();
        notifyDataSetChanged();
        final int position = myItems.indexOf(tree);
        if (position >= 0) {
            myParent.setSelection(position);
        }
        return items;
    }

    @Override
    public int getCount() {
        return myItems.size();
    }

    @Override
    public ZLTree<?> getItem(int position) {
        return myItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        final ZLTree<?> item = myItems.get(position);
        long index = 0;
        for (Object tree : myTree) {
            if (tree == item) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    protected boolean runTreeItem(ZLTree<?> tree) {
        if (!tree.hasChildren()) {
            return false;
        }
        if (!myOpenItems.remove(tree)) {
            myOpenItems.add(tree);
        }
        rebuild();
        notifyDataSetChanged();
        return true;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        runTreeItem(getItem(position));
    }
}
