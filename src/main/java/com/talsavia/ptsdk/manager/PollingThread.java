/*
 * Background thread that nudges the manager's mouse cursor every 20 ms by offset times speed from
 * ControlConfig, until terminate.
 */
package com.talsavia.ptsdk.manager;

import com.talsavia.ptsdk.input.control.MouseController;
import com.talsavia.ptsdk.manager.globaldata.ControlConfig;

/**
 * Moves the mouse cursor by the step the bound stick set in the config, every 20 ms while the
 * mouse is on.
 */
class PollingThread extends Thread {
    final GrapeManager manager;
    private final ControlConfig config;
    private volatile boolean running = true;

    PollingThread(GrapeManager manager, ControlConfig config) {
        super("PollingThread");
        this.manager = manager;
        this.config = config;
    }

    @Override
    public void run() {
        while (running) {
            MouseController controller = manager.mouseController;
            if (controller != null && InputRouter.getInstance().getMouseState() == 1
                    && (config.offsetX != 0 || config.offsetY != 0)) {
                // Example: offset (1, -2) at speed 5 moves the cursor 5 right and 10 up, clamped
                // to the screen.
                controller.moveBy(config.offsetX * config.speed, config.offsetY * config.speed);
                controller.update();
                // Cleared right after update, so the next tick sends a move only if moveBy changed
                // the position.
                controller.moveState = 0;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    void terminate() {
        running = false;
        // interrupt wakes the sleep, so the loop ends without waiting out the 20 ms.
        interrupt();
    }
}
