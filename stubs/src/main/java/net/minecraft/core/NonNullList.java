// Stand-in for the host (Minecraft 1.20.1): the real game supplies this class at run time.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A fixed-size list whose slots are never null. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E fill;

    private NonNullList(List<E> list, E fill) { this.list = list; this.fill = fill; }

    public static <E> NonNullList<E> m_122780_(int size, E fill) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, fill)), fill);
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, e == null ? fill : e); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { Collections.fill(list, fill); }
}
