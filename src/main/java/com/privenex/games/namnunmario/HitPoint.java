/*
 * Holds a hit position and its normal; reset clears both.
 */
package com.privenex.games.namnunmario;

public class HitPoint extends AllocationGuard
{
	public Vector2 hitPoint;
	public Vector2 hitNormal;
	
	public final void reset()
    {
		hitPoint = null;
		hitNormal = null;
    }
}
