/*
 * Makes the parent object hop upward and drop back to a stored rest position, then optionally sets
 * its life to zero. A shake starts when setActive(true) is called; setOldPosition should give the
 * rest position first, because each landing test compares against it. In the post-physics phase,
 * update gives the object an upward velocity on the first active frame, then applies gravity each
 * frame while the object is above rest or still rising. On landing it snaps the object back,
 * clears vertical velocity, sets IDLE and deactivates, so the next activation starts a fresh hop.
 */
package com.privenex.games.namnunmario;

public class ShakeComponent extends GameComponent {
	
	private static final float SHAKE_VELOCITY = 150;

    private static final Vector2 sDefaultGravity = new Vector2(0, -2000);

    private Vector2 mOldPosition;
    private Vector2 mGravity;
    
    private boolean mActive;
    private boolean mFirstActivated;
    private float mTimer;
    
    private float mDeadTime;
    
    private boolean mLostLifeAfterShake;
    

    public ShakeComponent() {
        mGravity = new Vector2(sDefaultGravity);
        mOldPosition = new Vector2();
        
        reset();
        setPhase(ComponentPhases.POST_PHYSICS.ordinal());
    }

    @Override
    public void reset() {
        mActive = false;
        mFirstActivated = true;
        mTimer = 0;
		mOldPosition.zero();
		mLostLifeAfterShake = true;
		mDeadTime = 0;
    }

    @Override
    public void update(float timeDelta, BaseObject parent) {
        GameObject parentObject = (GameObject)parent;
        
        if (mActive) {
        	TimeSystem time = sSystemRegistry.timeSystem;
            float currentTime = time.getGameTime();

        	Vector2 currentVelocity = parentObject.getVelocity();
        	Vector2 currentPosition = parentObject.getPosition();

            // Zero marks an unset start time; it is cleared only by reset or the life-loss branch
            // below.
            if (mTimer == 0) {
            	mTimer = currentTime;
            }
            
            // if the shake is just activated
            if (mFirstActivated) {
            	currentVelocity.y = SHAKE_VELOCITY;
            	mFirstActivated = false;
            }
            
            // Example: dead time 0.5 and a start at game time 10.0; landing at 10.3 gives 0.3,
            // below 0.5, so life is kept.
            boolean deadTimeElapsed = (currentTime - mTimer >= mDeadTime) ? true : false;

            // move the shaking object
            if (currentPosition.y > mOldPosition.y || currentVelocity.y > 0 ) {
            	// Gravity term of s = v*t + g*t*t/2: at timeDelta 0.016 the first frame rises
            	// 150*0.016 - 0.256 = 2.144.
            	float timeSquared = timeDelta * timeDelta;
            	float scaledAccel = (mGravity.y * timeSquared * 0.5f);
            	currentPosition.y = currentPosition.y + (currentVelocity.y * timeDelta) + scaledAccel;
                // velocity equation: V = V0 + g*t
            	currentVelocity.y = currentVelocity.y + (mGravity.y * timeDelta);
                
            	// ATTACK is set only while the object is still moving upward.
            	if ( currentVelocity.y > 0 ) {
                	parentObject.setCurrentAction(GameObject.ActionType.ATTACK);
                } 
            }
           
            // Also catches overshoot below rest from a large time step; the object is snapped back
            // to rest.
            if (currentPosition.y <= mOldPosition.y) {
            	// once the dead time has elapsed, the object loses its life after the shake
                if (deadTimeElapsed && mLostLifeAfterShake) {
                	parentObject.life = 0;
    				
                	mTimer = 0;
                }
                
            	// go back to original position
            	currentPosition.set(mOldPosition);

            	// stop the shake
                parentObject.getVelocity().y = 0;
                parentObject.setCurrentAction(GameObject.ActionType.IDLE);
                
                // mark the end of this shake by setting component's activity to false
                mActive = false;
                mFirstActivated = true;            	
            }
            
        }
    }
    
    public void setOldPosition(Vector2 oldPosition){
    	mOldPosition.set(oldPosition);
    }
    
    public Vector2 getOldPosition(){
    	return mOldPosition;
    }
    
    public void setLostLifeAfterShake(boolean lostLife) {
    	mLostLifeAfterShake = lostLife;
    }
    
    public void setDeadTime(float deadTime){
    	mDeadTime = deadTime;
    }
    public void setActive(boolean active){
    	mActive = active;
    }

}
