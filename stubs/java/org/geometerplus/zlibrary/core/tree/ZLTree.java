// Stand-in for the FBReader engine: a tree node with a level and ordered children; iteration goes
// through this node and all its descendants in reading order.
package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
    public final int Level;
    public final T Parent;
    private final List<T> mySubtrees = new ArrayList<T>();

    protected ZLTree() {
        this(null);
    }

    /**
     * Always appends to the parent's children, unlike FBReader's tree, which can also insert at a
     * given position.
     */
    @SuppressWarnings("unchecked")
    protected ZLTree(T parent) {
        Parent = parent;
        Level = parent == null ? 0 : parent.Level + 1;
        if (parent != null) {
            ((ZLTree<T>) parent).mySubtrees.add((T) this);
        }
    }

    public final boolean hasChildren() {
        return !mySubtrees.isEmpty();
    }

    public final List<T> subtrees() {
        return Collections.unmodifiableList(mySubtrees);
    }

    @SuppressWarnings("unchecked")
    public final Iterator<T> iterator() {
        final LinkedList<T> stack = new LinkedList<T>();
        stack.add((T) this);
        return new Iterator<T>() {
            public boolean hasNext() {
                return !stack.isEmpty();
            }

            public T next() {
                if (stack.isEmpty()) {
                    throw new NoSuchElementException();
                }
                final T tree = stack.removeFirst();
                final List<T> children = ((ZLTree<T>) tree).mySubtrees;
                for (int i = children.size() - 1; i >= 0; --i) {
                    stack.addFirst(children.get(i));
                }
                return tree;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
