/*
 * Util.canClick is one gate shared by all callers: it lets a click through only if the given
 * interval has passed since the last accepted click.
 */
package com.dradenix.tcl.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Util's rules that every screen's buttons rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void theClickGateLetsOneClickThroughPerInterval() throws InterruptedException {
        // The gate's time is static and may have been set by an earlier test, so waiting one
        // interval first guarantees it starts open.
        Thread.sleep(200);
        assertTrue(Util.canClick(200));
        assertFalse(Util.canClick(200));
        // one gate for all buttons: a click elsewhere right after is refused too
        assertFalse(Util.canClick());
        Thread.sleep(200);
        assertTrue(Util.canClick(200));
    }
}
