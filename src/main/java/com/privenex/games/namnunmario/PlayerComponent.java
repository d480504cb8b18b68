/*
 * Runs the player character as a per-frame state machine. update reads collision flags, life,
 * inventory pickups and the hot spots under the player, moves mState through the goto methods,
 * then calls the state method that matches. Life also sets the power level: 1 uses the small
 * collision box, 2 or more the normal box, and exactly 3 allows fireball attacks. move turns
 * button input into impulses on the parent GameObject and clamps its horizontal velocity.
 * Components, sounds and music come in through setters; the patrol, render, swap and
 * background-collision components are used without null checks, so they must be set before the
 * paths that use them run.
 */
package com.privenex.games.namnunmario;

public class PlayerComponent extends GameComponent {
    /**
     * Seconds of invincibility a star grants. Another star while invincible restarts the full span
     * from the current game time instead of adding to what is left.
     */
    public final static float INVINCIBLE_TIME = 15.0f;

    /**
     * Mode chosen in update; the switch at the end of update runs the state method for the current
     * value.
     */
    public enum State {
        MOVE,
        DOWN,
        VICTORY,
        HIT_REACT,
        DEAD,
        WIN,
        FROZEN,
        POST_GHOST_DELAY // no more used
    }

    private static final int GO_DOWN = 0;
    private static final int GO_RIGHT = 1;
    private static final int GO_LEFT = 2;
    private static final int GO_UP = 3;

    /**
     * Impulse speeds are multiplied by timeDelta in move, and the horizontal caps differ on the
     * ground and in the air.
     */
    private static final float MAX_GROUND_HORIZONTAL_SPEED = 200.0f;
    private static final float MAX_AIR_HORIZONTAL_SPEED = 150;
    private static final float GROUND_IMPULSE_SPEED = 2500;
    private static final float AIR_HORIZONTAL_IMPULSE_SPEED = 1000;
    private static final float AIR_VERTICAL_IMPULSE_SPEED_FROM_GROUND = 450;
    private static final float AIR_DRAG_SPEED = 100;
    /**
     * Seconds the dead player stays locked in place before being launched upward at
     * DEAD_UPWARD_VELOCITY.
     */
    private static final float DEAD_HANG_TIME = 1;
    private static final float DEAD_UPWARD_VELOCITY = 200;
    private static final float WIN_HORIZONTAL_SPEED = 75;
    /**
     * Negative vertical speed set by gotoWin for the slide down the flag pole.
     */
    private static final float WIN_VERTICAL_SPEED = -150;

    /**
     * Life seen on the previous update. It starts at -1, so the first update with positive life
     * always sets the collision box.
     */
    private int mPreviousLife;
    private boolean mTouchingGround;
    private State mState;
    /**
     * In DEAD it stays -1 until stateDead stores the death start time. In WIN it stays -1 until
     * the player lands and starts walking, then it is 1 and used as a done flag.
     */
    private float mTimer;
    /**
     * Stays -1 during WIN until a castle hot spot is reached, then holds that game time; the
     * level-won fade starts more than 4 seconds later.
     */
    private float mEnterTheCastleTime;
    private float mLastHitReactTime;
    private InventoryComponent mInventory;
    private Vector2 mHotSpotTestPoint = new Vector2();
    /**
     * Game time when invincibility ends; 0 means not invincible.
     */
    private float mInvincibleEndTime;
    private HitReactionComponent mHitReaction;
    private FadeDrawableComponent mInvincibleFader;
    private LaunchProjectileComponent mLaunchFireBallComponent;
    private BackgroundCollisionComponent mBgCollisionComponent;
    private float mSmallMarioWidth;
    private float mSmallMarioHeight;
    private float mSmallMarioHorzOffset;
    private float mSmallMarioVertOffset;
    private float mNormalMarioWidth;
    private float mNormalMarioHeight;
    private float mNormalMarioHorzOffset;
    private float mNormalMarioVertOffset;
    private boolean mRocketsOn;
    private ChangeComponentsComponent mInTheSewerSwapComponent;
    /**
     * True while the player travels through a pipe. stateVictory does nothing until
     * setInTheSewer(false) clears it.
     */
    private boolean mInTheSewer;
    private RenderComponent mRenderComponent;
    private ChannelSystem.Channel mFlagPoleChannel;
    /**
     * Value published on the flag pole channel when the win sequence starts.
     */
    private ChannelSystem.ChannelBooleanValue mWin = new ChannelSystem.ChannelBooleanValue();
    private ChangeComponentsComponent mWinSwapComponent;
    private PrecisePatrolComponent mPatrolComponent;
    /**
     * Set once the death hang time has passed, so the upward launch and the second death sound
     * happen only once.
     */
    private boolean mPastDeadHangTime;
    private SoundSystem.Sound mJumpSound;
    private SoundSystem.Sound mTouchedCeilingSound;
    private SoundSystem.Sound mDeathSound1;
    private SoundSystem.Sound mDeathSound2;
    private SoundSystem.Music mInvincibleMusic;
    private SoundSystem.Music mWinMusic;
    private SoundSystem.Sound mTakeHitSound;
    private SoundSystem.Sound mInTheSewerSound;
    /**
     * Warp hot spot value found under the player, or -1 when a pipe trip has no level to go to.
     */
    private int mGoToSpecificLevelHotSpot;

