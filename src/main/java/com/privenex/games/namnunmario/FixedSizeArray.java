package com.privenex.games.namnunmario;

/**
 * An array list with a capacity fixed when made, so adding never allocates.
 */
public class FixedSizeArray<T> {
    private final Object[] mContents;
    private int mCount;

    public FixedSizeArray(int size) {
        mContents = new Object[size];
    }

    public void add(T object) {
        // No bounds check here: adding past the capacity throws ArrayIndexOutOfBoundsException.
        mContents[mCount] = object;
        mCount++;
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        return (T) mContents[index];
    }

    public int getCount() {
        return mCount;
    }

    public void clear() {
        // Nulls only the used slots so cleared objects are not held; the capacity stays the same.
        for (int x = 0; x < mCount; x++) {
            mContents[x] = null;
        }
        mCount = 0;
    }
}
