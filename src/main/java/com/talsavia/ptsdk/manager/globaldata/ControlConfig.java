package com.talsavia.ptsdk.manager.globaldata;

/**
 * The mouse cursor's step: PollingThread moves the cursor by offset times speed on every tick.
 */
public class ControlConfig {
    public int speed;
    public int offsetX;
    public int offsetY;

    public ControlConfig(int speed, int offsetX, int offsetY) {
        move(speed, offsetX, offsetY);
    }

    /**
     * Offsets of 0, 0 hold the cursor still, because PollingThread then skips the tick.
     */
    public void move(int speed, int offsetX, int offsetY) {
        this.speed = speed;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