    // screen changes flag to stop update
    private boolean mStop;

    /**
     * Runs in the THINK phase; reset leaves it in MOVE with no components attached.
     */
    public PlayerComponent() {
        super();
        reset();
        setPhase(GameComponent.ComponentPhases.THINK.ordinal());
    }

    /**
     * Clears state, sounds and component references. The small and normal size and offset fields
     * and mInvincibleSwap keep their values.
     */
    @Override
    public void reset() {
        mJumpSound = null;
        mTouchedCeilingSound = null;
        mDeathSound1 = null;
        mDeathSound2 = null;
        mInvincibleMusic = null;
        mWinMusic = null;
        mTakeHitSound = null;
        mInTheSewerSound = null;
        mPreviousLife = -1;
        mTouchingGround = false;
        mState = State.MOVE;
        mTimer = 0.0f;
        mEnterTheCastleTime = 0;
        mLastHitReactTime = 0;
        mInventory = null;
        mHotSpotTestPoint.zero();
        mInvincibleEndTime = 0.0f;
        mHitReaction = null;
        mInvincibleFader = null;
        mLaunchFireBallComponent = null;
        mBgCollisionComponent = null;
        mInTheSewerSwapComponent = null;
        mRenderComponent = null;
        mFlagPoleChannel = null;
        mWin.value = false;
        mWinSwapComponent = null;
        mPatrolComponent = null;
        mInTheSewer = false;
        mGoToSpecificLevelHotSpot = -1;
        mPastDeadHangTime = false;
        mStop = false;
    }

    public void setSmallMarioSize(float width, float height) {
        mSmallMarioWidth = width;
        mSmallMarioHeight = height;
    }

    public void setNormalMarioSize(float width, float height) {
        mNormalMarioWidth = width;
        mNormalMarioHeight = height;
    }

    public void setSmallMarioOffset(float offsetX, float offsetY) {
        mSmallMarioHorzOffset = offsetX;
        mSmallMarioVertOffset = offsetY;
    }

    public void setNormalMarioOffset(float offsetX, float offsetY) {
        mNormalMarioHorzOffset = offsetX;
        mNormalMarioVertOffset = offsetY;
    }

