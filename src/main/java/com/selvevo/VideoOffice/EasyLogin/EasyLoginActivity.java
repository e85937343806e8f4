package com.selvevo.VideoOffice.EasyLogin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Easy-login screen, shown when the app starts without a launch URI. It lists the registered
 * conference services as buttons in their own colours (newest access first), adds a service by
 * service code or site address through EasyLoginInputDialog, and opens a service's site in
 * EasyLoginWebLogin, whose login result starts VideoOfficeMain with the launch URI. The list is
 * kept in TinyDB under the keys EasyLoginRegister reads and writes.
 */
public class EasyLoginActivity extends VideoOfficeActivity implements EasyLoginInputDialog.OnModeChangeListener {

	private static EasyLoginActivity m_pThis = null;

	private ArrayList<EasyLoginServiceInfo> m_arrlistService = null;
	private TinyDB m_TinyDB = null;
	private String m_strLangCode = "ENG";

	private ViewGroup m_RootLayout = null;
	private LinearLayout m_ServiceListLayout = null;
	private TextView m_EmptyText = null;

	private EasyLoginInputDialog m_InputDialog = null;
	private EasyLoginWebLogin m_WebLogin = null;

	/**
	 * The running easy-login screen; hides VideoOfficeActivity.getInstance for the dialogs of this
	 * package.
	 */
	public static EasyLoginActivity getInstance() {
		return m_pThis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_pThis = this;
		super.onCreate(savedInstanceState);

		// VideoOfficeMain expects the globals of this process to be set up.
		Global.Init();

		setContentView(R.layout.easyloginactivity_main);

		m_RootLayout = (ViewGroup)findViewById(R.id.easyloginactivity_root);
		m_ServiceListLayout = (LinearLayout)findViewById(R.id.easyloginactivity_service_list);
		m_EmptyText = (TextView)findViewById(R.id.easyloginactivity_empty);

		findViewById(R.id.easyloginactivity_add_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenInputDialog(EasyLoginInputDialog.MODE_INPUT_CODE);
			}
		});
		findViewById(R.id.easyloginactivity_add_site).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenInputDialog(EasyLoginInputDialog.MODE_INPUT_SITE);
			}
		});

		// Same mapping of the device language as EasyLoginRegister; any other language is "ENG".
		String strLanguageCode = Locale.getDefault().getLanguage();
		String strCountryCode = Locale.getDefault().getCountry();
		if (strLanguageCode.equalsIgnoreCase("ko"))			m_strLangCode = "KOR";
		else if (strLanguageCode.equalsIgnoreCase("ja"))	m_strLangCode = "JPN";
		else if (strLanguageCode.equalsIgnoreCase("th"))	m_strLangCode = "THA";
		else if (strLanguageCode.equalsIgnoreCase("vi"))	m_strLangCode = "VNM";
		else if (strLanguageCode.equalsIgnoreCase("zh"))	m_strLangCode = strCountryCode.equalsIgnoreCase("TW") ? "TWN" : "CHN";

		m_TinyDB = new TinyDB(this);
		loadServiceInfo();
		UpdateServiceButtons();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Back from a meeting: VideoOfficeMain became the base activity's current instance, and
		// its EasyLoginRegister may have stored a service. A new instance of this screen takes the
		// instance back and reads the list again.
		if (VideoOfficeActivity.getInstance() != this) {
			recreate();
		}
	}

	@Override
	protected void onDestroy() {
		if (m_InputDialog != null && m_InputDialog.IsOpen()) {
			m_InputDialog.CloseDialog();
		}
		if (m_WebLogin != null && m_WebLogin.IsOpen()) {
			m_WebLogin.CloseDialog();
		}
		if (m_pThis == this) {
			m_pThis = null;
		}
		super.onDestroy();
	}

	public String getLangCode() {
		return m_strLangCode;
	}

	/**
	 * The same code EasyLoginRegister sends to a site.
	 */
	public String getAuthCode() {
		String strAuthCode = "YOUR_AUTH_CODE";
		return strAuthCode;
	}

	private void OpenInputDialog(int nMode) {
		if (m_InputDialog != null && m_InputDialog.IsOpen()) {
			return;
		}
		m_InputDialog = new EasyLoginInputDialog(m_RootLayout, this);
		m_InputDialog.OpenDialog(nMode, null);
	}

	private void OpenWebLogin(EasyLoginServiceInfo svcInfo) {
		if (m_WebLogin != null && m_WebLogin.IsOpen()) {
			return;
		}
		// EasyLoginWebLogin parses the launch URI it finds into this object, with this activity's
		// intent as the source.
		Global.g_pStartupParam = new StartupParam(this);

		m_WebLogin = new EasyLoginWebLogin(m_RootLayout, this);
		m_WebLogin.OpenDialog(svcInfo.getTitle(m_strLangCode), svcInfo.m_strServiceDomain, svcInfo, null);
	}

	@Override
	public void onSetModeChange(byte byType, EasyLoginServiceInfo servInfo) {
		if (byType == EasyLoginInputDialog.RESULT_REGISTER_SITE) {
			if (m_InputDialog != null) {
				m_InputDialog.CloseDialog();
			}
			if (servInfo == null) {
				return;
			}

			// A known domain is updated, a new one added as a copy (the input dialog keeps
			// filling its own object).
			EasyLoginServiceInfo curInfo = null;
			for (EasyLoginServiceInfo info : m_arrlistService) {
				if (info.m_strServiceDomain.equalsIgnoreCase(servInfo.m_strServiceDomain)) {
					curInfo = info;
					break;
				}
			}
			if (curInfo == null) {
				curInfo = new EasyLoginServiceInfo();
				m_arrlistService.add(curInfo);
			}
			curInfo.Update(servInfo);
			curInfo.setAccessTime();

			Collections.sort(m_arrlistService, EasyLoginServiceInfo.ComperatorImpl);
			saveServiceInfo();
			UpdateServiceButtons();
		}
		else if (byType == EasyLoginInputDialog.RESULT_START_MEETING) {
			// EasyLoginWebLogin stored the launch URI in the service and in this intent.
			Uri data = null;
			if (servInfo != null && servInfo.m_strParameter != null && !servInfo.m_strParameter.isEmpty()) {
				data = Uri.parse(servInfo.m_strParameter);
			}
			else {
				data = getIntent().getData();
			}

			if (m_WebLogin != null) {
				m_WebLogin.CloseDialog();
			}

			if (data != null) {
				Intent intent = new Intent(this, VideoOfficeMain.class);
				intent.setData(data);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		}
	}

	private void UpdateServiceButtons() {
		m_ServiceListLayout.removeAllViews();

		LayoutInflater inflater = getLayoutInflater();
		for (final EasyLoginServiceInfo info : m_arrlistService) {
			Button button = (Button)inflater.inflate(R.layout.easyloginactivity_item, m_ServiceListLayout, false);
			button.setText(info.getTitle(m_strLangCode));
			button.setTextColor(parseColor(info.m_strTextColor, Color.WHITE));

			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(parseColor(info.m_strOverColor, 0xFFE45600)));
			background.addState(new int[] {}, new ColorDrawable(parseColor(info.m_strBackColor, 0xFFFF6D00)));
			button.setBackground(background);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.setAccessTime();
					saveServiceInfo();
					OpenWebLogin(info);
				}
			});

			m_ServiceListLayout.addView(button);
		}

		m_EmptyText.setVisibility(m_arrlistService.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The server's colour text ("#RRGGBB" or "#AARRGGBB"); an unreadable one gives the default.
	 */
	private static int parseColor(String strColor, int nDefault) {
		try {
			return Color.parseColor(strColor);
		} catch (Exception e) {
			return nDefault;
		}
	}

	/**
	 * Reads the slots 1 to EasyLoginInfoNum as EasyLoginRegister does; entries without a default
	 * title are left out.
	 */
	private void loadServiceInfo() {
		m_arrlistService = new ArrayList<EasyLoginServiceInfo>();

		int nEasyLoginServiceInfoNum = m_TinyDB.getInt("EasyLoginInfoNum");
		for (int i = 0; i < nEasyLoginServiceInfoNum; i++) {
			EasyLoginServiceInfo curInfo = new EasyLoginServiceInfo();
			curInfo.m_strTitleDEF = m_TinyDB.getString(String.format("EasyLogin_TitleDEF_%03d", i + 1));
			curInfo.m_strTitleENG = m_TinyDB.getString(String.format("EasyLogin_TitleENG_%03d", i + 1));
			curInfo.m_strTitleKOR = m_TinyDB.getString(String.format("EasyLogin_TitleKOR_%03d", i + 1));
			curInfo.m_strTitleJPN = m_TinyDB.getString(String.format("EasyLogin_TitleJPN_%03d", i + 1));
			curInfo.m_strTitleCHN = m_TinyDB.getString(String.format("EasyLogin_TitleCHN_%03d", i + 1));
			curInfo.m_strTitleTWN = m_TinyDB.getString(String.format("EasyLogin_TitleTWN_%03d", i + 1));
			curInfo.m_strTitleTHA = m_TinyDB.getString(String.format("EasyLogin_TitleTHA_%03d", i + 1));
			curInfo.m_strTitleVNM = m_TinyDB.getString(String.format("EasyLogin_TitleVNM_%03d", i + 1));
			curInfo.m_strServiceDomain = m_TinyDB.getString(String.format("EasyLogin_ServiceDomain_%03d", i + 1));
			curInfo.m_strTextColor = m_TinyDB.getString(String.format("EasyLogin_TextColor_%03d", i + 1));
			curInfo.m_strBackColor = m_TinyDB.getString(String.format("EasyLogin_BackColor_%03d", i + 1));
			curInfo.m_strOverColor = m_TinyDB.getString(String.format("EasyLogin_OverColor_%03d", i + 1));
			curInfo.m_bDirectConnect = m_TinyDB.getBoolean(String.format("EasyLogin_DirectConnect_%03d", i + 1));
			curInfo.m_strParameter = m_TinyDB.getString(String.format("EasyLogin_Parameter_%03d", i + 1));
			curInfo.m_lLastAccessTime = m_TinyDB.getLong(String.format("EasyLogin_LastAccessTime_%03d", i + 1));
			if (curInfo.m_strTitleDEF != null && !curInfo.m_strTitleDEF.isEmpty()) {
				m_arrlistService.add(curInfo);
			}
		}
		Collections.sort(m_arrlistService, EasyLoginServiceInfo.ComperatorImpl);
	}

	/**
	 * Writes the count and the slots 1 to count in list order, as EasyLoginRegister does.
	 */
	private void saveServiceInfo() {
		Collections.sort(m_arrlistService, EasyLoginServiceInfo.ComperatorImpl);

		int nEasyLoginServiceInfoNum = m_arrlistService.size();
		m_TinyDB.putInt("EasyLoginInfoNum", nEasyLoginServiceInfoNum);
		for (int i = 0; i < nEasyLoginServiceInfoNum; i++) {
			EasyLoginServiceInfo curInfo = m_arrlistService.get(i);
			m_TinyDB.putString(String.format("EasyLogin_TitleDEF_%03d", i + 1), curInfo.m_strTitleDEF);
			m_TinyDB.putString(String.format("EasyLogin_TitleENG_%03d", i + 1), curInfo.m_strTitleENG);
			m_TinyDB.putString(String.format("EasyLogin_TitleKOR_%03d", i + 1), curInfo.m_strTitleKOR);
			m_TinyDB.putString(String.format("EasyLogin_TitleJPN_%03d", i + 1), curInfo.m_strTitleJPN);
			m_TinyDB.putString(String.format("EasyLogin_TitleCHN_%03d", i + 1), curInfo.m_strTitleCHN);
			m_TinyDB.putString(String.format("EasyLogin_TitleTWN_%03d", i + 1), curInfo.m_strTitleTWN);
			m_TinyDB.putString(String.format("EasyLogin_TitleTHA_%03d", i + 1), curInfo.m_strTitleTHA);
			m_TinyDB.putString(String.format("EasyLogin_TitleVNM_%03d", i + 1), curInfo.m_strTitleVNM);
			m_TinyDB.putString(String.format("EasyLogin_ServiceDomain_%03d", i + 1), curInfo.m_strServiceDomain);
			m_TinyDB.putString(String.format("EasyLogin_TextColor_%03d", i + 1), curInfo.m_strTextColor);
			m_TinyDB.putString(String.format("EasyLogin_BackColor_%03d", i + 1), curInfo.m_strBackColor);
			m_TinyDB.putString(String.format("EasyLogin_OverColor_%03d", i + 1), curInfo.m_strOverColor);
			m_TinyDB.putBoolean(String.format("EasyLogin_DirectConnect_%03d", i + 1), curInfo.m_bDirectConnect);
			if (curInfo.m_bDirectConnect && curInfo.m_strParameter != null) {
				m_TinyDB.putString(String.format("EasyLogin_Parameter_%03d", i + 1), curInfo.m_strParameter);
			}
			else {
				m_TinyDB.putString(String.format("EasyLogin_Parameter_%03d", i + 1), "");
			}
			m_TinyDB.putLong(String.format("EasyLogin_LastAccessTime_%03d", i + 1), curInfo.m_lLastAccessTime);
		}
	}
}
