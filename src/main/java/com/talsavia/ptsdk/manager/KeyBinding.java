package com.talsavia.ptsdk.manager;

import com.talsavia.ptsdk.event.processor.EventProcessor;

/**
 * One `code:` line of the config: its processor and its codes ([0] source code, [1] processor
 * kind, [2..] the processor's arguments).
 */
public class KeyBinding {
    public EventProcessor processor;
    public short[] codes;

    /**
     * The array is stored, not copied, so later changes to it show in the binding.
     */
    public KeyBinding(EventProcessor processor, short[] codes) {
        this.processor = processor;
        this.codes = codes;
    }
}
