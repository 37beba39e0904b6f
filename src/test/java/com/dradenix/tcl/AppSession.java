/*
 * Final @Before and @After methods wrap every subclass test in AppSupport.setUp and tearDown;
 * JUnit runs them outside the subclass's own @Before and @After methods.
 */
package com.dradenix.tcl;

import org.junit.After;
import org.junit.Before;

/** Base of the test classes whose every test runs the app: AppSupport.setUp before each test, AppSupport.tearDown after it. */
public abstract class AppSession {
    @Before
    public final void startApp() {
        AppSupport.setUp();
    }

    @After
    public final void endApp() {
        AppSupport.tearDown();
    }
}
