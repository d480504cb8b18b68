package com.privenex.games.namnunmario;

/**
 * The systems shared by every object, reached through BaseObject.sSystemRegistry. The game's
 * start fills them in.
 */
public class ObjectRegistry {
    /**
     * All null until the game's start assigns them; nothing may update before that.
     */
    public TimeSystem timeSystem;
    public SoundSystem soundSystem;
    public InputGameInterface inputGameInterface;
    public VectorPool vectorPool;
    public HotSpotSystem hotSpotSystem;
    public HudSystem hudSystem;
    public EventRecorder eventRecorder;
    public GameObjectManager gameObjectManager;
    public RenderSystem renderSystem;
}
