/*
 * Two callbacks: onComplete receives a Task, and onCleared takes no arguments.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

public interface TaskCallback {
    void onComplete(Task task);

    void onCleared();
}
