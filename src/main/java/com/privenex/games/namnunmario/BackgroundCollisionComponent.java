package com.privenex.games.namnunmario;

/**
 * The object's collision box against the level's background tiles (size and offset from the
 * object's position). The tiles come from the level scenes, which are not written.
 */
public class BackgroundCollisionComponent extends GameComponent {
    private int mWidth;
    private int mHeight;
    private int mHorizontalOffset;
    private int mVerticalOffset;

    /**
     * Width and height of the box; the offset is kept apart, so resizing leaves the box's offset
     * where it was.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setOffset(int horizontalOffset, int verticalOffset) {
        mHorizontalOffset = horizontalOffset;
        mVerticalOffset = verticalOffset;
    }
}
