/*
 * Keeps a list of saved channels, stores it in TinyDB under numbered keys, and shows it as a grid
 * in a full-screen popup where channels can be added, deleted or opened. The constructor loads the
 * list from TinyDB. OpenDialog then builds the popup views the first time it runs. Channels are
 * added through AddChannelInfo or the m_hChannelRegister handler; both append to the shared
 * m_listChannel and call SaveChannelInfo, which rewrites the stored keys. Server-based
 * registration runs ChannelRegisterTask on a background thread, and the task posts the parsed item
 * back through the handler. Tapping a channel either passes its deep-link parameter to startup
 * parsing or opens a web login dialog.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Dialog.ChannelRegisterDialog;
import com.selvevo.VideoOffice.Dialog.ChannelRegisterSiteDialog;
import com.selvevo.videoschool.standard.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Each instance owns one channel list and one popup; the list is also read directly by the inner
 * adapter and by the registration handler.
 */
public class VideoOfficeChannel {

    private ChannelRegisterSiteDialog m_pChannelRegisterSiteDialog = null; // 채널 이름과 URL을 직접 등록하는 다이얼로그
    private ChannelRegisterDialog m_pChannelRegisterDialog = null; // 채널 등록 관련 다이얼로그

    private ArrayList<ChannelItem> m_listChannel = null; // 채널 목록
    private TinyDB m_TinyDB = null; // 채널 정보 저장을 위해 사용

    private Dialog m_PopupDialog = null; // 다이얼로그를 다루기 위한 윈도우
    private ViewGroup m_MainLayout = null; // 윈도우 관련 레이아웃
    private View m_PopupWindowView = null; // 팝업창 View
    private ViewGroup m_ParentView = null; // 상위 뷰

    private TextView m_ChannelMsgText = null; // 등록된 채널이 없을 때 메세지를 보여줄 TextView.
    private TextView m_TitleText = null; // title 변경을 위해 필요한 타이틀 텍스트

    private ImageView m_CloseButton = null; // 창닫기 버튼

    /**
     * Wraps the same ArrayList object as m_listChannel, so the grid sees every add or remove, but
     * it only redraws after notifyDataSetChanged.
     */
    private ChannelListAdapter m_ListAdapter = null;
    private GridView m_GridView = null;
    /**
     * A short click looks the channel up on a server; a long click opens a dialog for entering the
     * name and URL by hand.
     */
    private Button m_ChannelRegisterButton = null;

    /**
     * Set to true once the quit confirmation is shown, and back to false on every path that closes
     * it, so repeated back or close presses don't stack a second confirmation.
     */
    private boolean m_bOpenQuitDialog = false;
    private boolean m_bIsOpen = false; // 열려 있는지 여부

    /**
     * Reads "ChannelNum" and then, for each index, a set of keys with a 1-based three-digit
     * suffix; for example, the first channel's name is stored under "Channel_Name_001". Keys
     * numbered past ChannelNum are never read.
     */
    public VideoOfficeChannel(final ViewGroup parent) {
        m_ParentView = parent;

        m_listChannel = new ArrayList<ChannelItem>();
        m_ListAdapter = new ChannelListAdapter(m_listChannel);

        m_TinyDB = new TinyDB(Global.getMainActivity());
        if (m_TinyDB != null) {
            int channel_num = m_TinyDB.getInt("ChannelNum");
            for (int i = 0; i < channel_num; i++) {
                // Starts from an empty item and fills every field from storage, in the same key
                // order that SaveChannelInfo writes.
                ChannelItem item = new ChannelItem(false, null, null, null, null, 0);
                item.m_bDirectConnect = m_TinyDB.getBoolean(String.format("Channel_DirectConnect_%03d", i + 1));
                item.m_strChannelName = m_TinyDB.getString(String.format("Channel_Name_%03d", i + 1));
                item.m_strChannelURL = m_TinyDB.getString(String.format("Channel_URL_%03d", i + 1));
                item.m_strWebParam = m_TinyDB.getString(String.format("Channel_WebParam_%03d", i + 1));
                item.m_strIconURL = m_TinyDB.getString(String.format("Channel_IconURL_%03d", i + 1));
                item.m_nIconIndex = m_TinyDB.getInt(String.format("Channel_IconIndex_%03d", i + 1));
                m_listChannel.add(item);
            }
            // The debug demo item is only added in memory; it reaches storage the next time
            // SaveChannelInfo runs.
            if (channel_num <= 0) {
                if (StartupParam.m_bDebugMode == true) {
                    ChannelItem item = new ChannelItem(false, "test.channel.example", "http://test.channel.example/VO/demo/linkage/demo_x27.asp", null, null, R.drawable.icon_chrome);
                    m_listChannel.add(item);
                }
            }
        }
    }

