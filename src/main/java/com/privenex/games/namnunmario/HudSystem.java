package com.privenex.games.namnunmario;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * The HUD: the score, coins and lives line and the screen fade. A game-flow event asked for with
 * sendGameEventOnFadeComplete goes to the game's handler (what = event, arg1 = index) when the
 * fade ends.
 */
public class HudSystem extends BaseObject {
    private final TextView mInventoryView;
    private final View mFadeView;
    private final Handler mGameFlow;
    private boolean mFading;
    private boolean mFadeIn;
    private float mFadeElapsed;
    private float mFadeDuration;
    /**
     * -1 means no event is waiting.
     */
    private int mGameEvent = -1;
    private int mGameEventIndex;

    /**
     * fadeView is a black view over the game; its alpha shows the fade.
     */
    public HudSystem(TextView inventoryView, View fadeView, Handler gameFlow) {
        mInventoryView = inventoryView;
        mFadeView = fadeView;
        mGameFlow = gameFlow;
    }

    public void updateInventory(long score, int coins, int lives) {
        // Score padded to six digits and coins to two: 1200 shows 001200. Locale.US keeps ASCII
        // digits whatever the device locale.
        mInventoryView.setText(String.format(Locale.US, "SCORE %06d   COINS x%02d   LIVES x%d",
                score, coins, lives));
    }

    public boolean isFading() {
        return mFading;
    }

    /**
     * in: from black to the game; else from the game to black.
     */
    public void startFade(boolean in, float duration) {
        // Restarts from zero even if a fade is running; a waiting event stays waiting.
        mFading = true;
        mFadeIn = in;
        mFadeElapsed = 0;
        mFadeDuration = duration;
    }

    public void sendGameEventOnFadeComplete(int event, int index) {
        // Only one event waits: a second call before the fade ends replaces the first.
        mGameEvent = event;
        mGameEventIndex = index;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        if (!mFading) {
            return;
        }
        mFadeElapsed += timeDelta;
        // Example: 0.75 s into a 1.5 s fade gives 0.5; capped at 1 for a last frame that
        // overshoots.
        float opacity = Math.min(mFadeElapsed / mFadeDuration, 1.0f);
        // A fade in takes the black view's alpha from 1 down to 0.
        mFadeView.setAlpha(mFadeIn ? 1.0f - opacity : opacity);
        if (mFadeElapsed >= mFadeDuration) {
            mFading = false;
            if (mGameEvent != -1) {
                // Posted, not called, so the handler runs after this frame's update has finished.
                mGameFlow.obtainMessage(mGameEvent, mGameEventIndex, 0).sendToTarget();
                // Cleared so the event is sent once.
                mGameEvent = -1;
            }
        }
    }
}
