package com.privenex.games.namnunmario;

/**
 * The game's sound player. Its sounds and music are loaded with the level scenes, which are not
 * written, so this plain stand-in plays nothing: the calls are accepted and the game runs silent.
 */
public class SoundSystem {
    /** A sound effect of the level. */
    public static class Sound {
    }

    /** A music track of the level. */
    public static class Music {
    }

    /**
     * Does nothing with its arguments, so any sound, null included, is accepted.
     */
    public void play(Sound sound, boolean loop, int priority) {
    }

    public void playMusic(Music music, boolean loop) {
    }

    /** Goes back to the level's background music. */
    public void playBgMusic() {
    }

    public void pauseAll() {
    }
}
