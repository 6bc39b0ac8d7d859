/*
 * Carries one progress value from the download thread to the main thread, where run passes it
 * unchanged to the task's onProgressUpdate.
 */
package app.task;

/**
 * Delivers a progress value to its task.
 */
public class ProgressUpdate implements Runnable {
    public final ProgressTask task;
    public final Object value;

    public ProgressUpdate(ProgressTask task, Object value) {
        this.task = task;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        task.onProgressUpdate(value);
    }
}
