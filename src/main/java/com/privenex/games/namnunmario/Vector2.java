/*
 * Mutable 2D vector changed in place by set, add and zero, none of which return a value, so one
 * instance can be reused.
 */
package com.privenex.games.namnunmario;

/**
 * A 2D vector of world units.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        set(x, y);
    }

    /**
     * Copies the two components, so the vectors stay independent afterwards.
     */
    public Vector2(Vector2 other) {
        set(other);
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(Vector2 other) {
        x = other.x;
        y = other.y;
    }

    public final void add(Vector2 other) {
        x += other.x;
        y += other.y;
    }

    public final void zero() {
        set(0.0f, 0.0f);
    }
}