    /**
     * Writes ChannelNum and then each item under indices 1..size, overwriting any earlier keys
     * with the same index. After a delete that leaves 2 of 3 items, the "_003" keys remain stored,
     * but the constructor never reads them because ChannelNum is 2. Passing reset_layout true
     * requires OpenDialog to have run first, because SetChannelLayout uses views that only
     * OpenDialog creates.
     */
    private void SaveChannelInfo(boolean reset_layout) {
        if (m_TinyDB != null) {
            if (m_listChannel != null) {
                int channel_num = m_listChannel.size();
                m_TinyDB.putInt("ChannelNum", channel_num);
                for (int i = 0; i < channel_num; i++) {
                    ChannelItem item = m_listChannel.get(i);
                    m_TinyDB.putBoolean(String.format("Channel_DirectConnect_%03d", i + 1), item.m_bDirectConnect);

                    m_TinyDB.putString(String.format("Channel_Name_%03d", i + 1), item.m_strChannelName);
                    m_TinyDB.putString(String.format("Channel_URL_%03d", i + 1), item.m_strChannelURL);
                    m_TinyDB.putString(String.format("Channel_WebParam_%03d", i + 1), item.m_strWebParam);
                    m_TinyDB.putString(String.format("Channel_IconURL_%03d", i + 1), item.m_strIconURL);
                    m_TinyDB.putInt(String.format("Channel_IconIndex_%03d", i + 1), item.m_nIconIndex);
                }
            }
        }
        if (reset_layout == true) {
            SetChannelLayout();
        }
    }