    /**
     * Does nothing if the vector pool or the input interface is missing. With timeDelta 0.016, a
     * ground press adds 2500 * 0.016 = 40 to the impulse and an air press adds 16.
     */
    protected void move(float time, float timeDelta, GameObject pc) {
        VectorPool        pool = sSystemRegistry.vectorPool;
        InputGameInterface input = sSystemRegistry.inputGameInterface;

        if (pool==null || input==null) {
            return;
        }

        InputButton leftButton = input.getLeftButton();
        InputButton rightButton = input.getRightButton();
        InputButton jumpButton = input.getJumpButton();

        // Comes from the ground flag set earlier in update, so it does not include this frame's
        // jump.
        boolean inTheAir = !mTouchingGround;
        if (leftButton.getPressed() || rightButton.getPressed() || jumpButton.getPressed()) {
            // Taken from the pool and returned by pool.release at the end of this block.
            Vector2 impulse = pool.allocate();
            float horizontalSpeed = GROUND_IMPULSE_SPEED;
            float maxHorizontalSpeed = MAX_GROUND_HORIZONTAL_SPEED;
            if (inTheAir) {
                horizontalSpeed = AIR_HORIZONTAL_IMPULSE_SPEED;
                maxHorizontalSpeed = MAX_AIR_HORIZONTAL_SPEED;
            }

            // When left and right are both held, left wins.
            if (leftButton.getPressed()) {
                impulse.set(-horizontalSpeed * timeDelta, 0);
            } else if (rightButton.getPressed()) {
                impulse.set(horizontalSpeed * timeDelta, 0);
            }

            // a press jumps once: holding the button through a landing does not jump again
            if (jumpButton.getTriggered(time)) {
              // A jump starts only from the ground or a platform; a trigger in the air is ignored.
              if (mTouchingGround) {
                    // zero out impulse and vertical velocity to interrupt fall, if any
                    pc.getVelocity().y = 0;
                    impulse.y = AIR_VERTICAL_IMPULSE_SPEED_FROM_GROUND;
                    pc.setTouchedFloor(false);
                    if (mJumpSound != null) {
                        SoundSystem soundSystem = sSystemRegistry.soundSystem;
                        soundSystem.play(mJumpSound, false, 1);
                    }
                }
            }

            // Cap example: on the ground at 180 with a 40 impulse gives 220, which is over 200, so
            // velocity snaps to 200 in the impulse direction and the impulse is dropped. If the
            // speed is already 200 or more, velocity is kept and only the impulse is dropped.
            float currentSpeed = pc.getVelocity().x;
            float newSpeed = Math.abs(impulse.x + currentSpeed);
            if (newSpeed > maxHorizontalSpeed) {
                if (Math.abs(currentSpeed) < maxHorizontalSpeed) {
                    currentSpeed = maxHorizontalSpeed * Utils.sign(impulse.x);
                    pc.getVelocity().x = currentSpeed;
                }
                impulse.x = 0;
            }

            // Air drag above the air cap: at 180 with timeDelta 0.016, speed drops by 1.6 to
            // 178.4. A result below 150 is raised to 150, so drag never takes speed under the cap,
            // and a sign flip sets it to 0.
            if (inTheAir && Math.abs(currentSpeed) > maxHorizontalSpeed) {
                float postDragSpeed = currentSpeed - AIR_DRAG_SPEED * timeDelta * Utils.sign(currentSpeed);
                if (Utils.sign(currentSpeed) != Utils.sign(postDragSpeed)) {
                    postDragSpeed = 0;
                } else if (Math.abs(postDragSpeed) < maxHorizontalSpeed) {
                    postDragSpeed = maxHorizontalSpeed * Utils.sign(postDragSpeed);
                }
                pc.getVelocity().x = postDragSpeed;
            }

            pc.getImpulse().add(impulse);

            pool.release(impulse);
        }

        if (!leftButton.getPressed() && !rightButton.getPressed() && inTheAir) {
            // no horizontal input while in the air: stop horizontal drift
            pc.getVelocity().x = 0;
        }
    }

