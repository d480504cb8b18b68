package com.privenex.games.namnunmario;

/**
 * Draws the object's bitmap at its position each frame, at its priority (higher on top).
 */
public class RenderComponent extends GameComponent {
    private final DrawableBitmap mDrawable;
    private int mPriority;

    public RenderComponent(DrawableBitmap drawable) {
        mDrawable = drawable;
        setPhase(ComponentPhases.DRAW.ordinal());
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        // Scheduled every frame because the queue is cleared every frame; an object that stops
        // updating stops being drawn.
        sSystemRegistry.renderSystem.scheduleForDraw(mDrawable, ((GameObject) parent).getPosition(),
                mPriority, true);
    }
}
