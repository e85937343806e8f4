/*
 * Fetches a service's login-button settings from its server and keeps a saved, sorted list of such
 * services. The constructor maps the device locale to a three-letter code and loads the saved
 * entries from TinyDB. It then starts one WebConnectTask, which POSTs LangCode and AuthCode to the
 * domain's get_server_info endpoint. The task parses the JSON reply into a shared
 * EasyLoginServiceInfo on a background thread and posts the outcome to a Handler. On success the
 * Handler merges the entry into m_arrlistChannel by domain, re-sorts the list and writes it all
 * back through saveSiteInfo. m_bOnWebConnectTask lets only one request run at a time.
 */
package com.selvevo.VideoOffice.EasyLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videoschool.standard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EasyLoginRegister {
    /**
     * Used both for TinyDB storage and as the Context for string lookups inside the background
     * task.
     */
    private Activity m_Activity = null;
    /**
     * The single object the request fills in. The Handler adds this same instance to the list when
     * its domain is new, so later changes to it show through in the list.
     */
    private EasyLoginServiceInfo m_SelServiceInfo = null;
    /**
     * Created in the constructor without an explicit Looper, so its callback runs on the Looper of
     * the thread that built this object. The background task reports back only through this
     * Handler.
     */
    private Handler m_hWebConnectResult = null;
    /**
     * Busy flag. It is set before a task starts and cleared in the Handler whatever the result, so
     * a failed request does not block the next call to WebConnect.
     */
    private boolean m_bOnWebConnectTask = false;
    /**
     * Saved and fetched services, kept sorted by EasyLoginServiceInfo.ComperatorImpl. Both the
     * Handler and saveSiteInfo lock on this list.
     */
    private ArrayList<EasyLoginServiceInfo> m_arrlistChannel = null;
    private TinyDB m_TinyDB = null;
    /**
     * Stays "ENG" for any locale the constructor does not map, for example French.
     */
    private String m_strLangCode = "ENG";

    public EasyLoginRegister(Activity activity, String strServiceDomain) {
        m_Activity = activity;
        // Runs once for each finished request. A reply counts only when arg1 is 0 and the default
        // title is non-empty. The entry then replaces the data of an existing entry with the same
        // domain, compared ignoring case, or is appended if the domain is new.
        m_hWebConnectResult = new Handler(new Handler.Callback(){
            @SuppressLint("DefaultLocale")
            @Override
            public boolean handleMessage(Message message) {
                EasyLoginServiceInfo svcInfo = (EasyLoginServiceInfo)message.obj;
                String strMsg = message.getData().getString("error_message");
                int nCode = message.arg1;
                // Cleared first, so the flag is reset even when the result is discarded below.
                m_bOnWebConnectTask = false;
                if(svcInfo != null && nCode == 0) {
                    if(svcInfo.m_strTitleDEF != null && !svcInfo.m_strTitleDEF.isEmpty()) {
                        synchronized (m_arrlistChannel) {
                            boolean bAddNew = true;
                            EasyLoginServiceInfo curSvcInfo;
                            for (int i = 0; i < m_arrlistChannel.size(); i++) {
                                curSvcInfo = m_arrlistChannel.get(i);
                                // Domains are compared ignoring case, so "Example.com/" and
                                // "example.com/" count as one entry and the old one is updated in
                                // place.
                                if (curSvcInfo.m_strServiceDomain.equalsIgnoreCase(svcInfo.m_strServiceDomain)) {
                                    curSvcInfo.Update(svcInfo);
                                    bAddNew = false;
                                    break;
                                }
                            }
                            if (bAddNew) {
                                m_arrlistChannel.add(svcInfo);
                            }
                            // The list is sorted again after every merge, so the saved slot order
                            // always follows the comparator.
                            Collections.sort(m_arrlistChannel, EasyLoginServiceInfo.ComperatorImpl);
                        }
                        // Called after the synchronized block. It locks the same list again, which
                        // Java allows because the lock is reentrant.
                        saveSiteInfo();
                    }
                }
                return true;
            }
        });

        // The language code decides the three-letter code; the country code is checked only for
        // Chinese. For example, zh with TW gives "TWN", zh with CN gives "CHN", and ko with any
        // country gives "KOR".
        String strLanguageCode = Locale.getDefault().getLanguage();
        String strCountryCode = Locale.getDefault().getCountry();
        if(strLanguageCode != null) {
            if(strLanguageCode.equalsIgnoreCase("ko"))        m_strLangCode = "KOR";
            else if(strLanguageCode.equalsIgnoreCase("ja"))   m_strLangCode = "JPN";
            else if(strLanguageCode.equalsIgnoreCase("th"))   m_strLangCode = "THA";
            else if(strLanguageCode.equalsIgnoreCase("vi"))   m_strLangCode = "VNM";
            else if(strLanguageCode.equalsIgnoreCase("zh")) {
                if(strCountryCode != null && strCountryCode.equalsIgnoreCase("TW"))
                    m_strLangCode = "TWN";
                else
                    m_strLangCode = "CHN";
            }
        }

        m_arrlistChannel = new ArrayList<EasyLoginServiceInfo>();

        m_TinyDB = new TinyDB(m_Activity);
        // Storage keys are 1-based and padded to three digits. Loop index i = 0 reads slots like
        // "EasyLogin_TitleDEF_001", and i = 11 reads "..._012".
        int nEasyLoginServiceInfoNum = m_TinyDB.getInt("EasyLoginInfoNum");
        for(int i = 0; i < nEasyLoginServiceInfoNum; i++) {
            EasyLoginServiceInfo curInfo = new EasyLoginServiceInfo();
            curInfo.m_strTitleDEF = m_TinyDB.getString(String.format("EasyLogin_TitleDEF_%03d", i+1));
            curInfo.m_strTitleENG = m_TinyDB.getString(String.format("EasyLogin_TitleENG_%03d", i + 1));
            curInfo.m_strTitleKOR = m_TinyDB.getString(String.format("EasyLogin_TitleKOR_%03d", i+1));
            curInfo.m_strTitleJPN = m_TinyDB.getString(String.format("EasyLogin_TitleJPN_%03d", i+1));
            curInfo.m_strTitleCHN = m_TinyDB.getString(String.format("EasyLogin_TitleCHN_%03d", i+1));
            curInfo.m_strTitleTWN = m_TinyDB.getString(String.format("EasyLogin_TitleTWN_%03d", i+1));
            curInfo.m_strTitleTHA = m_TinyDB.getString(String.format("EasyLogin_TitleTHA_%03d", i+1));
            curInfo.m_strTitleVNM = m_TinyDB.getString(String.format("EasyLogin_TitleVNM_%03d", i+1));
            curInfo.m_strServiceDomain = m_TinyDB.getString(String.format("EasyLogin_ServiceDomain_%03d", i+1));
            curInfo.m_strTextColor = m_TinyDB.getString(String.format("EasyLogin_TextColor_%03d", i + 1));
            curInfo.m_strBackColor = m_TinyDB.getString(String.format("EasyLogin_BackColor_%03d", i+1));
            curInfo.m_strOverColor = m_TinyDB.getString(String.format("EasyLogin_OverColor_%03d", i+1));
            curInfo.m_bDirectConnect = m_TinyDB.getBoolean(String.format("EasyLogin_DirectConnect_%03d", i+1));
            curInfo.m_strParameter = m_TinyDB.getString(String.format("EasyLogin_Parameter_%03d", i + 1));
            curInfo.m_lLastAccessTime = m_TinyDB.getLong(String.format("EasyLogin_LastAccessTime_%03d", i + 1));
            // Slots with an empty or null default title are skipped, so the list never holds an
            // entry without a title.
            if(curInfo.m_strTitleDEF != null && !curInfo.m_strTitleDEF.isEmpty())
                m_arrlistChannel.add(curInfo);
        }
        Collections.sort(m_arrlistChannel, EasyLoginServiceInfo.ComperatorImpl);

        String strSiteInfoURL = strServiceDomain + "_api/get_server_info/";
        URL  urlSite = null;
        try {
            // A malformed URL, including one built from a null domain, is only logged. urlSite
            // then stays null and no request is sent.
            urlSite = new URL(strSiteInfoURL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(urlSite != null) {
            if(m_SelServiceInfo == null) m_SelServiceInfo = new EasyLoginServiceInfo();
            m_SelServiceInfo.m_strServiceDomain = strServiceDomain;
            // Old parameters are cleared so that only LangCode and AuthCode are sent as the POST
            // body.
            m_SelServiceInfo.m_mapParams.clear();
            m_SelServiceInfo.m_mapParams.put("LangCode",   getLangCode());
            m_SelServiceInfo.m_mapParams.put("AuthCode",   getAuthCode());
            WebConnect(strSiteInfoURL, m_SelServiceInfo);
        }
    }

    /**
     * Runs one POST request off the main thread and returns its whole outcome through
     * m_hWebConnectResult, not through onPostExecute. Result codes: 0 means success. -2 means a
     * required field is missing. -3, -4 and -5 are JSON problems. -6 is an empty body. -7 is an
     * HTTP error or an exception. Any other value is the server's own ResultCode.
     */
    class WebConnectTask extends AsyncTask<Void, Integer, Integer> {
        private EasyLoginServiceInfo m_ServiceInfo = null;
        private String  m_strSiteInfoURL = null;
        /**
         * Starts at -1. It stays -1 when an HTTP 200 body has no usable ResultCode.
         */
        private int nResultCode = -1;

        public WebConnectTask(String strSiteInfoURL, EasyLoginServiceInfo svcInfo) {
            m_strSiteInfoURL = strSiteInfoURL;
            m_ServiceInfo = svcInfo;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected Integer doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            BufferedInputStream bis = null;
            String result = null;
            String strErrMsg = null;
            try{
                URL urlServer = new URL(m_strSiteInfoURL);
                // The protocol of the URL decides whether the connection is cast to
                // HttpsURLConnection. Both kinds are then set up the same way through the
                // HttpURLConnection reference.
                if (urlServer.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) urlServer.openConnection();
                    connection = https;
                } else {
                    connection = (HttpURLConnection) urlServer.openConnection();
                }
                connection.setConnectTimeout(5000);    //miliseconds
                // The read timeout is 10000 ms, twice the 5000 ms connect timeout.
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // The form body is written before connect(). Getting the output stream already
                // opens the connection, so the later connect() call has no further effect.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(Utility.getURLQuery(m_ServiceInfo.m_mapParams));
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
                int response = connection.getResponseCode();
                boolean redirect = false;

                // Only 301, 302 and 303 count as redirects. Any other non-200 code falls through
                // to the -7 error branch.
                if (response != HttpURLConnection.HTTP_OK) {
                    if (response == HttpURLConnection.HTTP_MOVED_TEMP
                            || response == HttpURLConnection.HTTP_MOVED_PERM
                            || response == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                // Follows exactly one redirect by opening the Location URL by hand and POSTing the
                // same body again. HttpURLConnection does not by itself follow a redirect that
                // switches between http and https. If the second reply is also a redirect, it ends
                // up in the -7 branch.
                if(redirect) {
                    String strRedirectURL = connection.getHeaderField("Location");
                    URL url = new URL(strRedirectURL);
                    HttpURLConnection con = null;
                    if (url.getProtocol().toLowerCase().equals("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                        con = https;
                    } else {
                        con = (HttpURLConnection) url.openConnection();
                    }

                    // The first connection is closed before the variable is reassigned, so the
                    // finally block only has to close the current one.
                    connection.disconnect();
                    connection = con;
                    connection.setConnectTimeout(5000);    //miliseconds
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    os = connection.getOutputStream();
                    writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(Utility.getURLQuery(m_ServiceInfo.m_mapParams));
                    writer.flush();
                    writer.close();
                    os.close();
                    connection.connect();
                    response = connection.getResponseCode();
                }

                if (response == HttpURLConnection.HTTP_OK) {
                    //get response as strings
                    bis = new BufferedInputStream(connection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // A newline is added after each line, so the text is empty only when the
                        // body had no lines at all. That case gives -6.
                        sb.append(line + "\n");
                    }
                    reader.close();
                    result = sb.toString();
                    if(result == null || result.isEmpty()) {
                        nResultCode = -6;
                        strErrMsg = String.format("HTTP response data is not valid", response);
                    }
                } else {
                    nResultCode = -7;
                    strErrMsg = String.format("HTTP response error (%d)", response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or stream exception, including a bad Location header, ends with -7
                // and no body, so the JSON step below is skipped.
                nResultCode = -7;
                strErrMsg = String.format("HTTP Exception occured (%d)", nResultCode);
            } finally {
                try { if(connection != null) connection.disconnect(); }
                catch (Exception e) { e.printStackTrace(); }
            }

            if(result != null && !result.isEmpty()) {
                // The raw reply is written to GetServerInfo.txt under
                // StorageInfo.GetTempDirectory(true) before parsing, so a reply that fails to
                // parse is still kept.
                Utility.saveToFile(StorageInfo.GetTempDirectory(true)+"GetServerInfo.txt", result.getBytes(),result.getBytes().length);

                JSONObject root = null;
                try {
                    root = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    root = null;
                }
                if(root != null) {
                    try {
                        // A missing key or a non-numeric value sets the code to -1. An empty
                        // string leaves the current code unchanged.
                        String strCode = root.getString("ResultCode");
                        if(strCode != null && !strCode.isEmpty())
                            nResultCode = Integer.parseInt(strCode);
                    } catch(Exception e) {
                        e.printStackTrace();
                        nResultCode = -1;
                    }
                    try {
                        // Default message, replaced by the server's message or a specific error below
                        strErrMsg = "Unknown error";
                        if(nResultCode == 0) {	// Get server info successed
                            JSONObject jsonButtonCaption = null;
                            // A missing ButtonCaption object leaves all title fields as they were.
                            // Only the per-language keys below reset a title to "" when it is
                            // missing or empty.
                            try { jsonButtonCaption = root.getJSONObject("ButtonCaption"); } catch(Exception e) { jsonButtonCaption = null; }
                            if(jsonButtonCaption != null) {
                                try {
                                    String strCaption = jsonButtonCaption.getString("DEFAULT");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleDEF = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleDEF = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleDEF = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("KOR");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleKOR = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleKOR = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleKOR = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("ENG");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleENG = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleENG = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleENG = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("JPN");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleJPN = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleJPN = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleJPN = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("CHN");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleCHN = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleCHN = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleCHN = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("TWN");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleTWN = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleTWN = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleTWN = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("THA");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleTHA = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleTHA = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleTHA = "";
                                }
                                try {
                                    String strCaption = jsonButtonCaption.getString("VNM");
                                    if(strCaption != null && !strCaption.isEmpty())
                                        m_ServiceInfo.m_strTitleVNM = strCaption;
                                    else
                                        m_ServiceInfo.m_strTitleVNM = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleVNM = "";
                                }
                            }
                            try {
                                // An empty or missing ServiceDomain is stored as "", which the
                                // check further down turns into error -2.
                                String strServiceDomain = root.getString("ServiceDomain");
                                if(strServiceDomain != null && !strServiceDomain.isEmpty())
                                    m_ServiceInfo.m_strServiceDomain = strServiceDomain;
                                else
                                    m_ServiceInfo.m_strServiceDomain = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strServiceDomain = "";
                            }
                            try {
                                // A missing or empty color falls back to a fixed color string:
                                // "#FFFFFF" for text and "#FF6D00" for background and hover.
                                String strButtonTextColor = root.getString("ButtonTextColor");
                                if(strButtonTextColor != null && !strButtonTextColor.isEmpty())
                                    m_ServiceInfo.m_strTextColor = strButtonTextColor;
                                else
                                    m_ServiceInfo.m_strTextColor = "#FFFFFF";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strTextColor = "#FFFFFF";
                            }
                            try {
                                String strButtonBackColor = root.getString("ButtonBackColor");
                                if(strButtonBackColor != null && !strButtonBackColor.isEmpty())
                                    m_ServiceInfo.m_strBackColor = strButtonBackColor;
                                else
                                    m_ServiceInfo.m_strBackColor = "#FF6D00";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strBackColor = "#FF6D00";
                            }
                            try {
                                String strButtonOverColor = root.getString("ButtonOverColor");
                                if(strButtonOverColor != null && !strButtonOverColor.isEmpty())
                                    m_ServiceInfo.m_strOverColor = strButtonOverColor;
                                else
                                    m_ServiceInfo.m_strOverColor = "#FF6D00";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strOverColor = "#FF6D00";
                            }
                            // The two checks run in this order, so when both title and domain are
                            // empty the code is -2 and the message ends with "[ServiceDomain]".
                            if(m_ServiceInfo.m_strTitleDEF.isEmpty()) {
                                nResultCode = -2;
                                strErrMsg = String.format("%s [Title]", Utility.getString(m_Activity, R.string.easy_login_msg_connect_info_error));
                            }
                            if(m_ServiceInfo.m_strServiceDomain.isEmpty()) {
                                nResultCode = -2;
                                strErrMsg = String.format("%s [ServiceDomain]", Utility.getString(m_Activity, R.string.easy_login_msg_connect_info_error));
                            }
                        } else { // Get Server info failed or Etc error
                            try {
                                // Every top-level field with a non-empty string form is copied
                                // into m_mapResult. The server's ErrorMSG, if present, then
                                // replaces the default "Unknown error" message.
                                Iterator<String> it = root.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = root.getString(key);
                                    if (value != null && !value.isEmpty())
                                        m_ServiceInfo.m_mapResult.put(key, value);
                                }
                                String strServerMsg = m_ServiceInfo.m_mapResult.get("ErrorMSG");
                                if(strServerMsg != null && !strServerMsg.isEmpty())
                                    strErrMsg = strServerMsg;
                            } catch(Exception e) {
                                e.printStackTrace();
                                nResultCode = -3;
                                strErrMsg = String.format("JSON parsing error (%d)", nResultCode);
                            }
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        nResultCode = -4;
                        strErrMsg = String.format("JSON exception occured (%d)", nResultCode);
                    }
                } else {
                    // Reached when the body is not valid JSON. The raw text has already been saved
                    // to the temp file.
                    nResultCode = -5;
                    strErrMsg = String.format("JSON parsing error (%d)", nResultCode);
                }
            }

            // The message always carries the service object in obj and the code in arg1. The
            // error_message bundle is attached only when there is a message to send.
            Message msg = m_hWebConnectResult.obtainMessage();
            if(msg != null) {
                msg.what = 0;
                msg.obj  = m_ServiceInfo;
                msg.arg1 = nResultCode;
                if(strErrMsg != null && !strErrMsg.isEmpty()) {
                    Bundle data = new Bundle();
                    data.putString("error_message", strErrMsg);
                    msg.setData(data);
                }
                m_hWebConnectResult.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer bResult) {
            super.onPostExecute(bResult);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sets the flag again on the UI thread. WebConnect has already set it, so any call
            // made before the task starts is refused too.
            m_bOnWebConnectTask = true;
        }
    }

    /**
     * Returns false without doing anything when svcInfo is null or another request is running.
     * Otherwise it marks the instance busy, clears the old m_mapResult values so results from a
     * previous attempt don't mix with the new ones, and starts the task.
     */
    private boolean WebConnect(String strSiteInfoURL, EasyLoginServiceInfo svcInfo) {
        if(svcInfo != null && !m_bOnWebConnectTask) {
            m_bOnWebConnectTask = true;
            svcInfo.m_mapResult.clear();
            new WebConnectTask(strSiteInfoURL, svcInfo).execute();
            return true;
        }
        return false;
    }

    /**
     * Writes the count first and then slots 1 to n in list order, using the same keys the
     * constructor reads. Slots above n left by an earlier, longer list are not removed, but
     * loading ignores them because it reads only EasyLoginInfoNum slots.
     */
    private void saveSiteInfo() {
        if(m_TinyDB != null && m_arrlistChannel != null) {
            synchronized (m_arrlistChannel) {
                EasyLoginServiceInfo curInfo = null;
                int nEasyLoginServiceInfoNum = m_arrlistChannel.size();
                m_TinyDB.putInt("EasyLoginInfoNum", nEasyLoginServiceInfoNum);
                for (int i = 0; i < nEasyLoginServiceInfoNum; i++) {
                    curInfo = m_arrlistChannel.get(i);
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
                    // The parameter key is written only for direct-connect entries that have a
                    // parameter. Otherwise the stored value for that slot is cleared to "".
                    if(curInfo.m_bDirectConnect && curInfo.m_strParameter != null) {
                        m_TinyDB.putString(String.format("EasyLogin_Parameter_%03d", i + 1), curInfo.m_strParameter);
                    } else {
                        m_TinyDB.putString(String.format("EasyLogin_Parameter_%03d", i + 1), "");
                    }
                    // The access time is written on every save, whatever the direct-connect
                    // setting.
                    m_TinyDB.putLong(String.format("EasyLogin_LastAccessTime_%03d", i + 1), curInfo.m_lLastAccessTime);
                }
            }
        }
    }

    /**
     * The three-letter code chosen from the locale in the constructor, sent as LangCode.
     */
    public String getLangCode() { return m_strLangCode; }

    /**
     * Returns a constant string that the constructor sends as the AuthCode parameter.
     */
    public String getAuthCode() {
        String strAuthCode    = "YOUR_AUTH_CODE";
        return strAuthCode;
    }
}
