package com.privenex.games.namnunmario;

import android.content.Context;

/**
 * Holds the context and the display parameters.
 */
public class ContextParameters extends BaseObject {

    /**
     * Reference to the actual context.
     */
    public Context context;

    /**
     * Width of the physical screen.
     */
    public int viewWidth;

    /**
     * Height of the physical screen.
     */
    public int viewHeight;

    /**
     * Width used to render the game.
     */
    public int gameWidth;
    
    /**
     * Height used to render the game.
     */
    public int gameHeight;

    /**
     * Scale at which the game is rendered horizontally.
     */
    public float viewScaleX;

    /**
     * Scale at which the game is rendered vertically.
     */
    public float viewScaleY;

    // Flags to indicate whether support features of the GL plane.
    public boolean supportsDrawTexture;
    /**
     * Set once the GL context can be queried; until then both flags read false.
     */
    public boolean supportsVBOs;

    /**
     * Nothing to clear here; reset leaves the context, screen sizes, scales and GL support flags
     * unchanged.
     */
    @Override
    public void reset() {

    }
}
