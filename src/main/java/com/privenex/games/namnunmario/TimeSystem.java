package com.privenex.games.namnunmario;

/**
 * The game clock: seconds of game time, advanced by the game loop each frame.
 */
public class TimeSystem extends BaseObject {
    private float mGameTime;

    @Override
    public void update(float timeDelta, BaseObject parent) {
        // Advances only while the loop runs, so paused time does not count.
        mGameTime += timeDelta;
    }

    public float getGameTime() {
        return mGameTime;
    }
}