    /**
     * The collision box is resized before pickups are applied. If a mushroom raises life from 1 to
     * 2 during frame N, mPreviousLife is still 1 on frame N+1, and the normal box is applied then.
     */
    @Override
    public void update(float timeDelta, BaseObject parent) {
        if (mStop)
            return;

        TimeSystem timeSystem = sSystemRegistry.timeSystem;
        SoundSystem soundSystem = sSystemRegistry.soundSystem;
        InputGameInterface input = sSystemRegistry.inputGameInterface;
        InputButton downButton = input.getDownButton();
        InputButton rightButton = input.getRightButton();
        InputButton attackButton = input.getAttackButton();
        GameObject pc = (GameObject) parent;

        float gameTime = timeSystem.getGameTime();

        // Platforms count as ground for jumping, crouching and warps. stateWin's landing test uses
        // touchingGround alone.
        mTouchingGround = pc.touchingGround() || pc.touchingPlatform();
        if (pc.touchingCeiling()) {
            if (mTouchedCeilingSound != null)
                soundSystem.play(mTouchedCeilingSound, false, 1);
        }
        // Only a change to a positive life resizes the box; dropping to 0 on death keeps the last
        // box.
        if (pc.life != mPreviousLife && pc.life > 0) {
            float width = mSmallMarioWidth;
            float height = mSmallMarioHeight;
            float horzOffset = mSmallMarioHorzOffset;
            float vertOffset = mSmallMarioVertOffset;
            if (pc.life > 1) {
                width = mNormalMarioWidth;
                height = mNormalMarioHeight;
                horzOffset = mNormalMarioHorzOffset;
                vertOffset = mNormalMarioVertOffset;
            }

            mBgCollisionComponent.setSize((int)width, (int)height);
            mBgCollisionComponent.setOffset((int)horzOffset, (int)vertOffset);
        }
        mPreviousLife = pc.life;

        if (pc.getCurrentAction() == GameObject.ActionType.INVALID) {
            // set to something other than invalid
            gotoMove(pc);
        }

        // Pickups are ignored during WIN and VICTORY. Each counter is zeroed after use, so several
        // items of one kind in one frame count as one.
        if (mInventory != null && mState != State.WIN && mState != State.VICTORY) {
            InventoryComponent.UpdateRecord record = mInventory.getRecord();

            // A mushroom raises life to at least 2 and never lowers it; at life 3 it is only used
            // up.
            if (record.mushroomCount > 0) {
                if (pc.life < 2)
                    pc.life = 2;

                record.mushroomCount = 0;
            }

            if (record.flowerCount > 0) {
                if (pc.life < 3)
                    pc.life = 3;

                record.flowerCount = 0;
            }

            if (record.starCount > 0) {
                // swap sprite type and set invincible time
                if (mInvincibleEndTime < gameTime) {
                    mInvincibleSwap.activate(pc);
                    mInvincibleEndTime = gameTime + INVINCIBLE_TIME;

                    soundSystem.playMusic(mInvincibleMusic, true);

                    if (mHitReaction != null)
                        mHitReaction.setForceInvincible(true);
                } else {
                    // extend invincibility
                    mInvincibleEndTime = gameTime + INVINCIBLE_TIME;
                    if (mInvincibleFader != null)
                        mInvincibleFader.resetPhase();

                }
                record.starCount = 0;
            }
        }

        
        // Invincibility ends when its time runs out or on death, pipe travel or win, and
        // mInvincibleSwap is activated once more. Background music resumes only if play is still
        // normal.
        if (mInvincibleEndTime > 0) {
            if (mInvincibleEndTime < gameTime || mState == State.DEAD || mState == PlayerComponent.State.VICTORY || mState == PlayerComponent.State.WIN) {

                mInvincibleSwap.activate(pc);

                mInvincibleEndTime = 0.0f;
                
                if (mState != State.DEAD && mState != PlayerComponent.State.VICTORY && mState != PlayerComponent.State.WIN) {
                    soundSystem.playBgMusic();
                }
                
                if (mHitReaction != null)
                    mHitReaction.setForceInvincible(false);
            }
        }

        // Transitions are checked only while the player has control. DEAD, WIN and VICTORY are
        // never left from here, so gotoDead, gotoWin and gotoVictory each run once per entry.
        if (mState != State.DEAD && mState != State.WIN && mState != State.VICTORY) {
            HotSpotSystem hotSpotSystem = sSystemRegistry.hotSpotSystem;
            if (mTouchingGround) {
                // A fireball needs a fresh press, life exactly 3 and a launcher that reports it
                // can attack.
                if (attackButton.getTriggered(gameTime) && pc.life == 3 && mLaunchFireBallComponent != null && mLaunchFireBallComponent.canAttack()) {
                    gotoAttack(pc);
                } else if (downButton.getPressed()) {
                    // The two probes, 18 units apart, must return the same value, so the player
                    // stands fully over the warp. Direction 0 within 80..585 only matches values
                    // 80..511. Any other value makes the player crouch, but only when life is
                    // above 1.
                    Vector2 position = pc.getPosition();
                    int hotSpot = hotSpotSystem.getHotSpot(position.x  + 7, position.y  + 10);
                    int hotSpot2 = hotSpotSystem.getHotSpot(position.x  + 25, position.y  + 10);

                    // bits 9..11 of a level-warp hot spot hold its direction (0 = down, 1 = right)
                    boolean checkGo = false;
                    if (((hotSpot & 0xe00) >>> 9) == 0) {
                        checkGo = true;
                    }
                    if (checkGo && hotSpot == hotSpot2 &&
                        hotSpot >= 80 && hotSpot <= 585
                       )  {
                        mGoToSpecificLevelHotSpot = hotSpot;
                        gotoVictory(pc, true, false);
                    } else if (
                        pc.life > 1) {
                        gotoDown(pc);
                    }
            	} else if (rightButton.getPressed()) {
                    Vector2 position = pc.getPosition();
                    // A single probe is used here. Direction 1 within 80..585 only matches values
                    // 512..585.
                    int hotSpot = hotSpotSystem.getHotSpot(position.x + 7.5f, position.y + 10);
                    boolean checkGo = false;
                    if (((hotSpot & 0xe00) >>> 9) == 1) {
                        checkGo = true;
                    }

                    if (checkGo && hotSpot >= 80 && hotSpot <= 585) {
                        mGoToSpecificLevelHotSpot = hotSpot;
                        gotoVictory(pc, false, true);
                    }
                }
            }
            // Death is checked first. Falling below minus the player's height also sets life to 0.
            if (pc.life <= 0) {
                gotoDead(pc);
            } else if (pc.getPosition().y < -pc.height) {
                pc.life = 0;
                gotoDead(pc);
            } else if (mState != State.HIT_REACT &&
                       pc.lastReceivedHitType != 0 &&
                       pc.getCurrentAction() == GameObject.ActionType.HIT_REACT) {
                mLastHitReactTime = gameTime;
                gotoHitReact(pc, gameTime);
            } else if (hotSpotSystem != null) {
                // Probed at the centered X and y + 10. Value 10 kills, 44 starts the flag pole
                // win, and 43 starts an upward vertical pipe trip using whatever warp target is
                // stored.
                int hotSpot = hotSpotSystem.getHotSpot(pc.getCenteredPositionX(), pc.getPosition().y + 10.0f);
                if (hotSpot == 10) {
                    pc.life = 0;
                    gotoDead(pc);
                } else if (hotSpot == 44) {
                    gotoWin(pc);
                    // Snaps x to the tile's left edge minus half the width, plus 5.
                    pc.getPosition().x = hotSpotSystem.getTileLeftPositionX(pc.getCenteredPositionX()) - (pc.width / 2) + 5;;
                } else if (hotSpot == 43) {
                    gotoVictory(pc, true, true);
                }
            }
        }

        // Runs the behavior for the state chosen above in this same update.
        switch (mState) {
        case MOVE:
            stateMove(gameTime, timeDelta, pc);
            break;
        case DOWN:
            stateDown(gameTime, timeDelta, pc);
            break;
        case VICTORY:
            stateVictory(pc);
            break;
        case HIT_REACT:
            stateHitReact(gameTime, timeDelta, pc);
            break;
        case DEAD:
            stateDead(gameTime, timeDelta, pc);
            break;
        case WIN:
            stateWin(gameTime, timeDelta, pc);
            break;
        case FROZEN:
            stateFrozen(gameTime, timeDelta, pc);
            break;
        }
    }

