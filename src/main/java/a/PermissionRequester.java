/*
 * request either runs the task at once or hands over to the system permission dialog. The task
 * never runs by itself after a grant: the activity has to call request or retry again from
 * onRequestPermissionsResult.
 */
package a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runs a task once the given permissions are held. Where one is missing, it asks for them with the
 * request code instead; the activity's onRequestPermissionsResult gets the answer.
 */
public class PermissionRequester {
    private final String[] permissions;
    private final Runnable task;
    private final int requestCode;

    public PermissionRequester(String[] permissions, Runnable task, int requestCode) {
        this.permissions = permissions;
        this.task = task;
        this.requestCode = requestCode;
    }

    public void request(Activity activity) {
        // One missing permission is enough to ask for the whole array; the system only prompts for
        // those not yet granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        // Reached only when every permission is held; an empty array runs the task at once.
        task.run();
    }

    /**
     * Asks again after a refusal.
     */
    public void retry(Activity activity) {
        // Repeats the full check, so a permission granted in the meantime runs the task.
        request(activity);
    }
}
