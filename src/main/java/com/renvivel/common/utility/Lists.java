/*
 * Joins several lists into one read-only view without copying them. get and size walk the source
 * lists on every call, so later changes to those lists show through, and the mutators inherited
 * from AbstractList throw UnsupportedOperationException.
 */
package com.renvivel.common.utility;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * provide more convenient methods for {@link List}
 */
public final class Lists {

    @SafeVarargs
    public static <E> List<E> concat(List<? extends E>... lists) {
        return concat(Arrays.asList(lists));
    }

    public static <E> List<E> concat(
        Iterable<? extends List<? extends E>> lists) {
        return new ConcatList<>(lists);
    }

    private static class ConcatList<E> extends AbstractList<E> {

        private final Iterable<? extends List<? extends E>> lists;

        public ConcatList(Iterable<? extends List<? extends E>> lists) {
            this.lists = lists;
        }

        @Override
        public E get(int index) {

            if (index < 0) {
                throw new IndexOutOfBoundsException("Invalid index " + index);
            }

            // offset holds the combined size of the lists already passed. For sizes 2 and 3 and
            // index 3, the first list ends at 2, so element 1 of the second list is returned.
            int offset = 0;
            for (List<? extends E> list : lists) {
                int newOffset = offset + list.size();
                if (index < newOffset) {
                    return list.get(index - offset);
                }
                offset = newOffset;
            }
            // Reaching here means the index is at least the total size, which offset now holds.
            throw new IndexOutOfBoundsException("Invalid index " + index + ", size is " + offset);
        }

        @Override
        public int size() {
            int size = 0;
            for (List<? extends E> list : lists) {
                size += list.size();
            }
            return size;
        }

        @Override
        public Iterator<E> iterator() {
            return new ConcatIterator<>(lists);
        }
    }
}
