/*
 * Singleton that, on first request, parses the `code:` lines of the config resource into
 * KeyBinding entries keyed by source code, each holding the shared processor chosen by the second
 * field. It also holds the routing state and the mouse flag that other classes query. Bindings are
 * loaded only in the constructor.
 */
package com.talsavia.ptsdk.manager;

import android.util.SparseArray;

import com.talsavia.ptsdk.event.processor.EventProcessor;
import com.talsavia.ptsdk.event.processor.FunctionProcessor;
import com.talsavia.ptsdk.event.processor.JoystickProcessor;
import com.talsavia.ptsdk.event.processor.KeyProcessor;
import com.talsavia.ptsdk.event.processor.MouseProcessor;
import com.talsavia.ptsdk.event.processor.OriginalProcessor;
import com.talsavia.ptsdk.event.processor.TouchProcessor;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;
import com.talsavia.ptsdk.utils.LogUtils;
import com.talsavia.ptsdk.utils.ResourceUtils;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * The bindings of the gamepad codes, read from the `code:` lines of the config file
 * (`code:<source>,<kind>,<arguments...>`, see README), and the routing switches.
 */
public class InputRouter {
    /**
     * Created lazily and never reset; the constructor reads the config through
     * GlobalData.currentActivity as it is at the first call.
     */
    private static InputRouter instance;

    private SparseArray<KeyBinding> bindings = new SparseArray<KeyBinding>();
    /**
     * Set when the left stick (241) has a binding: it then goes to its processor instead of
     * the D-pad keys.
     */
    public boolean leftStickLocked;
    /**
     * Starts at 1, so sticks and hat are routed until setState changes it.
     */
    private int state = 1;
    private int mouseState = 0;

    private InputRouter() {
        BufferedReader reader = ResourceUtils.openReader(GlobalData.currentActivity, "config");
        // Without a config reader the router has no bindings, and getBinding returns null for
        // every code.
        if (reader == null) {
            return;
        }
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Trimmed before the prefix check, so indented lines still count; substring(5)
                // drops the five characters of `code:`.
                line = line.trim();
                if (line.startsWith("code:")) {
                    addBinding(line.substring(5).split(","));
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static InputRouter getInstance() {
        if (instance == null) {
            instance = new InputRouter();
        }
        return instance;
    }

    /**
     * Example: `code: 96, 1, 62` parses to {96, 1, 62} and binds code 96 to KeyProcessor.
     */
    private void addBinding(String[] fields) {
        short[] codes = new short[fields.length];
        try {
            for (int i = 0; i < fields.length; i++) {
                codes[i] = Short.parseShort(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            LogUtils.logWarning("InputRouter", "Bad code line: " + e.getMessage());
            return;
        }
        EventProcessor processor = null;
        // codes[1] picks the processor
        switch (codes.length < 2 ? -1 : codes[1]) {
            case 0:
                processor = OriginalProcessor.getInstance();
                break;
            case 1:
                processor = KeyProcessor.getInstance();
                break;
            case 2:
                processor = TouchProcessor.getInstance();
                break;
            case 3:
                processor = JoystickProcessor.getInstance();
                break;
            case 4:
                processor = MouseProcessor.getInstance();
                break;
            case 5:
                processor = FunctionProcessor.getInstance();
                break;
            // A line with one field, or an unknown kind such as 9, is logged and ignored.
            default:
                LogUtils.logWarning("InputRouter", "Code line without a processor kind: " + codes[0]);
                return;
        }
        // A later line with the same source code replaces the earlier binding.
        bindings.put(codes[0], new KeyBinding(processor, codes));
        if (codes[0] == 241) {
            leftStickLocked = true;
        }
    }

    /**
     * Null when the code has no binding.
     */
    public KeyBinding getBinding(int code) {
        return bindings.get(code);
    }

    /**
     * Sticks and hat are routed in state 1.
     */
    public boolean isEnabled() {
        return state == 1;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 1 while the mouse is on.
     */
    public int getMouseState() {
        return mouseState;
    }

    public void setMouseEnabled(boolean enabled) {
        // Any value other than enabled is stored as 0; PollingThread moves the cursor only while
        // this is 1.
        mouseState = enabled ? 1 : 0;
    }
}
