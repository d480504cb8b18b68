package com.privenex.games.namnunmario;

/**
 * A register for game events.
 */
public class EventRecorder extends BaseObject {

    // Events
    public static final int ADD_LIFE = 0;
    public static final int REDUCE_LIFE = 1;
    public static final int COUNTER_COINS_COLLECTED = 2; // counter coins collected.
    public static final int INCREASE_100_SCORE = 3;
    public static final int INCREASE_200_SCORE = 4;
    public static final int INCREASE_1000_SCORE = 5;
    public static final int INCREASE_25_SCORE = 6;
    private static final float BONUS_TIME = 0.1f;

    // Stores the current life.
    private int mTotalLife = 5;
    // Stores the total coins so far.
    private int mTotalCoins = 0;
    // Stores the total score so far.
    private long mTotalScore = 0;
    // last added score to the total.
    private int mLastAddedScore = 0;
    // Last bonus score added.
    private int mLastBonusScore = 0;
    // last time score 100 increase - to check for bonus score.
    private float mLastIncrease100ScoreTime = -1;
    // last ending
    private int mLastEnding = -1;

    @Override
    public void reset() {
        // Only the totals are restored; the last award, bonus chain and last ending keep their
        // values.
        mTotalLife = 5;
        mTotalCoins = 0;
        mTotalScore = 0;
    }

    synchronized void setLastEnding(int e) {
        mLastEnding = e;
    }

    synchronized int getLastEnding() {
        return mLastEnding;
    }

    /**
     * Increment the counter for the given event.
     *
     * @param event - event for which the counter has to be updated.
     */
    synchronized void incrementEventCounter(int event) {
        if (event == ADD_LIFE) {
            mTotalLife++;
        } else if (event == INCREASE_100_SCORE) {
            // Update the score by 100 points.
            TimeSystem time = sSystemRegistry.timeSystem;
            // Successive 100-point events no more than BONUS_TIME game-seconds apart form a chain
            // whose award grows by 100 each time; a stored time of -1 or 0 starts a new chain.
            float currentTime = time.getGameTime();
            // Check if the last update was within bonus time.
            if (mLastIncrease100ScoreTime > 0
                    && currentTime - mLastIncrease100ScoreTime <= BONUS_TIME) {
                // Example: events at 1.00, 1.05 and 1.12 award 100, 200 and 300, adding 600.
                mLastBonusScore += 100;
            } else {
                mLastBonusScore = 100;
            }
            mLastAddedScore = mLastBonusScore;
            mTotalScore += mLastAddedScore;
            mLastIncrease100ScoreTime = currentTime;
        } else if (event == INCREASE_200_SCORE) {
            // Update score by 200 points.
            mTotalScore += 200;
            mLastAddedScore = 200;
        } else if (event == INCREASE_1000_SCORE) {
            // Update score by 1000 points.
            mTotalScore += 1000;
            mLastAddedScore = 1000;
        } else if (event == INCREASE_25_SCORE) {
            // Increase score by 25 points on each coin collection.
            mTotalCoins += 1;
            mTotalScore += 25;
            mLastAddedScore = 25;
        }

        // Every event refreshes the HUD, including ones matched by no branch above.
        updateInventory();
    }

    synchronized void updateInventory() {
        // Update the coin, life and score shown on HUD.
        HudSystem hud = sSystemRegistry.hudSystem;
        hud.updateInventory(mTotalScore, mTotalCoins, mTotalLife);
    }

    /**
     * Returns only the most recent award, not the total.
     */
    synchronized int calculateScore() {
        return mLastAddedScore;
    }

    synchronized void lostLife() {
        mTotalLife--;
        updateInventory();
    }

    /**
     * These setters do not refresh the HUD; call updateInventory afterwards.
     */
    synchronized void setTotalLife(int totalLife) {
        mTotalLife = totalLife;
    }

    synchronized void setTotalScore(long totalScore) {
        mTotalScore = totalScore;
    }

    synchronized void setTotalCoin(int totalCoin) {
        mTotalCoins = totalCoin;
    }

    synchronized int getTotalLife() {
        return mTotalLife;
    }

    synchronized int getTotalCoins() {
        return mTotalCoins;
    }

    synchronized long getTotalScore() {
        return mTotalScore;
    }

    /**
     * A time of -1 makes the next 100-point event start a fresh chain at 100.
     */
    synchronized void resetLastIncrease100ScoreTime() {
        mLastIncrease100ScoreTime = -1;
    }
}
