package com.privenex.games.namnunmario;

/**
 * One animation of a sprite; its frames are art of the level scenes, which are not written.
 */
public class SpriteAnimation extends BaseObject {
}
