// Stands in for the GeekBean Android library class GB_NetWorkAsyncTask.
package com.geekbean.android.widgets;

import android.os.AsyncTask;

import java.util.HashMap;

/** An AsyncTask that runs the steps it is given. */
public class GB_NetWorkAsyncTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

    public interface AsyncTaskSteps {
        void onPreExecute();

        HashMap<String, Object> doInBackground(String... params);

        void onProgressUpdate(Integer... progress);

        void onPostExecute(HashMap<String, Object> result);

        void onCancelled();
    }

    private final AsyncTaskSteps steps;

    public GB_NetWorkAsyncTask(AsyncTaskSteps steps) {
        this.steps = steps;
    }

    @Override
    protected void onPreExecute() {
        steps.onPreExecute();
    }

    @Override
    protected HashMap<String, Object> doInBackground(String... params) {
        return steps.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        steps.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(HashMap<String, Object> result) {
        steps.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        steps.onCancelled();
    }
}
