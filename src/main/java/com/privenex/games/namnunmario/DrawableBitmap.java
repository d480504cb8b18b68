/*
 * Pairs one fixed texture with a drawn size; RenderSystem draws a rectangle of that width and
 * height in the texture's colour, ignoring the texture's own size.
 */
package com.privenex.games.namnunmario;

/**
 * A texture drawn at a size.
 */
public class DrawableBitmap {
    private final Texture mTexture;
    private int mWidth;
    private int mHeight;

    public DrawableBitmap(Texture texture, int width, int height) {
        mTexture = texture;
        resize(width, height);
    }

    public Texture getTexture() {
        return mTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Changes only the drawn size; the texture keeps its own.
     */
    public void resize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
