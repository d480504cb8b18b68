package com.privenex.games.namnunmario;

/**
 * The player's fireball launcher: each ATTACK action fires once, and the next one may come after
 * DELAY_BETWEEN_SHOTS. The fireball object itself comes from the level's object factory, which
 * is not written.
 */
public class LaunchProjectileComponent extends GameComponent {
    private static final float DELAY_BETWEEN_SHOTS = 0.5f;

    /**
     * -1 means never fired, so the first attack is allowed at once.
     */
    private float mLastShotTime = -1;

    public LaunchProjectileComponent() {
        setPhase(ComponentPhases.POST_PHYSICS.ordinal());
    }

    public boolean canAttack() {
        // Example: fired at 3.2, the next shot is allowed from 3.7 game seconds.
        return mLastShotTime < 0
                || sSystemRegistry.timeSystem.getGameTime() - mLastShotTime >= DELAY_BETWEEN_SHOTS;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        // While the action stays ATTACK, a shot is recorded again each time the delay runs out.
        if (((GameObject) parent).getCurrentAction() == GameObject.ActionType.ATTACK && canAttack()) {
            mLastShotTime = sSystemRegistry.timeSystem.getGameTime();
        }
    }
}
