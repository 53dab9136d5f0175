package valsarix.market.decorators;

import android.os.AsyncTask;

/**
 * Search decorator that runs the searching work in a background thread.
 * Returning an actual prepared data result is taking place in the callback {@link #onComplete(Object)}
 * that is executed in the main thread after the work done.
 * <p>
 * Use this decorator if you want to execute search
 * asyncronously and prepare an AdapterView's data in a background thread.
 */
public abstract class AsyncSearchDecorator<T> extends BaseSearchDecorator {

    public AsyncTask asyncTask;

    public abstract T onWorkInBackground();

    public abstract void onComplete(T result);

    /**
     * The text argument is not used; onWorkInBackground reads whatever state it needs itself. The
     * task is kept so stopSearch can cancel it, and null is returned because the result only
     * arrives later through onComplete.
     */
    @Override
    public Object startSearch(final String text) {
        asyncTask = new AsyncTask<Void, Void, T>() {
            @Override
            public T doInBackground(Void... params) {
                return onWorkInBackground();
            }

            @Override
            public void onPostExecute(T result) {
                onComplete(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    @Override
    public void stopSearch() {
        if (asyncTask != null) {
            // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so onComplete
            // is not called for this run.
            asyncTask.cancel(true);
            asyncTask = null;
        }
    }
}
