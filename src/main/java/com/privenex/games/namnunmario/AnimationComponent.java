package com.privenex.games.namnunmario;

/**
 * The player's animations, by their index in the sprite's animation list.
 */
public class AnimationComponent {
    /**
     * Each constant's ordinal is its animation's index, so keep this order.
     */
    public enum PlayerAnimations {
        IDLE,
        MOVE,
        MOVE_SLOW,
        JUMP,
        DOWN,
        ATTACK
    }
}
