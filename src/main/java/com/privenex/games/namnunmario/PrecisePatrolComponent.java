package com.privenex.games.namnunmario;

/**
 * Walks the object from a start point at a set speed along one axis (in and out of a sewer pipe);
 * the sewer component set puts it on the object.
 */
public class PrecisePatrolComponent extends GameComponent {
    private final Vector2 mInitialPosition = new Vector2();
    private float mSpeed;
    private boolean mVertical;

    public void setInitialPosition(Vector2 position) {
        mInitialPosition.set(position);
    }

    public void setSpeed(float speed, boolean vertical) {
        // vertical true moves along y, false along x.
        mSpeed = speed;
        mVertical = vertical;
    }
}
