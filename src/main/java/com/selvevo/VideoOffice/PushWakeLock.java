package com.selvevo.VideoOffice;

/**
 * Holder of the CPU wake lock of a push alert. PushAlertDialog releases it when the alert goes;
 * nothing in this client takes that lock, so there is none to release.
 */
public final class PushWakeLock
{
	private PushWakeLock()
	{
	}

	public static void releaseCpuLock()
	{
	}
}
