/*
 * Chooses which glow sprite animation a player object shows each frame, switching between a small
 * and a big animation set by the object's life value. loadMarioAnimations fills both sets from
 * static data, and setSpriteComponent supplies the sprite that update drives; until a sprite is
 * set, update does nothing. Each update reloads a set only when life changes to a positive value,
 * then picks an animation from the current action, ground contact and horizontal velocity. reset
 * clears both sets and the sprite.
 */
package com.privenex.games.namnunmario;

public class GlowAnimationComponent extends GameComponent
{
	/**
	 * Capacity of each glow animation set; loadMarioAnimations adds every SpriteAnimation entry it
	 * finds into these arrays.
	 */
	private static final int MAX_GLOW_ANIM_COUNT = 16;

    private SpriteComponent mSprite;
	
	private FixedSizeArray<SpriteAnimation> mSmallMarioGlowAnims = new FixedSizeArray<SpriteAnimation>(MAX_GLOW_ANIM_COUNT);
	private FixedSizeArray<SpriteAnimation> mBigMarioGlowAnims = new FixedSizeArray<SpriteAnimation>(MAX_GLOW_ANIM_COUNT);

	/**
	 * Life seen on the last update; -1 after reset so the first update with a positive life always
	 * reloads a set.
	 */
	private int mPreviousLife;
	
	
	public GlowAnimationComponent()
	{
		setPhase(ComponentPhases.ANIMATION.ordinal());
		
		reset();
	}
	
	public void reset()
	{
		mSmallMarioGlowAnims.clear();
		mBigMarioGlowAnims.clear();
		mSprite = null;
		mPreviousLife = -1;
	}
	
	public void update(float dt, BaseObject parent)
	{
		if (mSprite != null)
		{
			GameObject go = (GameObject)parent;

	    	float vx = go.getVelocity().x;
	    	
	        GameObject.ActionType actionType = go.getCurrentAction();
	        boolean touchingGround = go.touchingGround();
	        boolean touchingPlatform = go.touchingPlatform();
	        boolean touchingWall = go.touchingLeftWall() || go.touchingRightWall();
	        
	        // Check to update animation
	        if (go.life != mPreviousLife && go.life > 0)
    		{
	        	if (go.life == 1)
	        	{
	        		mSprite.reloadAnimations(mSmallMarioGlowAnims);
	        	}
	        	else
	        	if (go.life > 1)
	        	{
	        		mSprite.reloadAnimations(mBigMarioGlowAnims);
	        	}
    		}
	    	
	    	// IDLE is played first as the default; the branches below may call playAnimation again
	    	// with another animation.
	    	mSprite.playAnimation(AnimationComponent.PlayerAnimations.IDLE.ordinal());

	        if (actionType==GameObject.ActionType.MOVE)
	        {
	        	// With neither ground nor platform contact the object is airborne, so it gets JUMP
	        	// whatever its velocity.
	        	if (!touchingGround && !touchingPlatform)
	        	{
	        		mSprite.playAnimation(AnimationComponent.PlayerAnimations.JUMP.ordinal());
	        	}
	        	else
	        	{
	        		if (touchingWall)
	        		{
	        			mSprite.playAnimation(AnimationComponent.PlayerAnimations.IDLE.ordinal());
	        		}
	        		else
	        		if (Utils.close(vx, 0))
	        		{
	        			mSprite.playAnimation(AnimationComponent.PlayerAnimations.IDLE.ordinal());
	        		}
	        		else
	        		if (Utils.close(vx, 0, 50))
	        		{
	        			mSprite.playAnimation(AnimationComponent.PlayerAnimations.MOVE_SLOW.ordinal());
	        		}
	        		else
	        		{
	        			mSprite.playAnimation(AnimationComponent.PlayerAnimations.MOVE.ordinal());
	        		}
	        	}
	        }
	        else
	        if (actionType==GameObject.ActionType.DOWN)
	        {
	        	mSprite.playAnimation(AnimationComponent.PlayerAnimations.DOWN.ordinal());
	        }
	        else
	        if (actionType==GameObject.ActionType.ATTACK)
	        {
				mSprite.playAnimation(AnimationComponent.PlayerAnimations.ATTACK.ordinal());
	        }

	        // Stored after the animation is chosen so the next update compares against this life.
	        mPreviousLife = go.life;
		}
	}
	
	public void loadMarioAnimations(FixedSizeArray<BaseObject> smallMarioStaticData, FixedSizeArray<BaseObject> normalMarioStaticData)
    {
		// Assertions may be disabled, so the null checks below still guard each loop.
		assert smallMarioStaticData != null;
		assert normalMarioStaticData != null;
		
        int count;
        BaseObject o;

    	// Load mario animations
    	if (smallMarioStaticData != null)
    	{
            count = smallMarioStaticData.getCount();
            
            // Only SpriteAnimation entries are kept, and they append to whatever the set already
            // holds, since nothing clears it here.
            for (int x = 0; x < count; x++)
            {
            	o = smallMarioStaticData.get(x);
            	
            	if (o instanceof SpriteAnimation)
            	{
            		mSmallMarioGlowAnims.add((SpriteAnimation)o);
            	}
            }
    	}
    		
    	if (normalMarioStaticData != null)
    	{
            count = normalMarioStaticData.getCount();
            
            for (int x = 0; x < count; x++)
            {
            	o = normalMarioStaticData.get(x);
            	
            	if (o instanceof SpriteAnimation)
            	{
            		mBigMarioGlowAnims.add((SpriteAnimation)o);
            	}
            }
    	}
    }

    public void setSpriteComponent(SpriteComponent sprite)
    {
    	mSprite = sprite;
    }
}
