/*
 * Checks and requests runtime permissions and routes the platform's answer back to the host.
 * requestPermissions either asks the Activity or Fragment, or on devices below API 23 builds an
 * all-granted result itself, and the host must forward its own onRequestPermissionsResult call
 * here. That result is split into granted and denied lists. The lists are reported through
 * PermissionCallbacks when the host implements it. Only a fully granted request triggers the
 * reflective search for annotated zero-argument methods. The class keeps no state, so each call
 * works only on its arguments.
 */
package com.dradenix.tcl.util.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.dradenix.tcl.util.log.MojiLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查 a(Context, String[])、申请 a(host, requestCode, String[])，以及把申请结果分为
 * 已授予和被拒绝两组交回宿主（PermissionCallbacks），全部授予时再调用宿主上标了
 * AfterPermissionGranted(requestCode) 的方法。宿主是 Activity 或 android.app.Fragment。
 */
public final class EasyPermissions {
    /**
     * Log tag for failures when an annotated method is invoked.
     */
    private static final String TAG = "EasyPermissions";

    /**
     * A host implements this to receive the split lists, and either method is called only with a
     * non-empty list.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    /**
     * Every permission is granted (always so before Android 6.0).
     */
    public static boolean hasPermissions(Context context, String[] perms) {
        // Below API 23 permissions are granted at install, so nothing is checked; an empty perms
        // array also returns true on any level.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String perm : perms) {
            // Checking with this process's own pid and uid tests the app itself, and the first
            // missing permission ends the loop with false.
            if (context.checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions, with no rationale first. Before Android 6.0 everything is granted at
     * install, so the result is reported at once.
     */
    public static void requestPermissions(Object host, int requestCode, String[] perms) {
        if (Build.VERSION.SDK_INT < 23) {
            // Builds one PERMISSION_GRANTED entry per permission, so the shared result path runs
            // as if the user had accepted. For example, two perms give {GRANTED, GRANTED}, and the
            // annotated methods run synchronously inside this call.
            int[] results = new int[perms.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            onRequestPermissionsResult(requestCode, perms, results, host);
        } else if (host instanceof Activity) {
            ((Activity) host).requestPermissions(perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            // On API 23 and above any other host, null included, ends here; below 23 the host's
            // type is never checked.
            throw new IllegalArgumentException("host must be an Activity or a Fragment: " + host);
        }
    }

    /**
     * The host calls this from its own onRequestPermissionsResult, passing the platform's arrays,
     * or requestPermissions calls it directly on old devices.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object host) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // Stops at the shorter array, so a length mismatch drops the extra entries instead of
        // throwing; for example, 3 permissions with 2 results ignore the third permission.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // Granted is reported before denied, and a host without the interface gets no list
        // callbacks but can still have annotated methods run.
        if (host instanceof PermissionCallbacks) {
            PermissionCallbacks callbacks = (PermissionCallbacks) host;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }

        // Annotated methods run only when at least one permission came back and none was denied,
        // so an empty result runs nothing.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(host, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object host, int requestCode) {
        // Walks from the runtime class up to, but not including, Object, so annotated methods
        // declared in superclasses are found as well as the host's own.
        for (Class<?> c = host.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                // A method qualifies only if its annotation's requestCode matches and it takes no
                // parameters; anything else is skipped without notice.
                if (ann != null && ann.requestCode() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        // Makes private annotated methods invocable as well.
                        method.setAccessible(true);
                        method.invoke(host);
                    } catch (Exception e) {
                        // A failing method is logged and the loop continues, so one exception does
                        // not stop the remaining annotated methods.
                        MojiLog.error(TAG, "could not run " + method.getName(), e);
                    }
                }
            }
        }
    }
}