    protected void gotoAttack(GameObject pc) {
        pc.setCurrentAction(GameObject.ActionType.ATTACK);
    }

    /**
     * Vertical trips use the VICTORY action and horizontal ones MOVE. up selects speed 40,
     * otherwise -40, and the patrol starts from the current position. Render priority drops to 18
     * for the trip.
     */
    protected void gotoVictory(GameObject pc, boolean vertical, boolean up) {
        if (vertical)
            pc.setCurrentAction(GameObject.ActionType.VICTORY);
        else
            pc.setCurrentAction(GameObject.ActionType.MOVE);

        mState = State.VICTORY;

        float speed = 40;
        if (!up)
            speed = -speed;
        mInTheSewer = true;
        SoundSystem soundSystem = sSystemRegistry.soundSystem;
        if (mInTheSewerSound != null)
            soundSystem.play(mInTheSewerSound, false, 1);

        mPatrolComponent.setInitialPosition(pc.getPosition());
        mPatrolComponent.setSpeed(speed, vertical);
        mInTheSewerSwapComponent.activate(pc);
        mRenderComponent.setPriority(18);
    }

    /**
     * Waits while mInTheSewer is true. Once it is cleared, the sewer swap is activated again. With
     * a target, a 1.5 second fade sends EVENT_GO_TO_LEVEL and mInTheSewer is set again so the fade
     * starts only once. Without a target, the player returns to MOVE at priority 25.
     */
    protected void stateVictory(GameObject pc) {
        pc.setTouchedLeftWall(false);
        pc.setTouchedRightWall(false);
        if (!mInTheSewer) {
            mInTheSewerSwapComponent.activate(pc);

            HudSystem hudSystem = sSystemRegistry.hudSystem;
            if (hudSystem != null && !hudSystem.isFading() && mGoToSpecificLevelHotSpot != -1) {
                hudSystem.startFade(false, 1.5f);
                hudSystem.sendGameEventOnFadeComplete(GameActivity.EVENT_GO_TO_LEVEL, mGoToSpecificLevelHotSpot);
                mInTheSewer = true;
            } else if (mGoToSpecificLevelHotSpot == -1) {
                gotoMove(pc);
                mRenderComponent.setPriority(25);
            }
        }
    }

