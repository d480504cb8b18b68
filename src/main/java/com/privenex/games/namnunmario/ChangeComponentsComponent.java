package com.privenex.games.namnunmario;

/**
 * Switches the object between two sets of components (normal and invincible player, walking and
 * in the sewer); each activate flips to the other set.
 */
public class ChangeComponentsComponent extends GameComponent {
    private boolean mActivated;

    public void activate(GameObject parent) {
        // A toggle: two activates in a row return to the first set.
        mActivated = !mActivated;
    }
}
