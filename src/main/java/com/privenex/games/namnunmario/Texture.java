package com.privenex.games.namnunmario;

/**
 * A texture's size. The renderer is a plain stand-in that draws solid rectangles, so the pixels
 * are stood for by one colour.
 */
public class Texture {
    public int width;
    public int height;
    /**
     * A colour int as android.graphics.Color uses; the only pixel data kept.
     */
    public final int color;

    public Texture(int width, int height, int color) {
        this.width = width;
        this.height = height;
        this.color = color;
    }
}
