package com.privenex.games.namnunmario;

/**
 * Hot-spot values of the level's tiles (warps 80..585, 10 kills, 43..46 victory and win). The
 * tiles come from the level scenes, which are not written, so the world is empty: every point
 * reads NONE.
 */
public class HotSpotSystem {
    public static final int NONE = -1;
    public static final int TILE_WIDTH = 32;

    public int getHotSpot(float worldX, float worldY) {
        // The coordinates are ignored; every point reads NONE.
        return NONE;
    }

    /**
     * World x of the left edge of the tile column holding worldX.
     */
    public float getTileLeftPositionX(float worldX) {
        // floor rather than a cast, so negative x rounds down: -5 gives -32, 70 gives 64.
        return (float) Math.floor(worldX / TILE_WIDTH) * TILE_WIDTH;
    }
}
