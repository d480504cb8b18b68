/*
 * Checks how the input router turns comma-split config lines into bindings from a source code to a
 * processor and a code array, on top of what it loads when built. Well-formed lines of kind 1 and
 * kind 5 pick the key and function processors. Lines with bad numbers, an unknown kind or no kind
 * add nothing. A later line for a source replaces the earlier one.
 */
package com.talsavia.ptsdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.talsavia.ptsdk.event.processor.FunctionProcessor;
import com.talsavia.ptsdk.event.processor.KeyProcessor;
import com.talsavia.ptsdk.manager.globaldata.GlobalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The `code:` lines of the config file as InputRouter reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class InputRouterTest {
    private static InputRouter read(String... lines) {
        // Built by reflection as a fresh router, so the added lines stay out of the shared
        // instance other tests use.
        InputRouter router = ReflectionHelpers.callConstructor(InputRouter.class);
        for (String line : lines) {
            // Each line is split at commas and passed as one String[] argument, the form a config
            // line arrives in; "99,1,100" becomes {"99","1","100"}.
            ReflectionHelpers.callInstanceMethod(router, "addBinding",
                    ClassParameter.from(String[].class, line.split(",")));
        }
        return router;
    }

    @Test
    public void configLinesPickTheirProcessorAndBadLinesAreLeftOut() {
        // The router built below needs a current activity. Bindings 96 and 108 are not among the
        // added lines, so they come from what the router loads when it is constructed.
        GlobalData.currentActivity = Robolectric.buildActivity(Activity.class).get();
        InputRouter router = read("100,2,1,x", "101,9,1", "102", "99,1,100");

        // From the config file
        assertSame(KeyProcessor.getInstance(), router.getBinding(96).processor);
        assertSame(FunctionProcessor.getInstance(), router.getBinding(108).processor);
        // The stored codes are the whole line as shorts, source first: 108, then kind 5, then 3.
        assertArrayEquals(new short[] { 108, 5, 3 }, router.getBinding(108).codes);
        assertFalse(router.leftStickLocked);
        // Bad numbers, unknown kind, no kind
        assertNull(router.getBinding(100));
        // Kind 9 picks no processor, so the line for 101 is dropped.
        assertNull(router.getBinding(101));
        // A line with only a source has no kind and is dropped as well.
        assertNull(router.getBinding(102));
        // A later line for the same source wins
        assertArrayEquals(new short[] { 99, 1, 100 }, router.getBinding(99).codes);
    }
}
