package com.privenex.games.namnunmario;

/**
 * Named values objects share (the flag pole reads the player's win from one).
 */
public class ChannelSystem {
    public static class Channel {
        /**
         * Any value; readers must cast it to the type the writer stored.
         */
        public Object value;
    }

    public static class ChannelBooleanValue {
        public boolean value;
    }
}
