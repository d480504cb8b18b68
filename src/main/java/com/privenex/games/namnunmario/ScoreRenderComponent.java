package com.privenex.games.namnunmario;

/*
 * Displays 4 score digits on-screen. Uses texture bitmaps to draw the array of digits set
 * through setScore.
 */
public class ScoreRenderComponent extends GameComponent {

    private static final int MAX_DIGITS = 4;

    private Vector2 mPositionWorkspace;
    private Vector2 mDrawOffset;
    private DrawableBitmap[] mDigitDrawables;

    private int[] mDigits;
    private int mPriority;
    
    public ScoreRenderComponent() {
        setPhase(ComponentPhases.DRAW.ordinal());

        mPositionWorkspace = new Vector2();
        mDrawOffset = new Vector2();

        // Ten slots, one per decimal digit, indexed by the digit's value (0-9).
        mDigitDrawables = new DrawableBitmap[10];

        reset();
    }

    @Override
    public void reset() {
        mDigits = new int[MAX_DIGITS];
        mPriority = 0;
        mDrawOffset.zero();
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        GameObject parentObject = (GameObject)parent;

        // Copied into a workspace so advancing x for each digit never moves the parent object.
        mPositionWorkspace.set(parentObject.getPosition());
        mPositionWorkspace.add(mDrawOffset);

        RenderSystem render = sSystemRegistry.renderSystem;

        // size the digit bitmaps to their textures on first use
        if (mDigitDrawables[0].getWidth() == 0) {
            // Runs once, when slot 0 still has zero width. Every slot must already be set through
            // setDigitDrawables, or getTexture is called on null.
            for (int x = 0; x < mDigitDrawables.length; x++) {
                Texture tex = mDigitDrawables[x].getTexture();
                mDigitDrawables[x].resize(tex.width, tex.height);
            }
        }

        // display each digit
        float characterWidth = mDigitDrawables[0].getWidth() / 2.0f;
        // Stops at the first -1 entry or after MAX_DIGITS digits. Digits sit half a bitmap width
        // apart: a 32-wide texture gives a 16-unit step. After reset the array is all zeros, so
        // four "0" digits show until setScore runs.
        for (int x = 0; x < mDigits.length && mDigits[x] != -1; x++) {
            int index = mDigits[x];

            DrawableBitmap digit = mDigitDrawables[index];
            if (digit != null) {
                render.scheduleForDraw(digit, mPositionWorkspace, mPriority, true);

                // advance position for the next digit
                mPositionWorkspace.x += characterWidth;
            }
        }

    }

    public void setDigitDrawables(DrawableBitmap[] digits) {
        // Copies at most ten entries. Extra entries are ignored, and slots beyond a shorter array
        // keep their previous bitmap.
        for (int x = 0; x < mDigitDrawables.length && x < digits.length; x++) {
            mDigitDrawables[x] = digits[x];
        }
    }


    /**
     * Sets score
     * 
     * @param score score to display
     */
    public void setScore(int score) {
        Utils.intToDigitArray(score, mDigits);
    }

    /**
     * Sets the draw priority for this bitmap
     * 
     * @param priority
     */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * @return draw priority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * @param x
     * @param y
     */
    public void setDrawOffset(float x, float y) {
        mDrawOffset.set(x, y);
    }

}
