package app.task;

/**
 * A runnable unit of work.
 */
public interface Job extends Runnable {
}
