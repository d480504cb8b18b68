/*
 * Holds one InputButton for each game action. GameActivity's key handlers press and release them
 * through the getters, and every reader sees the same state because each getter returns its
 * field's single instance.
 */
package com.privenex.games.namnunmario;

/**
 * The game's buttons as the player's controller reads them.
 */
public class InputGameInterface {
    /**
     * Final, so a held button is never swapped for a fresh one.
     */
    private final InputButton mLeftButton = new InputButton();
    private final InputButton mRightButton = new InputButton();
    private final InputButton mJumpButton = new InputButton();
    private final InputButton mDownButton = new InputButton();
    private final InputButton mAttackButton = new InputButton();

    public InputButton getLeftButton() {
        return mLeftButton;
    }

    public InputButton getRightButton() {
        return mRightButton;
    }

    public InputButton getJumpButton() {
        return mJumpButton;
    }

    public InputButton getDownButton() {
        return mDownButton;
    }

    public InputButton getAttackButton() {
        return mAttackButton;
    }
}
