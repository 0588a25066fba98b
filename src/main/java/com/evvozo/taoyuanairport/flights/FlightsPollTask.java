/*
 * Runs one background poll for a scheduled job. If FlightsPoller reports a connection, it starts
 * the app model. It then reports the job finished without asking for a reschedule. Once back on
 * the main thread, it asks FlightsPoller to schedule the next run.
 */
package com.evvozo.taoyuanairport.flights;

import android.app.job.JobParameters;
import android.os.AsyncTask;

import com.evvozo.taoyuanairport.App;

final public class FlightsPollTask extends AsyncTask<Void, Void, Void> {
    final FlightsPoller.BackgroundJob job;
    final JobParameters parameters;

    FlightsPollTask(FlightsPoller.BackgroundJob job, JobParameters parameters) {
        this.job = job;
        this.parameters = parameters;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (FlightsPoller.INSTANCE.isConnected(job)) {
            App.getModel().start();
        }
        job.jobFinished(parameters, false);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        FlightsPoller.INSTANCE.scheduleNext(job);
    }
}
