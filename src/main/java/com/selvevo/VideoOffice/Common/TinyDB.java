package com.selvevo.VideoOffice.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default SharedPreferences. Missing keys read as 0, "" or false; each
 * put is applied at once. A null string is stored as "no value", so it reads back as "".
 */
public class TinyDB
{
	private SharedPreferences m_Preferences;

	public TinyDB(Context appContext)
	{
		m_Preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public int getInt(String strKey)
	{
		return m_Preferences.getInt(strKey, 0);
	}

	public long getLong(String strKey)
	{
		return m_Preferences.getLong(strKey, 0);
	}

	public String getString(String strKey)
	{
		String strValue = m_Preferences.getString(strKey, "");
		return (strValue == null) ? "" : strValue;
	}

	public boolean getBoolean(String strKey)
	{
		return m_Preferences.getBoolean(strKey, false);
	}

	public void putInt(String strKey, int nValue)
	{
		m_Preferences.edit().putInt(strKey, nValue).apply();
	}

	public void putLong(String strKey, long lValue)
	{
		m_Preferences.edit().putLong(strKey, lValue).apply();
	}

	public void putString(String strKey, String strValue)
	{
		if(strValue == null)
			m_Preferences.edit().remove(strKey).apply();
		else
			m_Preferences.edit().putString(strKey, strValue).apply();
	}

	public void putBoolean(String strKey, boolean bValue)
	{
		m_Preferences.edit().putBoolean(strKey, bValue).apply();
	}
}
