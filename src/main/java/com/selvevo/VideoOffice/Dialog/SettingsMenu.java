/*
 * Builds, places and shows a slide-out settings menu next to the button that opened it, and
 * dispatches taps on its rows. OpenDialog builds a fresh list of MenuListItem rows from
 * StartupParam flags, the user's authority and the desktop-sharing state. It binds that list to
 * the activity's ListView through SettingsMenuListAdapter, sizes and positions the menu layout,
 * and makes it visible. A tap reaches MenuClickListener, which switches on the row's action id to
 * open another global dialog or start an action. It then calls CloseDialog, which hides the layout
 * and tells the main activity. A non-null m_DialogLayout marks the menu as shown, and OpenDialog
 * does nothing while it is set.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class SettingsMenu {

    /**
     * One menu row: display title, icon resource id, action id read by the click listener, and a
     * layout type read directly by the adapter.
     */
    class MenuListItem {

        private String title;
        private int icon;
        private int id;
        /**
         * Picks the row layout in getView: 0 is an icon-and-title row, 1 is the version footer
         * row. OpenDialog only ever adds type 0.
         */
        private int type;

        /*
        Description: 메뉴 리스트 Item 생성자
        Return:
        */
        public MenuListItem(String title, int icon, int id, int type) {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.type = type;
        }

        /*
        Description: 메뉴 리스트 Item 생성자
        Return:
        */
        public MenuListItem(String title, int icon, boolean section, String sectionTitle, int id, int type) {
            this.title = title;
            this.icon = icon;
            this.id = id;
            this.type = type;
        }

        /*
        Description: Icon 리소스 반환
        Return: int ( 아이디 )
        */
        public int getIcon() {
            return icon;
        }

        /*
        Description: 아이템 ID 반환
        Return: int ( 아이템 ID )
        */
        public int getId() {
            return id;
        }

        /*
        Description: Title 텍스트 반환
        Return: String ( Title 텍스트 )
        */
        public String getTitle() {
            return title;
        }

        /*
        Description: Icon 리소스 설정
        Return:
        */
        public void setIcon(int icon) {
            this.icon = icon;
        }

        /*
        Description: Title 텍스트 설정
        Return:
        */
        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Adapts the caller's item list to a ListView; the adapter keeps the list reference it is
     * given, and positions index straight into it.
     */
    class SettingsMenuListAdapter extends BaseAdapter {

        private Context m_Context = null;
        private ArrayList<MenuListItem> m_MenuListItems = null;

        public SettingsMenuListAdapter(Context context, ArrayList<MenuListItem> items) {
            super();
            m_Context = context;
            m_MenuListItems = items;
        }

        @Override
        public int getCount() {
            return m_MenuListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return m_MenuListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the row's action id rather than its position, so the click listener finds
            // the right action whichever optional rows were added before it.
            return m_MenuListItems.get(position).getId();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View vwConvert, ViewGroup vgParent) {
            int type = m_MenuListItems.get(position).type;

            // A recycled view is reused without re-inflating; the adapter reports the default
            // single view type, so rows of both types share the same recycle pool.
            if (vwConvert == null) {
                LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (type == 0)
                    vwConvert = inflater.inflate(R.layout.list_item_settings_menu, null);
                else if (type == 1)
                    vwConvert = inflater.inflate(R.layout.list_item_settings_menu_footer, null);
            }

            if (type == 0) {
                ImageView imgIcon = (ImageView) vwConvert.findViewById(R.id.icon);
                // The null checks let a row layout that lacks an icon or title view still be bound
                // without failing.
                if (imgIcon != null)
                    imgIcon.setImageResource(m_MenuListItems.get(position).getIcon());
                TextView txtItem = (TextView) vwConvert.findViewById(R.id.title);
                if (txtItem != null)
                    txtItem.setText(m_MenuListItems.get(position).getTitle());
            } else if (type == 1) {
                TextView txtVersion = (TextView) vwConvert.findViewById(R.id.version_title);
                if (txtVersion != null)
                    txtVersion.setText(m_MenuListItems.get(position).getTitle());
            }
            return vwConvert;
        }
    }

    private ListView m_viewMenuList = null;
    /**
     * Icon table read from resources by fixed index while rows are built; it is recycled as soon
     * as the list is complete.
     */
    private TypedArray m_arrMenuIcons = null;
    /**
     * Rebuilt on every open, so titles, icons and optional rows reflect the state at the moment
     * the menu is opened.
     */
    private ArrayList<MenuListItem> m_arrMenuItems = null;
    private SettingsMenuListAdapter m_menuListAdapter = null;

    /**
     * Set only while the menu is shown; it doubles as the guard that stops a second OpenDialog
     * from rebuilding an open menu.
     */
    private RelativeLayout m_DialogLayout = null;
    private View m_ParentView = null;
    private TextView m_VersionText = null;
    private boolean m_bIsOpen = false;
    private boolean m_bIsTablet = false;

    /**
     * The parent view supplies the context for the adapter; the tablet check is done once here and
     * only chooses the horizontal gap beside the button.
     */
    public SettingsMenu(View parentView) {
        m_ParentView = parentView;
        m_bIsTablet = Utility.isTabletDevice();
    }

    /*
    Description: 설정 메뉴 다이얼로그 닫기
    Return:
    */
    public void CloseDialog() {
        // Dropping the layout reference lets the next OpenDialog run again; the main activity is
        // notified even when the menu was already closed.
        if (m_DialogLayout != null) {
            m_DialogLayout.setVisibility(View.GONE);
            m_DialogLayout = null;
            m_bIsOpen = false;
        }
        Global.g_pVOMain.onSettingsMenuClosed();
    }

    /*
    Description: 설정 메뉴 다이얼로그 열림 확인
    Return: boolean ( 다이얼로그 열림 상태 )
    */
    public boolean IsOpen() {
        return m_bIsOpen;
    }

    /*
    Description: 설정 메뉴 다이얼로그 열기
    Return:
    */
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog(View view) {
        // Already open, so the call is ignored rather than stacking a second build.
        if (m_DialogLayout != null)
            return;

        // Rows are appended in display order; each gives an icon index into the typed array, an
        // action id and type 0, and getResourceId yields -1 for a missing icon entry. Example:
        // with lobby, invite, calls, desktop and file sharing all off and observer mode off, the
        // rows are user info, authority request, conference info, right setting, option and quit,
        // which makes six.
        if ((m_arrMenuIcons = Global.g_pVOMain.getResources().obtainTypedArray(R.array.menu_list_icons)) != null) {
            m_arrMenuItems = new ArrayList<MenuListItem>();
            if (StartupParam.m_bUseLobbyMode)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.MLMSG_311), m_arrMenuIcons.getResourceId(11, -1), 8, 0));
            m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_user_info), m_arrMenuIcons.getResourceId(0, -1), 0, 0));
            if (StartupParam.m_bInviteVisible)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_user_invite), m_arrMenuIcons.getResourceId(13, -1), 11, 0));
            // Observer mode removes both the authority request row and the option row further
            // down.
            if (!StartupParam.m_bObserverMode)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_authority_request), m_arrMenuIcons.getResourceId(1, -1), 3, 0));
            m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_conf_info), m_arrMenuIcons.getResourceId(4, -1), 2, 0));
            m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_right_setting), m_arrMenuIcons.getResourceId(6, -1), 4, 0));
            if (StartupParam.m_bUseIPPBXCall && Global.g_MyAuthority.bCallTelephone)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_phone_call), m_arrMenuIcons.getResourceId(7, -1), 5, 0));
            if (StartupParam.m_bUseSIPCall && Global.g_MyAuthority.bCallPolycom)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_sip_call), m_arrMenuIcons.getResourceId(8, -1), 6, 0));
            // Both branches use action id 7, so the click handler toggles sharing; only the label
            // and icon show whether sharing is running when the menu opens.
            if (StartupParam.m_bUseMyDesktopSharing && Global.g_pMyDesktopSharing != null) {
                if (Global.g_pMyDesktopSharing.IsRunning())
                    m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.MLMSG_281), m_arrMenuIcons.getResourceId(10, -1), 7, 0));
                else
                    m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.MLMSG_280), m_arrMenuIcons.getResourceId(9, -1), 7, 0));
            }
            if (StartupParam.m_bSupportFileSharing && StartupParam.m_bUseFileSharing)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_file_share), m_arrMenuIcons.getResourceId(12, -1), 9, 0));
            if (!StartupParam.m_bObserverMode)
                m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_option), m_arrMenuIcons.getResourceId(3, -1), 1, 0));
            m_arrMenuItems.add(new MenuListItem(Utility.getString(R.string.menu_conf_quit), m_arrMenuIcons.getResourceId(5, -1), 10, 0));
            // Recycled after the last getResourceId call; the typed array must not be read after
            // this point.
            m_arrMenuIcons.recycle();
        }

        // The version label is written directly to the view in the activity, not through the
        // adapter's footer row type.
        if (Global.g_strAPKVersion != null) {
            String version = String.format("VideoSchool Android %s", Global.g_strAPKVersion);
            m_VersionText = (TextView) Global.g_pVOMain.findViewById(R.id.version_title);
            m_VersionText.setText(version);
        }

        m_viewMenuList = (ListView) Global.g_pVOMain.findViewById(R.id.list_slidermenu);
        m_viewMenuList.setOnItemClickListener(new MenuClickListener());

        // A new adapter over the freshly built list is set on each open, replacing the previous
        // one.
        m_menuListAdapter = new SettingsMenuListAdapter(m_ParentView.getContext(), m_arrMenuItems);
        m_viewMenuList.setAdapter(m_menuListAdapter);
        m_viewMenuList.setFooterDividersEnabled(false);

        m_DialogLayout = (RelativeLayout) Global.g_pVOMain.findViewById(R.id.layout_menu);
        m_DialogLayout.setBackgroundResource(R.drawable.settings_menu_border_shadow);

        // Height is estimated rather than measured: (row height + 4dp) times the row count, plus
        // the footer height. Example: 48px rows and 4dp = 8px at density 2 give 56px per row; six
        // rows give 336px, and a 40px footer makes 376px with half 188px.
        int menuItemHeight = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_height);
        int menuVersionHeight = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_version_layout_height);
        menuItemHeight += Utility.dipToPixels(4.0f);
        int menuHeight = menuItemHeight * m_arrMenuItems.size() + menuVersionHeight;
        int menuHalfHeight = (int) (menuHeight / 2.0f);

        // 메뉴 버튼의 영역을 구함
        int[] location = new int[2];
        // Window coordinates of the anchor button, so the margins below are relative to the
        // window.
        view.getLocationInWindow(location);
        Rect buttonRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

        // 설정 메뉴 레이아웃 위치를 결정
        ViewGroup.MarginLayoutParams menuLayoutParams = (ViewGroup.MarginLayoutParams) m_DialogLayout.getLayoutParams();
        // The menu starts just to the right of the button, 10dp away on tablets and 8dp otherwise.
        menuLayoutParams.leftMargin = buttonRect.right + Utility.dipToPixels(m_bIsTablet ? 10.0f : 8.0f);
        int windowHeight = Global.g_pVOMain.getActivityHeight();
        // The button top cancels out: top − half − (top − windowHeight/2) = windowHeight/2 − half,
        // which centres the menu vertically. Example: window 1000px, menu 376px gives a topMargin
        // of 500 − 188 = 312. A menu at least as tall as the window is pinned to the top.
        if (windowHeight > menuHeight) {
            int menuSpace = buttonRect.top - windowHeight / 2;
            menuLayoutParams.topMargin = buttonRect.top - menuHalfHeight - menuSpace; // 메뉴가 화면 세로 중앙에 오도록 위치 결정
        } else {
            menuLayoutParams.topMargin = 0;
        }

        // 다중 언어 메뉴 길이 설정
        if (Global.g_strDispLanguage != null && !Global.g_strDispLanguage.isEmpty()) {
            if (Global.g_strDispLanguage.equalsIgnoreCase("ko")) {
                menuLayoutParams.width = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_ko);
            } else if (Global.g_strDispLanguage.equalsIgnoreCase("ja")) {
                menuLayoutParams.width = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_jp);
            } else if (Global.g_strDispLanguage.equalsIgnoreCase("th")) {
                menuLayoutParams.width = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_th);
            } else if (Global.g_strDispLanguage.equalsIgnoreCase("tr")) {
                menuLayoutParams.width = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_tr);
            } else if (Global.g_strDispLanguage.equalsIgnoreCase("vi")) {
                menuLayoutParams.width = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_vi);
            } else if (Global.g_strDispLanguage.equalsIgnoreCase("zh") || Global.g_strDispLanguage.equalsIgnoreCase("zhTW")) {
                menuLayoutParams.width = (int) Global.g_pVOMain.getResources().getDimension(R.dimen.menu_settings_layout_width_zh);
            }
        }

        // Margins and width take effect here, and only then is the menu shown and marked open.
        m_DialogLayout.setLayoutParams(menuLayoutParams);
        m_DialogLayout.setVisibility(View.VISIBLE);
        m_bIsOpen = true;
    }

    /**
     * Maps a tapped row's action id, obtained from the adapter, to the action it triggers.
     */
    private class MenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cases 4 and 11 check captain status at tap time and show a no-authority toast
            // otherwise. Cases 5 and 6 re-check the same flags that decided whether those rows
            // were added when the menu was built.
            switch ((int) parent.getAdapter().getItemId(position)) {
                case 0:
                    if (Global.g_pUserInfoDialog != null)
                        Global.g_pUserInfoDialog.OpenDialog();
                    break;
                case 1:
                    if (Global.g_pSettingsDialog != null)
                        Global.g_pSettingsDialog.OpenDialog();
                    break;
                case 2:
                    if (Global.g_pConfInfoDialog != null)
                        Global.g_pConfInfoDialog.OpenDialog();
                    break;
                case 3:
                    if (Global.g_pVOManager != null)
                        Global.g_pVOManager.Send_CRR();
                    break;
                case 4:
                    if (Global.g_bIsCaptain) {
                        if (Global.g_pAuthoritySettingDialog != null)
                            Global.g_pAuthoritySettingDialog.OpenDialog();
                    } else {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;
                case 5:
                    if (StartupParam.m_bUseIPPBXCall && Global.g_MyAuthority.bCallTelephone) {
                        if (Global.g_pPhoneCallDialog != null)
                            Global.g_pPhoneCallDialog.OpenDialog();
                    } else {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;
                case 6:
                    if (StartupParam.m_bUseSIPCall && Global.g_MyAuthority.bCallPolycom) {
                        if (Global.g_pSipCallDialog != null)
                            Global.g_pSipCallDialog.OpenDialog();
                    } else {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;
                case 7:
                    // Starting a share uses the room number parsed to an int; the row's label was
                    // chosen from this same running state when the menu opened.
                    if (Global.g_pMyDesktopSharing != null) {
                        if (Global.g_pMyDesktopSharing.IsRunning())
                            Global.g_pMyDesktopSharing.StopDesktopShare();
                        else
                            Global.g_pMyDesktopSharing.PrepareDesktopShare(Utility.parseInt(Global.g_RoomNO), false);
                    }
                    break;
                // Acts only when the lobby exists and is not already open: any open chat dialog is
                // closed, a progress spinner is shown, and the lobby is opened through its
                // delayed-open call with argument 1.
                case 8:
                    // 로비가 열려있지 않은 경우
                    if (Global.g_pVideoOfficeLobby != null && !Global.g_pVideoOfficeLobby.IsOpen()) {
                        // 대화 다이얼로그가 열려있는 경우
                        if (Global.g_pChatDialog != null && Global.g_pChatDialog.IsOpen())
                            Global.g_pChatDialog.CloseDialog();

                        // 진행 대화 상자
                        if (Global.g_pCircleProgressDialog != null)
                            Global.g_pCircleProgressDialog.Show();
                        // 로비 열기 이벤트 발생
                        Global.g_pVideoOfficeLobby.OpenDialogDelay(1);
                    }
                    break;
                case 9:
                    if (Global.g_pFileShareDialog != null)
                        Global.g_pFileShareDialog.OpenDialog();
                    break;
                case 10:
                    // The quit row only asks the main activity to show its quit dialog; nothing is
                    // ended from here.
                    if (Global.g_pVOMain != null)
                        Global.g_pVOMain.ShowQuitDialog();
                    break;
                case 11:
                    if (Global.g_bIsCaptain) {
                        if (Global.g_pUserInviteDialog != null)
                            Global.g_pUserInviteDialog.OpenDialog();
                    } else {
                        Global.g_pVOMain.toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                    break;
            }
            // Runs after every tap, including ids no case handles, so the menu always hides and
            // the main activity is always notified.
            CloseDialog();
        }
    }
}
