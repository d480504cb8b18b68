package com.privenex.games.namnunmario;

/**
 * One of the game's buttons, pressed and released by the game's start as keys come in.
 */
public class InputButton {
    /**
     * A press counts as triggered for this many game seconds after it happens.
     */
    private static final float TRIGGER_TIME = 0.1f;

    private boolean mDown;
    private float mPressedTime;

    /**
     * Key repeats while held keep the first press time.
     */
    public void press(float currentTime) {
        // Repeats from a held key do not restart the trigger window.
        if (!mDown) {
            mDown = true;
            mPressedTime = currentTime;
        }
    }

    public void release() {
        // A release with no press before it changes nothing.
        mDown = false;
    }

    public boolean getPressed() {
        return mDown;
    }

    /**
     * True while held and pressed no more than TRIGGER_TIME before currentTime.
     */
    public boolean getTriggered(float currentTime) {
        // Example: pressed at 2.00, triggered through 2.10, then only pressed until released.
        return mDown && currentTime - mPressedTime <= TRIGGER_TIME;
    }
}
