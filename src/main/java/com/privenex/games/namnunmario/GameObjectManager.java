package com.privenex.games.namnunmario;

import java.util.ArrayList;

/**
 * Runs the game's objects each frame. While the player is dead the other objects (enemies) are
 * held still.
 */
public class GameObjectManager extends BaseObject {
    private final ArrayList<GameObject> mObjects = new ArrayList<GameObject>();
    private GameObject mPlayer;
    private boolean mPlayerDead;

    /**
     * Puts a new player in the place of the last one.
     */
    public void setPlayer(GameObject player) {
        // With no earlier player this removes nothing, since the list holds no null.
        mObjects.remove(mPlayer);
        mPlayer = player;
        // Added last, so the player runs after the other objects.
        mObjects.add(player);
    }

    public void setPlayerDead(boolean dead) {
        mPlayerDead = dead;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        for (int x = 0; x < mObjects.size(); x++) {
            GameObject object = mObjects.get(x);
            // The player always runs, so it can play out its death while everything else is held.
            if (object == mPlayer || !mPlayerDead) {
                object.update(timeDelta, this);
            }
        }
    }
}