    protected void gotoDown(GameObject pc) {
        pc.setCurrentAction(GameObject.ActionType.DOWN);
        mState = State.DOWN;
    }

    /**
     * The crouch lasts only while down is held.
     */
    protected void stateDown(float time, float timeDelta, GameObject pc) {
        InputGameInterface input = sSystemRegistry.inputGameInterface;
        InputButton downButton = input.getDownButton ();

        if (!downButton.getPressed()) {
            gotoMove(pc);
        }
    }

    protected void gotoMove(GameObject pc) {
        pc.setCurrentAction(GameObject.ActionType.MOVE);
        mState = State.MOVE;
    }

    /**
     * The action is set every frame, so ATTACK lasts one update unless it is triggered again.
     */
    protected void stateMove(float time, float timeDelta, GameObject pc) {
        move(time, timeDelta, pc);

        InputGameInterface input = sSystemRegistry.inputGameInterface;
        InputButton attackButton = input.getAttackButton ();
        InputButton leftButton = input.getLeftButton();
        InputButton rightButton = input.getRightButton();

        if (leftButton.getPressed()) {
            pc.facingDirection.x = -1.0f;
        }
        else if (rightButton.getPressed()) {
            pc.facingDirection.x = 1.0f;
        }

        if (attackButton.getTriggered(time) && pc.life == 3 && mLaunchFireBallComponent != null && mLaunchFireBallComponent.canAttack()) {
            gotoAttack(pc);
        } else {
            gotoMove(pc);
        }
    }

    /**
     * Plays the hit sound and changes only mState; the GameObject action is already HIT_REACT.
     */
    protected void gotoHitReact(GameObject pc, float time) {
        SoundSystem soundSystem = sSystemRegistry.soundSystem;
        if (mTakeHitSound != null)
            soundSystem.play(mTakeHitSound, false, 1);

        mState = State.HIT_REACT;
    }

    /**
     * Leaves HIT_REACT on the first update whose game time is later than the hit time, which is
     * normally the next frame.
     */
    protected void stateHitReact(float time, float timeDelta, GameObject pc) {
        if (time > mLastHitReactTime)
            gotoMove(pc);
    }

    /**
     * Setting mTimer to -1 tells stateDead to record the start time. Locking the position holds
     * the player still for the hang time.
     */
    protected void gotoDead(GameObject pc) {
        pc.setCurrentAction(GameObject.ActionType.DEATH);
        mState = State.DEAD;

        EventRecorder eventRecorder = sSystemRegistry.eventRecorder;
        eventRecorder.lostLife();

        mTimer = -1;

        SoundSystem soundSystem = sSystemRegistry.soundSystem;
        if (soundSystem != null)
            soundSystem.pauseAll();

        if (mDeathSound1 != null)
            soundSystem.play(mDeathSound1, false, 1);
        pc.positionLocked = true;
    }