    /**
     * Shows the "no channel" message when the list is empty and the grid otherwise; exactly one of
     * the two is visible.
     */
    private void SetChannelLayout() {
        if (m_listChannel.size() > 0) {
            m_ChannelMsgText.setVisibility(View.GONE);
            m_GridView.setVisibility(View.VISIBLE);
        } else {
            m_ChannelMsgText.setVisibility(View.VISIBLE);
            m_GridView.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only from the popup's key listener; while a confirmation is already open, the press
     * is ignored.
     */
    private void onBackPressed() {
        if (m_bOpenQuitDialog == false) {
            showQuitDialog();
        }
    }

    /*
     * 채널 정보를 gridview에 등록하는 함수
     *
     * ChannelItem 각 정보를 설명하면 아래와 같다.
     *
     * m_bDirectConnect - 채널 타입 : false: 채널 등록으로 접근할 경우, true: 딥링크를 이용하여 접근하는 경우
     * m_strChannelName - 채널이름
     * m_strChannelURL - 채널 접속을 위한 URL, 즉, 채널 등록시 사용하는 ID로 만들어지는 URL형태이다.
     * m_strWebParam - 딥링크를 이용하여 로그인 처리시 필요한 파라미터 문자열, 채널 등록에 의한 접근시에는 사용되지 않는다.
     * m_strIconURL - 웹서버쪽에 아이콘이 있을 경우 그 URL, 로컬에 아이콘이 있을 경우 m_nIconIndex값을 참조한다.
     * m_nIconIndex - 로컬에 저장된 아이콘 정보 (m_strIconURL이 없을 경우에만 참조됨)
     */
    public boolean AddChannelInfo(ChannelItem item, boolean reset_layout) {
        // A null or empty name or URL makes the method return false without touching the list or
        // storage.
        boolean bRet = false;
        if (item.m_strChannelName == null || item.m_strChannelName.isEmpty()) {
            return bRet;
        }
        if (item.m_strChannelURL == null || item.m_strChannelURL.isEmpty()) {
            return bRet;
        }
        // Duplicates are judged by exact, case-sensitive channel name only. A second item named
        // "A" is refused even if its URL differs.
        boolean bAlreadyExistChannel = false;
        int channel_size = m_listChannel.size();
        for (int i = 0; i < channel_size; i++) {
            ChannelItem item_temp = m_listChannel.get(i);
            if (item.m_strChannelName.equals(item_temp.m_strChannelName) == true) {
                bAlreadyExistChannel = true;
                break;
            }
        }
        // The item is appended and saved only when no existing channel has its name. The return
        // value is true only in that case.
        if (bAlreadyExistChannel != true) {
            m_listChannel.add(item);
            SaveChannelInfo(reset_layout);
            bRet = true;
        }
        return bRet;
    }

    /*
     * 채널 선택 창을 닫고,
     * 채널연결 관련된 채널 등록 웹페이지를 열어 놓는 웹뷰화면이 있다면,
     * 이 또한 닫아 주는 함수
     */
    public void CloseDialog() {
        // The shared web login dialog is closed, and its global reference cleared, only when it
        // reports itself open.
        if (Global.g_pVideoOfficeWebLogin != null) {
            if (Global.g_pVideoOfficeWebLogin.IsOpen() == true) {
                Global.g_pVideoOfficeWebLogin.CloseDialog();
                Global.g_pVideoOfficeWebLogin = null;
            }
        }
        // Dropping the reference means the next OpenDialog inflates and wires every view again
        // from scratch.
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    /*
     * 채널 선택 창이 열려 있는지 여부를 반환하는 함수
     */
    public boolean IsOpen() {
        return m_bIsOpen;
    }

    /*
     * 채널 선택 창을 열어 주는 함수
     */
    public void OpenDialog() {
        // Everything is built only when no popup exists, so calling this again while the popup is
        // open does nothing.
        if (m_PopupDialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed only to supply layout parameters; attach is false because the
            // Dialog below hosts the view.
            m_PopupWindowView = layoutInflater.inflate(R.layout.dialog_channel_select, m_ParentView, false);
            m_MainLayout = (ViewGroup) m_PopupWindowView.findViewById(R.id.main_layout);

            m_TitleText = (TextView) m_PopupWindowView.findViewById(R.id.popup_title);
            m_TitleText.setText(Utility.getString(R.string.channel_select));

            m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
            m_CloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (m_bOpenQuitDialog == false) {
                        showQuitDialog();
                    }
                }
            });

            m_ChannelMsgText = (TextView) m_PopupWindowView.findViewById(R.id.channel_register_text);

            m_GridView = (GridView) m_PopupWindowView.findViewById(R.id.channel_grid);
            // The adapter is attached before SetChannelLayout, so the grid is filled whenever it
            // is made visible.
            m_GridView.setAdapter(m_ListAdapter);

            SetChannelLayout();

            m_ChannelRegisterButton = (Button) m_PopupWindowView.findViewById(R.id.btn_register);
            m_ChannelRegisterButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Each click creates a new registration dialog inside this popup's main
                    // layout; the reference is cleared again on cancel or OK.
                    m_pChannelRegisterDialog = new ChannelRegisterDialog(m_MainLayout);
                    m_pChannelRegisterDialog.OpenDialog(new ChannelRegisterDialog.OnResultListener() {
                        public void onCancel() {
                            m_pChannelRegisterDialog = null;
                        }

                        // The text the user entered becomes the request URL for
                        // ChannelRegisterTask. The progress indicator shown here is hidden in the
                        // task's onPostExecute, whether or not the request succeeds.
                        public void onOK(String resultData) {
                            m_pChannelRegisterDialog = null;
                            if (Global.g_pCircleProgressDialog != null) {
                                Global.g_pCircleProgressDialog.Show();
                            }
                            ChannelRegisterTask pChannelRegisterTask = new ChannelRegisterTask(resultData);
                            pChannelRegisterTask.execute();
                        }
                    });
                }
            });
            // This direct-entry path skips the network and goes straight to the handler. Because
            // the icon URL it passes is null, the handler replaces the icon_ie index given here
            // with icon_chrome.
            m_ChannelRegisterButton.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    m_pChannelRegisterSiteDialog = new ChannelRegisterSiteDialog(m_MainLayout);
                    m_pChannelRegisterSiteDialog.OpenDialog(new ChannelRegisterSiteDialog.OnSiteResultListener() {
                        public void onCancel() {
                            m_pChannelRegisterSiteDialog = null;
                        }

                        public void onOK(String strChannel, String strChannelURL) {
                            m_pChannelRegisterSiteDialog = null;

                            Message msg = m_hChannelRegister.obtainMessage();
                            msg.what = 0;
                            msg.obj = new ChannelItem(false, strChannel, strChannelURL, null, null, R.drawable.icon_ie);
                            m_hChannelRegister.sendMessage(msg);
                        }
                    });
                    // Returning true consumes the long press, so the normal click listener does
                    // not also fire.
                    return true;
                }
            });

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);

            // The window gets a transparent background, no dimming behind it, full-screen flags
            // and a match-parent size, so the popup covers the whole screen.
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Because the popup is not cancelable, back does not dismiss it; the key listener
            // below turns back into the quit confirmation instead.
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
                    // Volume keys are forwarded to the audio device manager on ACTION_DOWN only.
                    // Returning true for both down and up keeps the system from also handling
                    // them.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        }
                        return true;
                    }
                    // Back acts on ACTION_DOWN only, so a single press prompts once and not a
                    // second time on key up.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }
                    }
                    return false;
                }
            });
            // Hardware volume keys adjust the app's configured output stream while this popup has
            // focus.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }

    /**
     * Asks whether to quit the app. "Yes" sets g_bWantClose and posts an empty message to the main
     * activity's m_hPreFinish handler after 100 ms; "No", cancel and back only close the prompt.
     * Every path resets m_bOpenQuitDialog.
     */
    public void showQuitDialog() {
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(contextThemeWrapper);
        alt_bld.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
        alt_bld.setMessage(Utility.getString(R.string.MLMSG_295));
        alt_bld.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_bOpenQuitDialog = false;

                Global.g_bWantClose = true;
                Global.getMainActivity().m_hPreFinish.sendEmptyMessageDelayed(0, 100);
            }
        });
        alt_bld.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Action for 'NO' Button
                dialog.dismiss();
                m_bOpenQuitDialog = false;
            }
        });
        final AlertDialog alert = alt_bld.create();

        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alert.dismiss();
                m_bOpenQuitDialog = false;
            }
        });

        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)

            {
                // Same volume handling as the popup, so volume keys keep working while the
                // confirmation has focus.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (Global.g_pAudioDeviceManager != null) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        }
                    }
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alert.dismiss();
                        m_bOpenQuitDialog = false;
                    }
                }
                return false;
            }
        });

        alert.setVolumeControlStream(Global.g_nOutputStreamType);
        alert.show();
        // Set after show(), so the close button and back key are blocked until one of the
        // listeners above clears it.
        m_bOpenQuitDialog = true;
    }

    // Adapterview.Adapter
    class ChannelListAdapter extends BaseAdapter {
        private ArrayList<ChannelItem> m_listChannel = null;

        public ChannelListAdapter(ArrayList<ChannelItem> list) {
            m_listChannel = list;
        }

        @Override
        public int getCount() {
            return m_listChannel.size();
        }

        @Override
        public ChannelItem getItem(int position) {
            return m_listChannel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        /**
         * Asks for confirmation before deleting. "Yes" removes the item at the position captured
         * when the row was bound, refreshes the grid, saves the list and updates the empty-list
         * message. "No" still refreshes the grid, because rebinding hides any visible delete
         * buttons.
         */
        public void DeleteButtonsetOnClick(final int position) {
            final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(contextThemeWrapper);
            alt_bld.setTitle(Utility.getString(R.string.channel_title_delete_item));
            alt_bld.setMessage(Utility.getString(R.string.channel_msg_delete_item));
            alt_bld.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_listChannel.remove(position);
                    m_ListAdapter.notifyDataSetChanged();
                    SaveChannelInfo(true);
                }
            });
            alt_bld.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Action for 'NO' Button
                    dialog.dismiss();
                    m_ListAdapter.notifyDataSetChanged();
                }
            });
            AlertDialog alert = alt_bld.create();
            alert.show();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // Uses the ViewHolder pattern: child views are looked up once per inflated row and
            // kept in the row's tag.
            ViewHolder viewHolder = null;

            LayoutInflater inflater = Global.getMainActivity().getLayoutInflater();
            if (v == null) {
                viewHolder = new ViewHolder();
                // Inflated without a parent; a new row keeps whatever delete-button visibility its
                // layout defines.
                v = inflater.inflate(R.layout.channel_gridview_item, null);

                viewHolder.txtViewTitle = (TextView) v.findViewById(R.id.channel_text);
                viewHolder.imgViewFlag = (ImageView) v.findViewById(R.id.channel_image);
                viewHolder.deleteButton = (Button) v.findViewById(R.id.btn_delete);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
                // A reused row always starts with its delete button hidden, so a button shown by a
                // long press disappears after any rebind.
                if (viewHolder != null) {
                    if (viewHolder.deleteButton != null) {
                        viewHolder.deleteButton.setVisibility(View.GONE);
                    }
                }
            }
            viewHolder.txtViewTitle.setText(m_listChannel.get(position).m_strChannelName);

            try {
                // With no icon URL, the row shows the local drawable index. Otherwise Picasso
                // loads the URL and falls back to the index on error; a server-registered channel
                // with an icon URL therefore falls back to icon_ie.
                if (m_listChannel.get(position).m_strIconURL == null || m_listChannel.get(position).m_strIconURL.isEmpty() == true) {
                    viewHolder.imgViewFlag.setImageResource(m_listChannel.get(position).m_nIconIndex);
                } else {
                    Picasso.with(Global.getMainActivity()).load(m_listChannel.get(position).m_strIconURL).error(m_listChannel.get(position).m_nIconIndex).into(viewHolder.imgViewFlag);
                }
            } catch (Exception e) {
                // A failure while setting the image is only printed; the row is still returned
                // with its title set.
                e.printStackTrace();
            }

            if (viewHolder.deleteButton != null) {
                // The listener is set again on every bind so it deletes the position this row
                // shows now, not a position from an earlier bind.
                viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteButtonsetOnClick(position);
                    }
                });
            }

            final ViewHolder viewHolder_final = viewHolder;
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged only schedules the rebind, so the visibility check just
                    // below still sees this row's delete button as it was before the tap.
                    m_ListAdapter.notifyDataSetChanged();
                    if (viewHolder_final.deleteButton.getVisibility() == View.VISIBLE)
                        DeleteButtonsetOnClick(position);
                    else {
                        // A deep-link channel puts its web parameter into the main activity's
                        // intent and reparses the startup parameters. On success, a message to
                        // m_hStartClient starts the client; on failure, a notice shows the parse
                        // error.
                        if (getItem(position).m_bDirectConnect == true) { // 딥링크 파라미터를 이용하여 바로 접속하는 경우
                            String strWebParam = getItem(position).m_strWebParam;
                            Global.getMainActivity().getIntent().setData(Uri.parse(strWebParam)); // deep link param 전달
                            if (Global.g_pStartupParam != null) {
                                Global.getMainActivity().getIntent().setData(Uri.parse(strWebParam));
                                if (Global.g_pStartupParam.Parse(false) == true) {
                                    Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
                                } else { // 잘못된 파라미터로 기동하여 오류 표시
                                    Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), false);
                                }
                            }
                        } else { // 채널 등록을 통한 접속을 시도하는 경우
                            // A registered channel opens the web login dialog only when none is
                            // currently referenced and the stored URL is non-empty.
                            if (Global.g_pVideoOfficeWebLogin == null) {
                                String strChannel = getItem(position).m_strChannelName;
                                String strChannelURL = getItem(position).m_strChannelURL;
                                if (strChannelURL != null && strChannelURL.isEmpty() == false) {
                                    Global.g_pVideoOfficeWebLogin = new VideoOfficeWebLogin(m_ParentView);
                                    Global.g_pVideoOfficeWebLogin.OpenDialog(strChannel, strChannelURL);
                                }
                            }
                        }
                    }
                }
            });

            // A long press vibrates for 35 ms and reveals this row's delete button; the next tap
            // on the row then asks to delete it.
            v.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (Global.g_Vibrator != null) {
                        Global.g_Vibrator.vibrate(35);
                    }
                    ((ViewHolder) v.getTag()).deleteButton.setVisibility(View.VISIBLE);
                    return true;
                }
            });

            return v;
        }
        class ViewHolder {
            public TextView txtViewTitle;
            public ImageView imgViewFlag;
            public Button deleteButton;
        }
    }

    /**
     * Sends a GET request to the entered address and, if the JSON reply reports success, builds a
     * ChannelItem from it and posts it to m_hChannelRegister.
     */
    class ChannelRegisterTask extends AsyncTask<Void, Integer, Integer> {
        String m_strRequestUrl = null;
        public ChannelRegisterTask(String strRequestUrl) {
            m_strRequestUrl = strRequestUrl;
        }
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                String strRequestURL = m_strRequestUrl;
                if (strRequestURL.contains("http://") == false && strRequestURL.contains("https://") == false) {
                    strRequestURL = "http://" + strRequestURL; // http protocol이 없을 경우에 붙여준다.
                }
                URL url = new URL(strRequestURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                //website config
                conn.setConnectTimeout(5000);
                // The connect timeout is 5 s and the read timeout is 10 s; a timeout throws and is
                // caught below, so no channel is added.
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                StringBuilder stringBuilder = new StringBuilder();
                int status = conn.getResponseCode();
                // Only HTTP 200 is read; any other status leaves the body empty, and nothing is
                // added.
                if (status == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(bufferedInputStream, "UTF-8"));
                    try {
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            // Lines are joined without separators, which leaves a one-line JSON
                            // reply unchanged.
                            stringBuilder.append(line);
                        }
                    } finally {
                        bufferedReader.close();
                        conn.disconnect();
                    }
                }
                conn.disconnect();

                String request_result = stringBuilder.toString();
                // An empty body, or one that is not valid JSON, ends the task without adding
                // anything.
                if (request_result != null && request_result.isEmpty() == false) {
                    JSONObject json_result = null;
                    try {
                        json_result = new JSONObject(request_result);
                    }catch(Exception e) {
                        json_result = null;
                    }
                    if (json_result != null) {
                        String results = null;
                        try {
                            // A missing "success" key becomes an empty string, so only a value
                            // equal to "true", ignoring case, goes on.
                            results = json_result.getString("success");
                        }catch(Exception e) {
                            results = "";
                        }
                        if (results.equalsIgnoreCase("true") == true) {
                            // If any of these three keys is missing, a JSONException is thrown and
                            // caught by the outer catch, so nothing is added.
                            String channel_name = json_result.getString("channel_name"); // 제목.
                            String channel_icon = json_result.getString("channel_icon"); // icon_url
                            String channel_web = json_result.getString("channel_web"); // 접속웹 url

                            // The item is handed to the handler instead of being added here,
                            // because doInBackground runs off the thread that owns the list and
                            // views.
                            Message msg = m_hChannelRegister.obtainMessage();
                            msg.what = 0;
                            msg.obj = new ChannelItem(false, channel_name, channel_web, null, channel_icon, R.drawable.icon_ie);
                            m_hChannelRegister.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always 0 and onPostExecute ignores it; success and failure are told
            // apart only by whether a message was posted.
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs after every request, successful or not, and hides the progress indicator shown
            // in the register dialog's onOK.
            if (Global.g_pCircleProgressDialog != null) {
                if (Global.g_pCircleProgressDialog.isShowing() == true) {
                    Global.g_pCircleProgressDialog.Hide();
                }
            }
        }
    }

    /**
     * Created without an explicit Looper, so its callback runs on the thread that constructed this
     * object. Both registration paths reach it with what 0, which is not checked.
     */
    private Handler m_hChannelRegister = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            ChannelItem item = (ChannelItem) msg.obj;
            if (item != null) {
                // An item with a null or empty icon URL always gets the icon_chrome drawable,
                // replacing whatever index the sender supplied.
                if (item.m_strIconURL == null) {
                    item.m_nIconIndex = R.drawable.icon_chrome;
                }
                if (item.m_strIconURL != null && item.m_strIconURL.isEmpty() == true) {
                    item.m_nIconIndex = R.drawable.icon_chrome;
                }
                // As in AddChannelInfo, an item whose name is already listed is not added again.
                for (ChannelItem item_temp : m_listChannel) {
                    if (item_temp.m_strChannelName != null && item_temp.m_strChannelName.equals(item.m_strChannelName)) {
                        return true;
                    }
                }
                // Appends the item, redraws the grid, then saves and refreshes the layout. Both
                // senders are popup controls, so OpenDialog has already created the views that
                // this needs.
                m_listChannel.add(item);
                m_ListAdapter.notifyDataSetChanged();
                SaveChannelInfo(true);
            }
            return true;
        }
    });
}
