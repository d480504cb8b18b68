package com.privenex.games.namnunmario;

/**
 * Takes the hits the player receives from the level's enemies; forced invincibility (the star)
 * makes it ignore them.
 */
public class HitReactionComponent extends GameComponent {
    private boolean mForceInvincible;

    /**
     * Stays as set until called again; nothing here times it out.
     */
    public void setForceInvincible(boolean force) {
        mForceInvincible = force;
    }
}
