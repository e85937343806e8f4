/*
 * Job service whose job only logs a line. Returning false from both callbacks tells the dispatcher
 * that no work is still running and that the job needs no reschedule.
 */
package com.selvevo.VideoOffice;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class FcmJobService extends JobService {

    private static final String TAG = "FcmJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
