/*
 * Base fragment that runs the platform's own permission-result handling first, then hands each
 * result to EasyPermissions with this fragment as the target.
 */
package com.dradenix.tcl.activity;

import android.app.Fragment;

import com.dradenix.tcl.util.permission.EasyPermissions;

public class BaseFragment  extends Fragment {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
