package org.talvolio.android.utils;

import java.util.LinkedList;

/** A queue that drops its oldest entries past its capacity. */
public class CustomQueue<T> extends LinkedList<T> {
    private static final long serialVersionUID = 1L;
    private final int capacity;

    public CustomQueue(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(T item) {
        // Items enter at the end, so the oldest are at the front and go first. With capacity 2,
        // adding a, b, c leaves b, c; capacity 0 leaves the list empty after each add.
        super.add(item);
        // Trimming happens here only; items added by other LinkedList methods stay until the next
        // add.
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }
}
