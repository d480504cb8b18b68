package com.privenex.games.namnunmario;

/**
 * Base of every engine object: the registry of shared systems, reset and the per-frame update.
 */
public class BaseObject extends AllocationGuard {
    /**
     * Static, so it outlives any one activity; GameActivity's onCreate replaces every system in
     * it.
     */
    public static final ObjectRegistry sSystemRegistry = new ObjectRegistry();

    /**
     * Called once per frame; parent is the object that owns this one (null for systems).
     */
    public void update(float timeDelta, BaseObject parent) {
    }

    /**
     * Returns the object to its just-made state. Nothing to clear here.
     */
    public void reset() {
    }
}
