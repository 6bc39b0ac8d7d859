package app.task;

/**
 * Task that reports progress while it runs.
 */
public abstract class ProgressTask<Result, Progress> extends AsyncTask2<Result> implements Job {
    public abstract void onProgressUpdate(Progress value);
}
