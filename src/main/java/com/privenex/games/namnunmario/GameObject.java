package com.privenex.games.namnunmario;

import java.util.ArrayList;

/**
 * An object of the game world (the player, a brick, a score pop-up): its physical state and its
 * components, run by phase each frame. Positions are in world units with y pointing up.
 */
public class GameObject extends BaseObject {
    public enum ActionType {
        INVALID,
        IDLE,
        MOVE,
        ATTACK,
        HIT_REACT,
        DEATH,
        DOWN,
        FALL,
        FROZEN,
        VICTORY,
        WIN
    }

    public int life;
    public float width;
    public float height;
    /**
     * Starts facing right, along +x.
     */
    public Vector2 facingDirection = new Vector2(1, 0);
    public boolean positionLocked;
    public int lastReceivedHitType;

    /**
     * Final and handed out by reference: callers change position, velocity and impulse in place.
     */
    private final Vector2 mPosition = new Vector2();
    private final Vector2 mVelocity = new Vector2();
    private final Vector2 mImpulse = new Vector2();
    /**
     * INVALID until the first setCurrentAction.
     */
    private ActionType mCurrentAction = ActionType.INVALID;
    // Contacts, set by the background collision of the level (none without a level).
    private boolean mTouchingFloor;
    private boolean mTouchingPlatform;
    private boolean mTouchingCeiling;
    private boolean mTouchingLeftWall;
    private boolean mTouchingRightWall;
    private final ArrayList<GameComponent> mComponents = new ArrayList<GameComponent>();

    /**
     * No duplicate check: a component added twice runs twice in its phase.
     */
    public void add(GameComponent component) {
        mComponents.add(component);
    }

    /**
     * Runs the components phase by phase; within a phase, in the order they were added.
     */
    @Override
    public void update(float timeDelta, BaseObject parent) {
        // Outer loop by phase, so every THINK component runs before any PHYSICS one whatever the
        // add order; each component is checked once per phase.
        for (GameComponent.ComponentPhases phase : GameComponent.ComponentPhases.values()) {
            // The size is read on each pass, so a component added while updating runs in this
            // frame's remaining passes.
            for (int x = 0; x < mComponents.size(); x++) {
                GameComponent component = mComponents.get(x);
                if (component.getPhase() == phase.ordinal()) {
                    component.update(timeDelta, this);
                }
            }
        }
    }

    public Vector2 getPosition() {
        return mPosition;
    }

    public Vector2 getVelocity() {
        return mVelocity;
    }

    public Vector2 getImpulse() {
        return mImpulse;
    }

    public float getCenteredPositionX() {
        // Left edge plus half the width: x 100 and width 32 give 116.
        return mPosition.x + width / 2.0f;
    }

    public ActionType getCurrentAction() {
        return mCurrentAction;
    }

    public void setCurrentAction(ActionType action) {
        mCurrentAction = action;
    }

    /**
     * Reads the floor flag only; platform contact is kept apart.
     */
    public boolean touchingGround() {
        return mTouchingFloor;
    }

    public boolean touchingPlatform() {
        return mTouchingPlatform;
    }

    public boolean touchingCeiling() {
        return mTouchingCeiling;
    }

    public boolean touchingLeftWall() {
        return mTouchingLeftWall;
    }

    public boolean touchingRightWall() {
        return mTouchingRightWall;
    }

    public void setTouchedFloor(boolean touched) {
        mTouchingFloor = touched;
    }

    public void setTouchedLeftWall(boolean touched) {
        mTouchingLeftWall = touched;
    }

    public void setTouchedRightWall(boolean touched) {
        mTouchingRightWall = touched;
    }
}
