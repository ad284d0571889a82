package com.renvivel.common.utility;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the inner iterables in order, skipping empty ones. Invariant: currentIterator is null
 * or has a next element.
 */
class ConcatIterator<E> implements Iterator<E> {

    private final Iterator<? extends Iterable<? extends E>> outerIterator;
    private Iterator<? extends E> currentIterator;

    ConcatIterator(Iterable<? extends Iterable<? extends E>> lists) {
        outerIterator = lists.iterator();
        advance();
    }

    @Override
    public boolean hasNext() {
        return (currentIterator == null) ? false : currentIterator.hasNext();
    }

    @Override
    public E next() {
        if (currentIterator == null) {
            throw new NoSuchElementException();
        }
        E nextElement = currentIterator.next();
        // Moving ahead straight after taking the last element keeps hasNext accurate without a
        // separate lookahead.
        if (!currentIterator.hasNext()) {
            advance();
        }
        return nextElement;
    }

    @Override
    public void remove() {
        if (currentIterator == null) {
            throw new IllegalStateException();
        }
        // Calling advance after next may already have moved currentIterator on, so this remove
        // then acts on an iterator whose next was never called.
        currentIterator.remove();
        if (!currentIterator.hasNext()) {
            advance();
        }
    }

    private void advance() {

        while (outerIterator.hasNext()) {
            currentIterator = outerIterator.next().iterator();
            if (currentIterator.hasNext()) {
                break;
            }
        }

        // Covers the case where outer elements remain but all are empty: the last empty iterator
        // is cleared so hasNext returns false.
        currentIterator = (currentIterator == null || currentIterator.hasNext()) ? currentIterator : null;
    }
}
