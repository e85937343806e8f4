/*
 * Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, an archived
 * library not served by the registries reachable here). FcmJobService only receives it and calls
 * no member of it.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
