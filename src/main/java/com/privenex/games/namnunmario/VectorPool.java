package com.privenex.games.namnunmario;

import java.util.ArrayList;

/**
 * Reuses Vector2 workspaces so a frame allocates nothing once the pool has grown. Every
 * allocate() is paired with a release().
 */
public class VectorPool {
    private final ArrayList<Vector2> mFree = new ArrayList<Vector2>();

    public Vector2 allocate() {
        int count = mFree.size();
        // Taking from the end of the list means no other elements shift.
        Vector2 vector = count > 0 ? mFree.remove(count - 1) : new Vector2();
        // A reused vector keeps its old values until zeroed, so allocate always returns (0, 0).
        vector.zero();
        return vector;
    }

    public void release(Vector2 vector) {
        mFree.add(vector);
    }
}
