/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served by
 * the registries reachable here). Only what VideoOfficeApplication calls: getInstance(Context),
 * which hands out the one instance of the application. No events are collected or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

	private static final FirebaseAnalytics m_Instance = new FirebaseAnalytics();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return m_Instance;
	}
}