    /**
     * Timeline example: a death at game time 10.0 hangs until after 11.0, then launches upward.
     * After 12.0 the fade starts and an event is sent based on the lives left. mStop then ends all
     * further updates.
     */
    protected void stateDead(float time, float timeDelta, GameObject pc) {
        GameObjectManager gameObjectManager = sSystemRegistry.gameObjectManager;
        if (mTimer < 0) {
            mTimer = time;

            // disable enemies
            gameObjectManager.setPlayerDead(true);
        }
        else if (time - mTimer > DEAD_HANG_TIME && !mPastDeadHangTime) {
            pc.getVelocity().set(0, DEAD_UPWARD_VELOCITY);
            pc.positionLocked = false;
            mPastDeadHangTime = true;

            SoundSystem soundSystem = sSystemRegistry.soundSystem;
            if (mDeathSound2 != null)
                soundSystem.play(mDeathSound2, false, 1);
        }

        if (pc.getCurrentAction() == GameObject.ActionType.DEATH && mTimer > 0) {
            float elapsedTime = time - mTimer;
            HudSystem hudSystem = sSystemRegistry.hudSystem;
            if (hudSystem != null && !hudSystem.isFading() && elapsedTime > 2.0f) {
                hudSystem.startFade(false, 1.5f);
                EventRecorder eventRecorder = sSystemRegistry.eventRecorder;
                int lifeCount = eventRecorder.getTotalLife();
                // No lives left sends game over; otherwise a life-lost event.
                if (lifeCount <= 0) {
                    hudSystem.sendGameEventOnFadeComplete(GameActivity.EVENT_GAME_OVER, 0);
                } else {
                    hudSystem.sendGameEventOnFadeComplete(GameActivity.EVENT_LIFE_LOST, 0);
                }

                // re-enable enemies
                gameObjectManager.setPlayerDead(false);

                mStop = true;
            }
        }
    }

    /**
     * Starts the flag pole slide: FALL action, no horizontal speed, downward speed, win music, and
     * mWin published on the channel.
     */
    protected void gotoWin(GameObject pc) {
        pc.setCurrentAction(GameObject.ActionType.FALL);
        mState = State.WIN;

        mTimer = -1;
        mEnterTheCastleTime = -1;
        mWin.value = true;

        mFlagPoleChannel.value = mWin;
        
        SoundSystem soundSystem = sSystemRegistry.soundSystem;
        soundSystem.playMusic(mWinMusic, false);

        mWinSwapComponent.activate(pc);
        pc.getVelocity().x = 0;
        pc.getVelocity().y = WIN_VERTICAL_SPEED;
    }

    /**
     * Landing starts a walk to the right once, because mTimer moves from -1 to 1. Hot spot 45
     * stops the player, sets the WIN action and snaps it to the tile. Hot spot 46 keeps it walking
     * at 40 with render priority 18. Either one starts the castle timer.
     */
    protected void stateWin(float time, float timeDelta, GameObject pc) {
        HotSpotSystem hotSpotSystem = sSystemRegistry.hotSpotSystem;
        if (hotSpotSystem != null) {
            int hotSpot = hotSpotSystem.getHotSpot(pc.getCenteredPositionX(), pc.getPosition().y + 10.0f);
            if (mEnterTheCastleTime < 0 && hotSpot == 45) {
                pc.setCurrentAction(GameObject.ActionType.WIN);
                pc.getVelocity().zero();
                pc.getPosition().x = hotSpotSystem.getTileLeftPositionX(pc.getCenteredPositionX()) - (pc.width / 2);
                mEnterTheCastleTime = time;
            } else if (mEnterTheCastleTime < 0 && hotSpot == 46) {
                mEnterTheCastleTime = time;
                SoundSystem soundSystem = sSystemRegistry.soundSystem;
                if (mInTheSewerSound != null)
                    soundSystem.play(mInTheSewerSound, false, 1);
                mRenderComponent.setPriority(18);

                pc.getVelocity().x = 40;
            } else if (mTimer < 0 && pc.touchingGround()) {
                pc.setCurrentAction(GameObject.ActionType.MOVE);
                pc.getVelocity().x = WIN_HORIZONTAL_SPEED;
                mTimer = 1;
            }
        }

        pc.facingDirection.x = 1.0f;

        // Holds only after a castle hot spot was reached at a positive game time; the fade starts
        // once more than 4 seconds have passed.
        if (mEnterTheCastleTime > 0) {
            float elapsedTime = time - mEnterTheCastleTime;
            HudSystem hudSystem = sSystemRegistry.hudSystem;
            if (hudSystem != null && !hudSystem.isFading() && elapsedTime > 4.0f) {
                hudSystem.startFade(false, 1.5f);
                hudSystem.sendGameEventOnFadeComplete(GameActivity.EVENT_LEVEL_WON, 0);
            }
        }
    }


