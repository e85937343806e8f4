package com.selvevo.VideoOffice.DesktopShare;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvevo.VideoOffice.Global;

/**
 * The extra keys of the remote-desktop keyboard (function keys, arrows, Home/End ...) shown in
 * the activity's KeyboardView. The key codes of the keyboard XML are Windows virtual-key codes;
 * each key press goes to the remote desktop as a press and a release through
 * DesktopShareSidebar.SendKeyboardMsg.
 */
@SuppressWarnings("deprecation")
public class CustomKeyboard
{
	private Activity		m_HostActivity	= null;
	private KeyboardView	m_KeyboardView	= null;

	private KeyboardView.OnKeyboardActionListener m_OnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener()
	{
		@Override
		public void onKey( int primaryCode, int[] keyCodes )
		{
			if ( primaryCode > 0 && Global.g_pDesktopShareSidebar != null )
			{
				Global.g_pDesktopShareSidebar.SendKeyboardMsg( primaryCode, 0, (byte) 1, (byte) 0 );
				Global.g_pDesktopShareSidebar.SendKeyboardMsg( primaryCode, 0, (byte) 2, (byte) 0 );
			}
		}

		@Override public void onPress( int primaryCode ) {}
		@Override public void onRelease( int primaryCode ) {}
		@Override public void onText( CharSequence text ) {}
		@Override public void swipeLeft() {}
		@Override public void swipeRight() {}
		@Override public void swipeDown() {}
		@Override public void swipeUp() {}
	};

	/**
	 * @param host			activity holding the KeyboardView
	 * @param viewId		id of the KeyboardView
	 * @param layoutId		keyboard XML
	 */
	public CustomKeyboard( Activity host, int viewId, int layoutId )
	{
		m_HostActivity = host;
		m_KeyboardView = (KeyboardView) host.findViewById( viewId );
		if ( m_KeyboardView != null )
		{
			m_KeyboardView.setKeyboard( new Keyboard( host, layoutId ) );
			m_KeyboardView.setPreviewEnabled( false );
			m_KeyboardView.setOnKeyboardActionListener( m_OnKeyboardActionListener );
		}
	}

	public boolean isCustomKeyboardVisible()
	{
		return m_KeyboardView != null && m_KeyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Shows the extra keys in place of the system keyboard of the target view.
	 */
	public void showCustomKeyboard( View v )
	{
		if ( m_KeyboardView == null )
		{
			return;
		}
		m_KeyboardView.setVisibility( View.VISIBLE );
		m_KeyboardView.setEnabled( true );
		if ( v != null )
		{
			InputMethodManager imm = (InputMethodManager) m_HostActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
			if ( imm != null )
			{
				imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
			}
		}
	}

	public void hideCustomKeyboard()
	{
		if ( m_KeyboardView == null )
		{
			return;
		}
		m_KeyboardView.setVisibility( View.GONE );
		m_KeyboardView.setEnabled( false );
	}
}
