/*
 * When the job runs, posts on the bus that the network is back, starts a refresh of the initial
 * data, and ends the job.
 */
package valsarix.market.components.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import valsarix.market.bus.BusProvider;
import valsarix.market.bus.NetworkStateChangedEvent;
import valsarix.market.rest.AppRest;

/**
 * The job App.startCheckNetworkConnectedJob schedules; it runs once the network is back.
 */
public class NetworkStatusService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        BusProvider.post(new NetworkStateChangedEvent());
        AppRest.updateInitialData(this);
        // Returning false tells the scheduler that no work continues after this method.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks that the job not be rescheduled when it is stopped.
        return false;
    }
}
