/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served by
 * the registries reachable here). Only what VideoOfficeApplication calls: getInstance(Context),
 * which hands out the one instance of the application. No events are collected or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics m_Instance = null;

	private final Context m_AppContext;

	private FirebaseAnalytics(Context appContext) {
		m_AppContext = appContext;
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (m_Instance == null) {
			m_Instance = new FirebaseAnalytics(context.getApplicationContext());
		}
		return m_Instance;
	}
}
