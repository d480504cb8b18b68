package com.privenex.games.namnunmario;

/**
 * Root of the engine's allocated objects (HitPoint, BaseObject). It holds nothing; it marks the
 * types the engine keeps in pools rather than allocating during a frame.
 */
public class AllocationGuard {
}
