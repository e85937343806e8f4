/*
 * Runs a full-screen phone dialpad popup, built from a layout and a SoundPool that the constructor
 * loads with one tone per key plus connect and disconnect tones. The keypad buttons insert
 * characters into a read-only number field. The call button first asks an optional verification
 * URL about the number on a worker thread, then sends the call request through
 * Global.g_pVOManager.Send_CREQCALL. A spinner keeps the country code and a default-country flag
 * that decide what that request carries. The constructor sets the music stream to half volume and
 * saves the old level, which CloseDialog restores, so construction must come before OpenDialog and
 * CloseDialog.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.selvevo.VideoOffice.Common.UI.AddressText;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import com.github.clans.fab.FloatingActionButton;

public class PhoneCallDialog implements View.OnClickListener {	
	public  static final byte                   CALL_STATE_DISCONNECTED  = 0;
	public  static final byte                   CALL_STATE_CALLING       = 1;	
	public  static final byte                   CALL_STATE_CONNECTED     = 2;
	private android.app.Dialog             m_PopupDialog            = null;
	private android.view.View              m_PopupWindowView        = null;
	private ImageButton                    m_BackButton             = null;
	private FloatingActionButton           m_CallButton             = null;
	private Button                         m_NewButton              = null;
	private Context                        m_Context                = null;
	private ViewGroup                      m_ParentView             = null;
	private boolean                        m_bIsOpen                = false;
	private SoundPool                      m_DTMFSoundPool          = null;
	/**
	 * Sound IDs returned by SoundPool.load: slots 0 to 11 hold keys 1 to 9, 0, star and pound,
	 * slot 12 the connect tone and slot 13 the disconnect tone.
	 */
	private int[]                          m_DTMFSoundIndex         = null;
	/**
	 * Music stream volume saved by the constructor before it is halved, so CloseDialog can put it
	 * back.
	 */
	private int                            m_nMusicVolume           = 0;

	private ArrayAdapter<CharSequence>     m_arrCountry             = null;
	private Spinner                        m_CountrySelect          = null;
	private AddressText                    m_CallNumberEdit         = null;
	private String                         m_LastCallNumber         = null;
	/**
	 * Text found between the parentheses of the chosen spinner item; it stays at its initial value
	 * until a country item sets it.
	 */
	private String                         m_strCountryCode         = "82";
	private int                            m_nCallState             = CALL_STATE_DISCONNECTED;
	/**
	 * Index of the first spinner item that contains '*', or 0 when no item does.
	 */
	private int                            m_nDefaultCountry        = 0;
	/**
	 * True while the selected spinner item is the default one; the call request then carries an
	 * empty country code.
	 */
	private boolean                        m_bIsDefaultCountry      = false;
	
	@SuppressLint("NewApi")
	public PhoneCallDialog(Context contex, ViewGroup parent)
	{
		this.m_Context    = contex;
		this.m_ParentView = parent;

		// SoundPool.Builder and AudioAttributes need API 21, so older devices use the legacy
		// constructor with the same single stream on the music channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.build();

			m_DTMFSoundPool = new SoundPool.Builder()
					.setMaxStreams(1)
					.setAudioAttributes(attributes)
					.build();
		} else {
			m_DTMFSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}

		if (m_DTMFSoundPool != null) {
			// load returns as soon as decoding is queued, so a play call made before a tone
			// finishes loading may stay silent.
			m_DTMFSoundIndex  = new int[14];
			m_DTMFSoundIndex[0] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.one,    1);
			m_DTMFSoundIndex[1] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.two,    1);
			m_DTMFSoundIndex[2] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.three,  1);
			m_DTMFSoundIndex[3] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.four,   1);
			m_DTMFSoundIndex[4] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.five,   1);
			m_DTMFSoundIndex[5] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.six,    1);
			m_DTMFSoundIndex[6] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.seven,  1);
			m_DTMFSoundIndex[7] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.eight,  1);
			m_DTMFSoundIndex[8] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.nine,   1);
			m_DTMFSoundIndex[9] = m_DTMFSoundPool.load(Global.getMainActivity(),  R.raw.zero,   1);
			m_DTMFSoundIndex[10] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.star,   1);
			m_DTMFSoundIndex[11] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.pound,  1);
			m_DTMFSoundIndex[12] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.call_connect,  1);
			m_DTMFSoundIndex[13] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.call_disconnect,  1);
		}
		
		if (Global.g_AudioManager != null)	{
			// Only when call audio goes to a stream other than music is the music volume lowered,
			// and CloseDialog uses the same test to restore it; with a maximum of 15, for example,
			// (int)(15 * 0.5f) sets it to 7.
			if (Global.g_nOutputStreamType != AudioManager.STREAM_MUSIC) {
				m_nMusicVolume = Global.g_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				Global.g_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((Global.g_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))*0.5f), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}
	
	/**
	 * Plays the tone for a dialpad button id, mapping it to a slot of m_DTMFSoundIndex; ids
	 * outside the list return silently.
	 */
	private void PlayDTMF(int id)
	{
		int nSoundIndex = 0;
		if (m_DTMFSoundPool != null && m_DTMFSoundIndex != null) {
			if (id == R.id.btn_dialpad_1)         nSoundIndex = 0;
			else if (id == R.id.btn_dialpad_2)    nSoundIndex = 1;
			else if (id == R.id.btn_dialpad_3)    nSoundIndex = 2;
			else if (id == R.id.btn_dialpad_4)    nSoundIndex = 3;
			else if (id == R.id.btn_dialpad_5)    nSoundIndex = 4;
			else if (id == R.id.btn_dialpad_6)    nSoundIndex = 5;
			else if (id == R.id.btn_dialpad_7)    nSoundIndex = 6;
			else if (id == R.id.btn_dialpad_8)    nSoundIndex = 7;
			else if (id == R.id.btn_dialpad_9)    nSoundIndex = 8;
			else if (id == R.id.btn_dialpad_0)    nSoundIndex = 9;			
			else if (id == R.id.btn_dialpad_star) nSoundIndex = 10;
			else if (id == R.id.btn_dialpad_pound)nSoundIndex = 11;
			else if (id == R.id.btn_dialpad_call) nSoundIndex = 12;
			else if (id == R.id.btn_dialpad_back) nSoundIndex = 13;
			else {
				return;
			}

			// The slot number is swapped for the sound ID that SoundPool.load stored there, which
			// is what play expects.
			nSoundIndex = m_DTMFSoundIndex[nSoundIndex];

			float fLeftVolume   = 1.0f;
			float fRightVolume  = 1.0f;
			int   nPriority     = 0;
			int   nLoop         = 0;
			float fRate         = 1.0f;
			
			// Plays once at full volume on both channels, normal rate, no loop.
			m_DTMFSoundPool.play(nSoundIndex, fLeftVolume, fRightVolume, nPriority, nLoop, fRate);
		}
	}
	
	@SuppressWarnings("resource")
	@SuppressLint("DefaultLocale")
	private boolean checkCallNumber(String strPhoneNumber, HashMap<String, String> attrList) {
		boolean bRet = false;

		if (Global.g_pStartupParam.reqNumberVerificationURL != null) {
			// The number and the current country code are URL-encoded; for example number 0101234
			// with code 82 gives ...?ReqType=callcheck&TelNum=0101234&ICode=82.
			String strUrl = String.format("%s?ReqType=callcheck&TelNum=%s&ICode=%s", Global.g_pStartupParam.reqNumberVerificationURL, Uri.encode(strPhoneNumber), Uri.encode(m_strCountryCode));
			
			try {	
				URL url = new URL(strUrl);				
				HttpURLConnection conn = null;
				BufferedInputStream bis = null;
				boolean bResult = false;
				if (url.getProtocol().toLowerCase().equals("https")) {
					HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
					conn = https;
				} else { 
					conn = (HttpURLConnection)url.openConnection();
				} 
				
				if (conn != null) {
					// The connect timeout is 5 s and the read timeout is 10 s, and a redirect
					// repeats both, so the caller's wait is bounded by these values.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);

					conn.connect();

					int resCode = conn.getResponseCode();
					// 응답코드가 301, 302, 303이면 통신을 재수행 한다.
					if (resCode != HttpURLConnection.HTTP_OK
							&& (resCode == HttpURLConnection.HTTP_MOVED_TEMP || resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_SEE_OTHER)) {

						// get redirect url from "location" header field
						String newUrl = conn.getHeaderField("Location");
						URL new_url = new URL(newUrl);
						if (new_url.getProtocol().toLowerCase().equals("https")) {
							HttpsURLConnection https = (HttpsURLConnection) (new_url.openConnection());
						} else {
                            HttpURLConnection http = (HttpURLConnection) (new_url.openConnection());
						}
                        // The redirected request is sent on this connection with the same timeouts
                        // and method, and only one redirect is followed; a second redirect ends
                        // without reading a body.
                        conn = (HttpURLConnection) (new_url.openConnection());
						conn.setConnectTimeout(5000);
						conn.setReadTimeout(10000);
						conn.setRequestMethod("GET");
						conn.setDoInput(true);

						conn.connect();

						resCode = conn.getResponseCode();
					}

					if (resCode == HttpURLConnection.HTTP_OK) {
						bis = new BufferedInputStream(conn.getInputStream());
						// The reply body is decoded as EUC-KR.
						BufferedReader in = new BufferedReader(new InputStreamReader(bis, "euc-kr"));

						String line = null;

						while ((line = in.readLine()) != null) {
							// The line splits at its first '=': "result=false" gives name "result"
							// and value "false". A line with no '=' makes substring throw, and the
							// catch below turns that into a false return.
							int nSeperator = line.indexOf("=");
							String attrName = line.substring(0, nSeperator);
							String attrValue = line.substring(nSeperator + 1);

							if (attrName != null) {
								attrList.put(attrName, attrValue);
								if (attrName.equalsIgnoreCase("result")) {
									bResult = true;
								}
							}
						}
						in.close();
					}
					conn.disconnect();
					bRet = bResult;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bRet;
	}
	
	/**
	 * Puts the saved music volume back whenever it is called. It dismisses the dialog and clears
	 * the reference, so the next OpenDialog inflates fresh views.
	 */
	public void CloseDialog() {
		if (Global.g_AudioManager != null) {
			if (Global.g_nOutputStreamType != AudioManager.STREAM_MUSIC) {
				Global.g_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nMusicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
		
		if (m_PopupDialog != null) {
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}
	
	public boolean IsOpen() {
		return m_bIsOpen;
	}
	
	@SuppressLint("InlinedApi")
	public void OpenDialog()
	{
		// Does nothing while a dialog already exists, so repeated calls while it is open show only
		// one popup.
		if (m_PopupDialog == null) {
			m_PopupWindowView = ((LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_phone_call, m_ParentView, false);
			m_BackButton = (ImageButton)m_PopupWindowView.findViewById(R.id.btn_img_back);
			m_BackButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					CloseDialog();		
				}
			});
			
			m_CountrySelect = (Spinner) m_PopupWindowView.findViewById(R.id.country_select);
			if (m_CountrySelect != null) {	
				//나라별 국가번호(대한민국=82) 처리
				//특수문자(*)가 붙은 항목을 기본 국가로 사용한다.
				if (m_arrCountry == null) {
					// The adapter is built once from the string array and kept across openings,
					// while the spinner itself is new each time.
					m_arrCountry = ArrayAdapter.createFromResource(Global.getMainActivity(), R.array.country_calling_code, android.R.layout.simple_spinner_item);
				}
					m_arrCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					m_CountrySelect.setAdapter(m_arrCountry);
					
					// Takes the first item marked with '*' as the default country and reads its
					// code between the first '(' and ')'; for example "Korea (82)*" yields "82".
					for(int i=0;i<m_arrCountry.getCount();i++)
					{						
						String item = m_arrCountry.getItem(i).toString();
						
						if (item.contains("*") == true){ 							
							m_nDefaultCountry  = i;
							m_bIsDefaultCountry = true;

							if(item != null && item.contains("(") && item.contains(")")){
								int nStartPos = item.indexOf("(");
								int nEndPos   = item.indexOf(")");
								
								if(nStartPos >= 0 && nEndPos >= 0){
									m_strCountryCode = item.substring(nStartPos+1, nEndPos);
								}
							}

							break;
						}
					}


					m_CountrySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,	View view, int position, long id) {
							
							// Position 0 counts as the default whenever no item carried '*',
							// because m_nDefaultCountry then stays 0.
							if(position == m_nDefaultCountry){
								m_bIsDefaultCountry = true;
							}else{
								m_bIsDefaultCountry = false;
							}
							
							String item = m_arrCountry.getItem(position).toString();
							if(item != null && item.contains("(") && item.contains(")")){
								int nStartPos = item.indexOf("(");
								int nEndPos   = item.indexOf(")");
								
								if(nStartPos >= 0 && nEndPos >= 0){
									m_strCountryCode = item.substring(nStartPos+1, nEndPos);
								}
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					m_CountrySelect.setSelection(m_nDefaultCountry);

			}		
			
			m_CallNumberEdit = (AddressText)m_PopupWindowView.findViewById(R.id.call_number_edit);
			// With no input type and the view disabled, no soft keyboard opens, so characters come
			// only from the dialpad buttons.
			m_CallNumberEdit.setInputType(android.text.InputType.TYPE_NULL);
			m_CallNumberEdit.setEnabled(false);
			
			m_CallButton = (FloatingActionButton)m_PopupWindowView.findViewById(R.id.btn_dialpad_call);
			m_CallButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (Global.g_pVOManager != null) {
						// A call needs a manager object and at least one character typed;
						// otherwise the tap is ignored.
						if (m_CallNumberEdit.getText().length() > 0) {
							boolean bRet = true;
							m_LastCallNumber = m_CallNumberEdit.getText().toString();
							try{ 
								HashMap<String,String> attrList = new HashMap<String,String>();
								//번호유효성 체크
								// Android allows no network request on the UI thread, so the check runs on its own
								// thread while this one waits for it.
								boolean[] bChecked = new boolean[1];
								// Android forbids network requests on the UI thread, and join
								// makes this thread wait for the result, up to the timeouts set in
								// checkCallNumber.
								Thread checkThread = new Thread(() -> bChecked[0] = checkCallNumber(m_LastCallNumber, attrList));
								checkThread.start();
								checkThread.join();
								// If no verification happened or no result line came back, the
								// call goes ahead.
								if(!bChecked[0]){
									//검증 결과가 없으면 그대로 발신한다.
								}else{
									// Only a result value of "false", in any letter case, shows
									// the notice and stops the call.
									if(attrList.get("result").equalsIgnoreCase("false")){
										Global.getMainActivity().showNotice(R.string.menu_phone_call, Utility.getString(R.string.MLMSG_724), false);
										bRet = false;
									}
								}

								attrList.clear();
							}catch(Exception ex){
								if(ex != null){
									ex.printStackTrace();
								} 
							}

							// The field is cleared whether the call proceeds or is refused.
							m_CallNumberEdit.getText().clear();

							if(bRet){
								// The call button id maps to the connect tone, slot 12.
								PlayDTMF(v.getId());

								// The country code is sent only when a non-default country is
								// chosen.
								if(!m_bIsDefaultCountry){
									Global.g_pVOManager.Send_CREQCALL(m_strCountryCode, m_LastCallNumber);
								}else{
									Global.g_pVOManager.Send_CREQCALL("", m_LastCallNumber);
								}

								CloseDialog();
							}
						}
					}
				}
			});
			
			// The field is reused for the dialpad delete key, and the header back button keeps the
			// CloseDialog listener it already has.
			m_BackButton = (ImageButton)m_PopupWindowView.findViewById(R.id.btn_dialpad_back);
			m_BackButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (m_CallNumberEdit.getText().length() > 0) {
						// Deletes the character before the cursor, or the last one when there is
						// no selection; for example "1234" with no selection becomes "123".
						int nCursor = m_CallNumberEdit.getSelectionStart();
						if (nCursor == -1) {
							nCursor = m_CallNumberEdit.getEditableText().length();
						}						
						if (nCursor > 0) {							
							Editable edit = m_CallNumberEdit.getEditableText();					
							edit.delete(nCursor - 1, nCursor);
						}						
					}					
				}
			});	
			
			m_NewButton = (Button)m_PopupWindowView.findViewById(R.id.btn_dialpad_new);	
			m_NewButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					m_CallNumberEdit.getText().clear();				
				}
			});
						
			// The twelve character keys all route to this object's onClick, which inserts the
			// character and plays its tone.
			m_PopupWindowView.findViewById(R.id.btn_dialpad_1).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_2).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_3).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_4).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_5).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_6).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_7).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_8).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_9).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_0).setOnClickListener(this);			
			m_PopupWindowView.findViewById(R.id.btn_dialpad_star).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.btn_dialpad_pound).setOnClickListener(this);

			
			try {
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));				
				// Measuring with UNSPECIFIED specs and laying out at the measured size gives the
				// view its natural size before the dialog holds it; a failure here is only
				// printed.
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			m_PopupDialog = new android.app.Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			// A transparent background, full-screen flag and no dimming let the layout draw the
			// whole window.
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
			// Because the dialog cannot be cancelled, the back key reaches only the key listener
			// below, which closes it through CloseDialog so the volume is restored.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			
			m_bIsOpen = true;			
			
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});
			
			m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {					
					// Volume keys are always consumed and passed to the audio device manager on
					// key down only, so the up event does not adjust twice.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if ((Global.g_pAudioDeviceManager != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						
						return true;
					} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch(keyCode) {
							case KeyEvent.KEYCODE_BACK:
								CloseDialog();
								break;
							case KeyEvent.KEYCODE_MENU:				
								break;		
						}
					}
					// Other keys return false so the dialog's default key handling still runs.
					return false;
				}
			});
			
			// Volume changes made while the dialog has focus apply to the stream used for call
			// output.
			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

		}
	}
	
	public void SetCallState(int nCallState) {
		m_nCallState = nCallState;
	}
	
	@Override
	public void onClick(View v) {
		// An id not in the list falls back to "0".
		String strNumber = "0";
		int id = v.getId();
		if (id == R.id.btn_dialpad_1)         strNumber = "1"; 
		else if (id == R.id.btn_dialpad_2)    strNumber = "2"; 
		else if (id == R.id.btn_dialpad_3)    strNumber = "3"; 
		else if (id == R.id.btn_dialpad_4)    strNumber = "4"; 
		else if (id == R.id.btn_dialpad_5)    strNumber = "5"; 
		else if (id == R.id.btn_dialpad_6)    strNumber = "6"; 
		else if (id == R.id.btn_dialpad_7)    strNumber = "7"; 
		else if (id == R.id.btn_dialpad_8)    strNumber = "8"; 
		else if (id == R.id.btn_dialpad_9)    strNumber = "9"; 
		else if (id == R.id.btn_dialpad_0)    strNumber = "0"; 		
		else if (id == R.id.btn_dialpad_star) strNumber ="*";
		else if (id == R.id.btn_dialpad_pound)strNumber ="#";
		
		if (m_CallNumberEdit != null) {
			// The character goes in at the cursor, or at the end when there is no selection; for
			// example "12" with the cursor at 1 and key 5 gives "152".
			int nCursor = m_CallNumberEdit.getSelectionStart();
			if (nCursor == -1) {
				nCursor = m_CallNumberEdit.length();
			}
			if (nCursor >= 0) {
				Editable edit = m_CallNumberEdit.getEditableText();
				// subSequence(0, 1) inserts exactly one character.
				edit.insert(nCursor, strNumber.subSequence(0, 1));
				PlayDTMF(v.getId());
			}			
		}
	}
}
