package com.talritro.zf.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread. onPreExecute, onProgressUpdate and onPostExecute run on
 * the main thread, in that order.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final Executor WORKERS = Executors.newCachedThreadPool();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /** Call from the main thread. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        WORKERS.execute(() -> {
            final Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
        return this;
    }

    /** Call from doInBackground; the values reach onProgressUpdate on the main thread. */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        new Handler(Looper.getMainLooper()).post(() -> onProgressUpdate(values));
    }
}
