package com.privenex.games.namnunmario;

/**
 * Blinks a drawable in and out (the invincible player); resetPhase starts the blink over.
 */
public class FadeDrawableComponent extends GameComponent {
    private float mPhaseStartTime;

    public void resetPhase() {
        // Measured in game time, so the blink does not advance while the game loop is stopped.
        mPhaseStartTime = sSystemRegistry.timeSystem.getGameTime();
    }
}