    /**
     * Used only from outside update; stateFrozen waits until some other code sets the action back
     * to MOVE.
     */
    protected void gotoFrozen(GameObject pc) {
        mState = State.FROZEN;
        pc.setCurrentAction(GameObject.ActionType.FROZEN);
    }

    protected void stateFrozen(float time, float timeDelta, GameObject pc) {
        if (pc.getCurrentAction() == GameObject.ActionType.MOVE) {
            gotoMove(pc);
        }
    }

    public final boolean getRocketsOn() {
        return mRocketsOn;
    }

    public final void setInventory(InventoryComponent inventory) {
        mInventory = inventory;
    }

    /**
     * Activated both when invincibility starts and when it ends, so it must be set before a star
     * can be picked up.
     */
    public final void setInvincibleSwap(ChangeComponentsComponent c) {
        mInvincibleSwap = c;
    }

    public final void setHitReactionComponent(HitReactionComponent c) {
        mHitReaction = c;
    }

    public final void setInvincibleFader(FadeDrawableComponent c) {
        mInvincibleFader = c;
    }

    public final void setLaunchProjectileComponent(LaunchProjectileComponent c) {
        mLaunchFireBallComponent = c;
    }

    public final void setBackgroundCollisionComponent(BackgroundCollisionComponent c) {
        mBgCollisionComponent = c;
    }

    public void setInTheSewerSwap(ChangeComponentsComponent c) {
        mInTheSewerSwapComponent = c;
    }

    /**
     * Passing false lets stateVictory finish a pipe trip.
     */
    public void setInTheSewer(boolean b) {
        mInTheSewer = b;
    }

    public void setPatrolComponent(PrecisePatrolComponent c) {
        mPatrolComponent = c;
    }

    /**
     * gotoWin writes mWin into this channel, so it must be set before the player reaches the flag
     * pole hot spot.
     */
    public void setChannel(ChannelSystem.Channel channel) {
        mFlagPoleChannel = channel;
    }

    public void setWinSwap(ChangeComponentsComponent c) {
        mWinSwapComponent = c;
    }

    public void setRenderComponent(RenderComponent c) {
        mRenderComponent = c;
    }

    public void setJumpSound(SoundSystem.Sound sound) {
        mJumpSound = sound;
    }

    public void setInvincibleMusic(SoundSystem.Music music) {
        mInvincibleMusic = music;
    }

    public void setWinMusic(SoundSystem.Music musc) {
        mWinMusic = musc;
    }

    public void setTouchedCeilingSound(SoundSystem.Sound sound) {
        mTouchedCeilingSound = sound;
    }

    public void setDeathSounds(SoundSystem.Sound sound1, SoundSystem.Sound sound2) {
        mDeathSound1 = sound1;
        mDeathSound2 = sound2;
    }

    public void setTakeHitSound(SoundSystem.Sound sound) {
        mTakeHitSound = sound;
    }

    public void setInTheSewerSound(SoundSystem.Sound sound) {
        mInTheSewerSound = sound;
    }

    /**
     * Set through setInvincibleSwap and not cleared by reset.
     */
    private ChangeComponentsComponent mInvincibleSwap;

}
