/*
 * EasyPermissions.onRequestPermissionsResult splits a permission result into granted and denied
 * lists for a PermissionCallbacks host. When every permission is granted, it also runs the host's
 * method annotated with @AfterPermissionGranted for that request code. hasPermissions is true only
 * when every permission asked for is held.
 */
package com.dradenix.tcl.util.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dradenix.tcl.AppSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The runtime permission rules the splash screen and the location pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class EasyPermissionsTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    /** A host that records what it is told. */
    public static class Host implements EasyPermissions.PermissionCallbacks {
        List<String> granted;
        List<String> denied;
        int afterGranted;

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            granted = perms;
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            denied = perms;
        }

        /**
         * The request code matches the 331 the test passes, so EasyPermissions finds this method;
         * afterGranted counts how often it ran.
         */
        @AfterPermissionGranted(requestCode = 331)
        void allGranted() {
            afterGranted++;
        }
    }

    @Test
    public void theResultIsSplitIntoGrantedAndDenied() {
        Host host = new Host();
        // The two arrays are parallel, and each list keeps the order of the request.
        EasyPermissions.onRequestPermissionsResult(331, new String[]{PHONE, FINE, COARSE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED},
                host);
        assertEquals(Arrays.asList(PHONE, COARSE), host.granted);
        assertEquals(Arrays.asList(FINE), host.denied);
        // One denied permission is enough to keep the annotated method from running.
        assertEquals(0, host.afterGranted);

        Host all = new Host();
        EasyPermissions.onRequestPermissionsResult(331, new String[]{FINE, COARSE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, all);
        assertEquals(Arrays.asList(FINE, COARSE), all.granted);
        // denied is still null, so onPermissionsDenied is not called when nothing was denied.
        assertNull(all.denied);
        assertEquals(1, all.afterGranted);
    }

    @Test
    public void everyPermissionMustBeGranted() {
        // Grants and denials are set on the shadow application that hasPermissions queries.
        shadowOf(AppSupport.app()).grantPermissions(PHONE, FINE);
        shadowOf(AppSupport.app()).denyPermissions(COARSE);
        assertTrue(EasyPermissions.hasPermissions(AppSupport.app(), new String[]{PHONE, FINE}));
        assertFalse(EasyPermissions.hasPermissions(AppSupport.app(), new String[]{PHONE, FINE, COARSE}));
    }
}
