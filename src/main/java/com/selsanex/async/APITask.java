package com.selsanex.async;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Callable;

/**
 * An AsyncTask which delegates to a Callable, AsyncTask can be only in the UI thread, and call get() from Non-UI thread, this delegate
 * provides the same behaviour
 * @param <T> the return type
 */
public class APITask<T> {
  Callable<T> callable;
  AsyncCallTask task;

  /**
   * The only constructor public method, start the Async task
   * @param c the delegated callable
   */
  public APITask(Callable<T> c) {
    this.callable = c;
    task = new AsyncCallTask();

    // From HONEYCOMB on, the thread pool executor lets tasks run in parallel instead of one after
    // another.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      task.execute();
    }
  }

  /**
   * This method returns the result, if the delegate caller returned an Exception it is thrown here
   * @return the result
   * @throws Exception if thrown by the delegate
   */
  public T get() throws Exception {
    // Blocks the calling thread until the callable finishes. The outer get can also throw
    // AsyncTask's own interruption, execution or cancellation exceptions.
    return task.get().get();
  }

  /**
   * Wrapping the Async task
   */
  private class AsyncCallTask extends AsyncTask<Void, Void, APITask<T>.AsyncTaskResult> {

    @Override
    protected APITask<T>.AsyncTaskResult doInBackground(Void... params) {
      AsyncTaskResult result;
      try {
        result = new AsyncTaskResult(callable.call(), null);
      } catch (Exception e) {
        result = new AsyncTaskResult(null, e);
      }
      return result;
    }
  }
  
  /**
   * A wrapper for the AsyncTask result
   */
  private class AsyncTaskResult {
    T result;
    Exception exception;

    /**
     * The Constructor which defines the return value and exception for the callable task
     * 
     * @param result
     *          The callable return value
     * @param exception
     *          Thrown Exception if was thrown
     */
    AsyncTaskResult(T result, Exception exception) {
      this.exception = exception;
      this.result = result;
    }

    /**
     * Get the defined result
     * 
     * @return The result of the asynchronous task
     * @throws Exception
     *           If thrown by the asynchronous task
     */
    T get() throws Exception {
      // A stored exception takes precedence. A callable that returned null without throwing yields
      // null.
      if (exception != null) {
        throw exception;
      } else {
        return result;
      }
    }
  }
}
