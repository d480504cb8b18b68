package com.privenex.games.namnunmario;

/**
 * What the player picked up since the player's controller last looked; the pick-ups of the
 * level add to the counts and PlayerComponent applies and clears them.
 */
public class InventoryComponent extends GameComponent {
    public static class UpdateRecord {
        public int mushroomCount;
        public int flowerCount;
        public int starCount;
    }

    /**
     * Returned by reference, so the counts change in place for every holder.
     */
    private final UpdateRecord mRecord = new UpdateRecord();

    public UpdateRecord getRecord() {
        return mRecord;
    }
}
