package com.privenex.games.namnunmario;

/**
 * A piece of an object's behaviour. GameObject.update runs its components phase by phase, in the
 * order of ComponentPhases.
 */
public class GameComponent extends BaseObject {
    /**
     * Ordinals are the values setPhase takes; GameObject.update runs phases in this declaration
     * order.
     */
    public enum ComponentPhases {
        THINK,          // input and decisions
        PHYSICS,        // impulses, gravity and movement
        POST_PHYSICS,   // corrections after movement
        ANIMATION,      // choosing what to show
        DRAW            // scheduling for the renderer
    }

    /**
     * Defaults to 0, THINK, for a component that never sets a phase.
     */
    private int mPhase;

    public void setPhase(int phase) {
        mPhase = phase;
    }

    public int getPhase() {
        return mPhase;
    }
}
