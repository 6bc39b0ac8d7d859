package app.task;

/**
 * Base for jobs that can be cancelled.
 */
public abstract class CancelableTask implements Job {
    public boolean cancelled;
}
