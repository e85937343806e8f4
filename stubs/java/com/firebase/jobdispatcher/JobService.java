/*
 * Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, an archived library
 * not served by the registries reachable here). Only what FcmJobService overrides: a Service whose
 * jobs start with onStartJob and stop with onStopJob. No dispatcher exists here to bind to it, so
 * onBind gives no binder; the app schedules no job either.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

	/** True when work goes on in the background after the return. */
	public abstract boolean onStartJob(JobParameters job);

	/** True when the stopped job is to be tried again. */
	public abstract boolean onStopJob(JobParameters job);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
