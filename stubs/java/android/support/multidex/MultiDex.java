/*
 * Stand-in for android.support.multidex.MultiDex. The platform (API 21 and later, and the test
 * runtime) loads every dex file of the app itself, so install has nothing to do.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Empty, unlike the library, which on runtimes before API 21 extracts and loads the secondary
     * dex files.
     */
    public static void install(Context context) {
    }
}
