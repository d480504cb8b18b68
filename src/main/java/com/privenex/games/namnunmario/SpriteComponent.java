/*
 * Stores which animation index to play; -1 means none has been chosen yet.
 */
package com.privenex.games.namnunmario;

/**
 * Plays one of its object's sprite animations.
 */
public class SpriteComponent extends GameComponent {
    private FixedSizeArray<SpriteAnimation> mAnimations;
    private int mCurrentAnimation = -1;

    /**
     * Keeps the caller's array itself, not a copy.
     */
    public void reloadAnimations(FixedSizeArray<SpriteAnimation> animations) {
        mAnimations = animations;
    }

    public void playAnimation(int index) {
        mCurrentAnimation = index;
    }
}
