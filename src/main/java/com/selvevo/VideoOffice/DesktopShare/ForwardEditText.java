package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.selvevo.VideoOffice.Global;

/**
 * Soft-keyboard target of the desktop-share sidebar. It keeps no text: every key and every
 * committed character goes to the remote desktop as a Windows virtual-key press and release
 * through DesktopShareSidebar.SendKeyboardMsg, with Shift for upper-case letters and shifted
 * symbols (US layout). Characters without a virtual key are dropped.
 */
public class ForwardEditText extends EditText
{
	// VK_ of the printable ASCII characters 0x20..0x7E on a US keyboard; a negative entry needs Shift
	private static final int[]	ASCII_VK	= {
		32, -49, -222, -51, -52, -53, -55, 222, -57, -48, -56, -187, 188, 189, 190, 191,	// space ! " # $ % & ' ( ) * + , - . /
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57, -186, 186, -188, 187, -190, -191,			// 0-9 : ; < = > ?
		-50, -65, -66, -67, -68, -69, -70, -71, -72, -73, -74, -75, -76, -77, -78, -79,	// @ A-O
		-80, -81, -82, -83, -84, -85, -86, -87, -88, -89, -90, 219, 220, 221, -54, -189,	// P-Z [ \ ] ^ _
		192, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79,					// ` a-o
		80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, -219, -220, -221, -192					// p-z { | } ~
	};

	private String m_strComposing = "";

	public ForwardEditText( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public InputConnection onCreateInputConnection( EditorInfo outAttrs )
	{
		InputConnection connection = super.onCreateInputConnection( outAttrs );
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
		if ( connection == null )
		{
			return null;
		}

		return new InputConnectionWrapper( connection, true )
		{
			@Override
			public boolean commitText( CharSequence text, int newCursorPosition )
			{
				m_strComposing = "";
				SendText( text );
				return true;
			}

			@Override
			public boolean setComposingText( CharSequence text, int newCursorPosition )
			{
				m_strComposing = ( text != null ) ? text.toString() : "";
				return true;
			}

			@Override
			public boolean finishComposingText()
			{
				String strText = m_strComposing;
				m_strComposing = "";
				SendText( strText );
				return true;
			}

			@Override
			public boolean deleteSurroundingText( int beforeLength, int afterLength )
			{
				for ( int i = 0; i < beforeLength; i++ )
				{
					SendKey( 8, 0 );	// Back
				}
				for ( int i = 0; i < afterLength; i++ )
				{
					SendKey( 46, 0 );	// Delete
				}
				return true;
			}

			@Override
			public boolean performEditorAction( int editorAction )
			{
				SendKey( 13, 0 );		// Enter
				return true;
			}
		};
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		int nVK = KeyCodeToVK( keyCode );
		if ( nVK <= 0 )
		{
			return super.onKeyDown( keyCode, event );
		}
		SendKeyboardMsg( nVK, (byte) 1, Modifiers( event ) );
		return true;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		int nVK = KeyCodeToVK( keyCode );
		if ( nVK <= 0 )
		{
			return super.onKeyUp( keyCode, event );
		}
		SendKeyboardMsg( nVK, (byte) 2, Modifiers( event ) );
		return true;
	}

	// each character as a key press and release
	private void SendText( CharSequence text )
	{
		if ( text == null )
		{
			return;
		}
		for ( int i = 0; i < text.length(); i++ )
		{
			char ch = text.charAt( i );
			if ( ch == '\n' )
			{
				SendKey( 13, 0 );
			}
			else if ( ch >= 0x20 && ch <= 0x7E )
			{
				int nVK = ASCII_VK[ch - 0x20];
				SendKey( Math.abs( nVK ), ( nVK < 0 ) ? 1 : 0 );
			}
		}
	}

	private void SendKey( int nVK, int nModifier )
	{
		SendKeyboardMsg( nVK, (byte) 1, (byte) nModifier );
		SendKeyboardMsg( nVK, (byte) 2, (byte) nModifier );
	}

	private void SendKeyboardMsg( int nVK, byte btState, byte btModifier )
	{
		if ( Global.g_pDesktopShareSidebar != null )
		{
			Global.g_pDesktopShareSidebar.SendKeyboardMsg( nVK, 0, btState, btModifier );
		}
	}

	// Shift 1, Alt 2, Ctrl 4
	private static byte Modifiers( KeyEvent event )
	{
		int nModifier = 0;
		if ( event.isShiftPressed() )
		{
			nModifier |= 1;
		}
		if ( event.isAltPressed() )
		{
			nModifier |= 2;
		}
		if ( event.isCtrlPressed() )
		{
			nModifier |= 4;
		}
		return (byte) nModifier;
	}

	// Android key code to Windows virtual-key code, 0 when there is none
	static int KeyCodeToVK( int keyCode )
	{
		if ( keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z )
		{
			return 'A' + ( keyCode - KeyEvent.KEYCODE_A );
		}
		if ( keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 )
		{
			return '0' + ( keyCode - KeyEvent.KEYCODE_0 );
		}
		if ( keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12 )
		{
			return 112 + ( keyCode - KeyEvent.KEYCODE_F1 );
		}

		switch ( keyCode )
		{
			case KeyEvent.KEYCODE_DEL:				return 8;
			case KeyEvent.KEYCODE_TAB:				return 9;
			case KeyEvent.KEYCODE_ENTER:			return 13;
			case KeyEvent.KEYCODE_ESCAPE:			return 27;
			case KeyEvent.KEYCODE_SPACE:			return 32;
			case KeyEvent.KEYCODE_PAGE_UP:			return 33;
			case KeyEvent.KEYCODE_PAGE_DOWN:		return 34;
			case KeyEvent.KEYCODE_MOVE_END:			return 35;
			case KeyEvent.KEYCODE_MOVE_HOME:		return 36;
			case KeyEvent.KEYCODE_DPAD_LEFT:		return 37;
			case KeyEvent.KEYCODE_DPAD_UP:			return 38;
			case KeyEvent.KEYCODE_DPAD_RIGHT:		return 39;
			case KeyEvent.KEYCODE_DPAD_DOWN:		return 40;
			case KeyEvent.KEYCODE_INSERT:			return 45;
			case KeyEvent.KEYCODE_FORWARD_DEL:		return 46;
			case KeyEvent.KEYCODE_SEMICOLON:		return 186;
			case KeyEvent.KEYCODE_EQUALS:			return 187;
			case KeyEvent.KEYCODE_COMMA:			return 188;
			case KeyEvent.KEYCODE_MINUS:			return 189;
			case KeyEvent.KEYCODE_PERIOD:			return 190;
			case KeyEvent.KEYCODE_SLASH:			return 191;
			case KeyEvent.KEYCODE_GRAVE:			return 192;
			case KeyEvent.KEYCODE_LEFT_BRACKET:		return 219;
			case KeyEvent.KEYCODE_BACKSLASH:		return 220;
			case KeyEvent.KEYCODE_RIGHT_BRACKET:	return 221;
			case KeyEvent.KEYCODE_APOSTROPHE:		return 222;
			default:								return 0;
		}
	}
}
