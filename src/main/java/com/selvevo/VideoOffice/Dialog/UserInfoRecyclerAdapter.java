/*
 * Fills a RecyclerView with one row per ChannelInfo participant, showing a platform icon, the
 * first letter and full name, and the participant's right styled as Captain, Speaker or general,
 * plus two action buttons. The message button opens the shared chat dialog for that participant
 * and then closes the user info dialog. The menu button opens a bottom sheet whose menu resource
 * depends on the participant's right, user type and Global.g_nProductVersion. Menu picks reach
 * BottomSheetListenerEx, which either sends a request through Global.g_pVOManager at once or asks
 * for confirmation first and sends only on Yes. Binding reads Global and StartupParam flags to
 * decide which buttons show, so a row reflects those flags as they stood at its last bind.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

import thirdparty.bottomsheet.BottomSheet;
import thirdparty.bottomsheet.BottomSheetListener;
import com.github.clans.fab.FloatingActionButton;

/**
 * Adapter over a caller-owned list of participants; it never changes the list itself, it only
 * reads entries by position.
 */
public class UserInfoRecyclerAdapter extends RecyclerView.Adapter<UserInfoRecyclerAdapter.ViewHolder> {

    /**
     * Used only to build the bottom sheet; the confirmation dialogs are built on
     * Global.getMainActivity() instead.
     */
    private Context m_Context;
    /**
     * Kept as the same list object the caller passed in, so the caller's later changes to it
     * become visible once the caller notifies the adapter.
     */
    private ArrayList<ChannelInfo> m_arrayChennelList;

    public UserInfoRecyclerAdapter(Context context, ArrayList<ChannelInfo> arrayChannelList) {
        m_Context = context;
        m_arrayChennelList = arrayChannelList;
    }

    /**
     * Caches the row's child views once per inflated row so that each rebind only sets values and
     * does not search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout m_LayoutInitial;
        TextView m_txtUserInitial;
        ImageView m_imgUserType;
        TextView m_txtUserName;
        TextView m_txtAuthority;
        FloatingActionButton m_btnSendMessage;
        FloatingActionButton m_btnShowMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            m_LayoutInitial = itemView.findViewById(R.id.layout_initial);
            m_txtUserInitial = itemView.findViewById(R.id.txt_initial);
            m_imgUserType = itemView.findViewById(R.id.img_user_type);
            m_txtUserName = itemView.findViewById(R.id.txt_user_name);
            m_txtAuthority = itemView.findViewById(R.id.txt_authority);
            m_btnSendMessage = itemView.findViewById(R.id.btn_send_message);
            m_btnShowMenu = itemView.findViewById(R.id.btn_show_menu);
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry, null entries included; onBindViewHolder skips binding for those.
        return m_arrayChennelList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Entries are read by adapter position at bind time, so the list must not shrink between
        // the count and the bind.
        final ChannelInfo channelInfo = m_arrayChennelList.get(position);
        if( channelInfo == null )
            return;

        //usertype : 0 = windows, 1 = phone, 2 = android, 3 = ios, 4 = sip, 5 = osx
        if( channelInfo.m_nUserType == 0 ) holder.m_imgUserType.setImageResource(R.drawable.ic_os_windows);
        else if( channelInfo.m_nUserType == 2 ) holder.m_imgUserType.setImageResource(R.drawable.ic_os_android);
        else if( channelInfo.m_nUserType == 3 ) holder.m_imgUserType.setImageResource(R.drawable.ic_os_ios);
        else if( channelInfo.m_nUserType == 5 ) holder.m_imgUserType.setImageResource(R.drawable.ic_os_osx);
        else if( channelInfo.m_nUserType == 1 || channelInfo.m_nUserType == 4 ) holder.m_imgUserType.setImageResource(R.drawable.ic_os_phone);

        // The initial is the first character of the name, e.g. "Tester" gives "T"; a null or empty
        // name leaves both text views as they are.
        if( channelInfo.m_strName != null && !channelInfo.m_strName.isEmpty() ) {
            holder.m_txtUserInitial.setText( channelInfo.m_strName.substring(0, 1) );
            holder.m_txtUserName.setText( channelInfo.m_strName );
        }

        // A new listener is set on every bind so it captures this row's channelInfo; a recycled
        // holder therefore never opens chat for the participant it showed before.
        holder.m_btnSendMessage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Before the network layer reports itself initialized, the local send-message
                // right is set to true first so the chat dialog can be used.
                if( !Global.g_bVOInitialized ) {
                    Global.g_MyAuthority.bSendMessage = true;
                }
                // The chat dialog is shared; if it is already open it keeps its current target and
                // this participant is not opened, but the user info dialog still closes below.
                if( !Global.g_pChatDialog.IsOpen() )
                    Global.g_pChatDialog.OpenDialog(channelInfo, true);

                // Closing the user info dialog hands focus to the chat dialog; the null check
                // covers the case where no user info dialog is held in Global.
                if( Global.g_pUserInfoDialog != null ) Global.g_pUserInfoDialog.CloseDialog();
            }
        });

        holder.m_btnShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Picks one of six menus from two tests. A "General" Android participant with
                // product version 6 gets user_menu_give_authority_new; a "General" phone (1) or
                // SIP (4) participant gets the phone variant whatever the version; any other right
                // selects the matching release menu.
                final int menuId;
                // Any right other than "General", such as Captain or Speaker, falls through to the
                // release menus in the else branch.
                if (channelInfo.GetRight().equalsIgnoreCase("General")) {
                    if( channelInfo.m_nUserType == 1 || channelInfo.m_nUserType == 4 )
                        menuId = R.menu.user_menu_give_authority_phone;
                    else if( Global.g_nProductVersion >= 6 )
                        menuId = R.menu.user_menu_give_authority_new;
                    else
                        menuId = R.menu.user_menu_give_authority;
                } else {
                    if( channelInfo.m_nUserType == 1 || channelInfo.m_nUserType == 4 )
                        menuId = R.menu.user_menu_release_authority_phone;
                    else if( Global.g_nProductVersion >= 6 )
                        menuId = R.menu.user_menu_release_authority_new;
                    else
                        menuId = R.menu.user_menu_release_authority;
                }
                // The listener is given the channelInfo captured for this row, so the menu item
                // acts on the participant whose button was tapped.
                new BottomSheet.Builder(m_Context)
                        .setTitle(channelInfo.m_strName)
                        .setSheet(menuId)
                        .setListener( new BottomSheetListenerEx(channelInfo) )
                        .show();
            }
        });

        // The comparison ignores case, so "speaker" is styled as Speaker; any value that is
        // neither Captain nor Speaker gets the general styling and label.
        String strRight = channelInfo.GetRight();
        if (strRight.equalsIgnoreCase("Captain")) {
            holder.m_LayoutInitial.setBackgroundColor(Color.parseColor("#B1E0B1"));
            holder.m_txtAuthority.setText( Utility.getString(R.string.auth_captain) );
            holder.m_txtAuthority.setTextColor(Color.parseColor("#4CAF50"));
        } else if (strRight.equalsIgnoreCase("Speaker")) {
            holder.m_LayoutInitial.setBackgroundColor(Color.parseColor("#B0E4DF"));
            holder.m_txtAuthority.setText( Utility.getString(R.string.auth_speaker) );
            holder.m_txtAuthority.setTextColor(Color.parseColor("#2196F3"));
        } else {
            holder.m_LayoutInitial.setBackgroundColor(Color.parseColor("#B0D3C7"));
            holder.m_txtAuthority.setText( Utility.getString(R.string.auth_general) );
            holder.m_txtAuthority.setTextColor(Color.parseColor("#607D8B"));
        }

        // In observer mode, or on the row whose text socket handle equals the local one (the
        // user's own entry), both buttons are hidden because none of their actions apply.
        if( StartupParam.m_bObserverMode || channelInfo.m_nTextSockH == Global.g_nMySocketH ) {
            holder.m_btnSendMessage.setVisibility(View.GONE);
            holder.m_btnShowMenu.setVisibility(View.GONE);
        } else {
            // Messaging must be enabled, and phone (1) and SIP (4) participants never get the
            // message button, matching the phone menus that offer hang-up instead.
            if ( StartupParam.m_bUseMessage && channelInfo.m_nUserType != 1 && channelInfo.m_nUserType != 4 ) {
                holder.m_btnSendMessage.setVisibility(View.VISIBLE);
            } else {
                holder.m_btnSendMessage.setVisibility(View.GONE);
            }

            // Only the captain sees the menu button; the give and release authority items still
            // recheck g_bIsCaptain when tapped.
            if (Global.g_bIsCaptain) {
                holder.m_btnShowMenu.setVisibility(View.VISIBLE);
            } else {
                holder.m_btnShowMenu.setVisibility(View.GONE);
            }
        }

        // Runs after the branches above and overrides them: with messaging off the button becomes
        // INVISIBLE, which keeps its space, so even an observer row whose button was GONE ends up
        // INVISIBLE.
        if( !StartupParam.m_bUseMessage ) {
            holder.m_btnSendMessage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflating with a null parent means the row root's layout parameters from XML are not
     * applied; the lint annotation silences the warning about that call.
     */
    @SuppressLint("InflateParams")
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_row_user_info, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Handles sheet events for the one participant captured when the menu button was tapped.
     */
    class BottomSheetListenerEx implements BottomSheetListener {

        ChannelInfo m_ChannelInfo = null;

        BottomSheetListenerEx( ChannelInfo channelInfo) {
            m_ChannelInfo = channelInfo;
        }

        @Override
        public void onSheetShown(BottomSheet bottomSheet) {
            // Volume keys are consumed on both down and up so the default volume handling does not
            // also run, and only ACTION_DOWN is forwarded to the audio device manager, once per
            // press.
            bottomSheet.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                        if ((Global.g_pAudioDeviceManager != null) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Sets which audio stream hardware volume changes apply to while the sheet has focus,
            // the same stream the confirmation dialogs use.
            bottomSheet.setVolumeControlStream( Global.g_nOutputStreamType );
        }

        @Override
        public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem) {
            // The participant's text socket handle, in decimal, is the target id for every request
            // below, e.g. handle 1234 is sent as "1234".
            String strSockH = Integer.toString( m_ChannelInfo.m_nTextSockH );

            // Reused by the confirmation cases; the give and release authority cases leave it
            // null.
            AlertDialog alert = null;

            switch (menuItem.getItemId()) {

                // Hands the captain role to this participant after the user confirms with Yes; No
                // only dismisses.
                case R.id.action_give_captain: {
                    // Built on the main activity rather than m_Context, with the app's material
                    // dialog style.
                    AlertDialog.Builder builder = new AlertDialog.Builder( Global.getMainActivity(), R.style.DefaultMaterialAlertDialog );
                    builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
                    builder.setMessage( String.format(Utility.getString(R.string.msg_confirmation_for_captain_change), m_ChannelInfo.m_strName) );
                    builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // With no network manager the Yes tap dismisses the dialog and sends
                            // nothing.
                            if( Global.g_pVOManager != null ) Global.g_pVOManager.Send_CAA( strSockH, m_ChannelInfo.m_strName );
                        }
                    });
                    builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert = builder.create();
                    // A final copy lets the key listener dismiss this specific dialog.
                    final AlertDialog _alert = alert;
                    _alert.setOnKeyListener( new AlertDialog.OnKeyListener()
                    {
                        @Override
                        public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event )
                        {
                            if( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                                if( (Global.g_pAudioDeviceManager != null) && (event.getAction() == KeyEvent.ACTION_DOWN) )
                                    Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                                return true;
                            }
                            // Back on key down dismisses the dialog; returning false still lets
                            // the key be handled further.
                            if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                            {
                                _alert.dismiss();
                            }
                            return false;
                        }
                    });

                    // AlertDialog buttons exist only once the dialog is shown, so their bold 16sp
                    // styling is applied in the show listener rather than after create().
                    DialogInterface.OnShowListener pDialogOnShowListener = new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            AlertDialog dlg = (AlertDialog) dialog;
                            Button button1 = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                            button1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button1.setTextSize(16);
                            Button button2 = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                            button2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button2.setTextSize(16);
                        }
                    };

                    alert.setOnShowListener(pDialogOnShowListener);
                    // Keeps hardware volume on the app's output stream while this dialog has
                    // focus.
                    alert.setVolumeControlStream( Global.g_nOutputStreamType );
                    alert.show();
                }
                    break;

                // Hang-up after confirmation chooses the request by user type: phone (1) sends
                // Send_CREQHANG, SIP (4) sends Send_CSIP_DISCONNECT, and any other type sends
                // nothing.
                case R.id.action_hangup: {
                    AlertDialog.Builder builder = new AlertDialog.Builder( Global.getMainActivity(), R.style.DefaultMaterialAlertDialog );
                    builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
                    builder.setMessage( String.format(Utility.getString(R.string.MLMSG_674), m_ChannelInfo.m_strName) );
                    builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (Global.g_pVOManager != null) {
                                if (m_ChannelInfo.m_nUserType == 1) Global.g_pVOManager.Send_CREQHANG(strSockH);
                                else if (m_ChannelInfo.m_nUserType == 4) Global.g_pVOManager.Send_CSIP_DISCONNECT( strSockH );
                            }
                        }
                    });
                    builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert = builder.create();
                    final AlertDialog _alert = alert;
                    _alert.setOnKeyListener( new AlertDialog.OnKeyListener()
                    {
                        @Override
                        public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event )
                        {
                            if( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                                if( (Global.g_pAudioDeviceManager != null) && (event.getAction() == KeyEvent.ACTION_DOWN) )
                                    Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                                return true;
                            }
                            if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                            {
                                _alert.dismiss();
                            }
                            return false;
                        }
                    });

                    DialogInterface.OnShowListener pDialogOnShowListener = new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            AlertDialog dlg = (AlertDialog) dialog;
                            Button button1 = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                            button1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button1.setTextSize(16);
                            Button button2 = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                            button2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button2.setTextSize(16);
                        }
                    };

                    alert.setOnShowListener(pDialogOnShowListener);
                    alert.setVolumeControlStream( Global.g_nOutputStreamType );
                    alert.show();
                }
                    break;

                // Sent at once with no confirmation; captaincy is checked at tap time, and a
                // non-captain gets a long toast instead.
                case R.id.action_give_authority:
                    if( Global.g_bIsCaptain ) {
                        if( Global.g_pVOManager != null ) Global.g_pVOManager.Send_CSCO(strSockH, m_ChannelInfo.m_strName);
                    } else {
                        Global.getMainActivity().toastMsg( Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false );
                    }
                    break;

                // Same rule as giving authority: immediate send for the captain, a toast
                // otherwise.
                case R.id.action_release_authority:
                    if( Global.g_bIsCaptain ) {
                        if( Global.g_pVOManager != null ) Global.g_pVOManager.Send_CSCS(strSockH, m_ChannelInfo.m_strName);
                    } else {
                        Global.getMainActivity().toastMsg( Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false );
                    }
                    break;

                // Sets this participant as reporter after confirmation; the message joins the
                // prompt text and the name as "prompt [ name ]".
                case R.id.action_set_reporter: {
                    AlertDialog.Builder builder = new AlertDialog.Builder( Global.getMainActivity(), R.style.DefaultMaterialAlertDialog );
                    builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
                    builder.setMessage( String.format("%s [ %s ]", Utility.getString(R.string.MLMSG_300), m_ChannelInfo.m_strName) );
                    builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if( Global.g_pVOManager != null ) Global.g_pVOManager.Send_CSR(strSockH, m_ChannelInfo.m_strName);
                        }
                    });
                    builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert = builder.create();
                    final AlertDialog _alert = alert;
                    _alert.setOnKeyListener( new AlertDialog.OnKeyListener()
                    {
                        @Override
                        public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event )
                        {
                            if( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                                if( (Global.g_pAudioDeviceManager != null) && (event.getAction() == KeyEvent.ACTION_DOWN) )
                                    Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                                return true;
                            }
                            if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                            {
                                _alert.dismiss();
                            }
                            return false;
                        }
                    });

                    DialogInterface.OnShowListener pDialogOnShowListener = new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            AlertDialog dlg = (AlertDialog) dialog;
                            Button button1 = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                            button1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button1.setTextSize(16);
                            Button button2 = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                            button2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button2.setTextSize(16);
                        }
                    };

                    alert.setOnShowListener(pDialogOnShowListener);
                    alert.setVolumeControlStream( Global.g_nOutputStreamType );
                    alert.show();
                }
                    break;

                // Force-closes this participant's session after confirmation by sending Send_CBA
                // with the socket handle and name.
                case R.id.action_force_close: {
                    AlertDialog.Builder builder = new AlertDialog.Builder( Global.getMainActivity(), R.style.DefaultMaterialAlertDialog );
                    builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
                    builder.setMessage( String.format(Utility.getString(R.string.msg_confirmation_for_force_terminate), m_ChannelInfo.m_strName) );
                    builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if( Global.g_pVOManager != null ) Global.g_pVOManager.Send_CBA( strSockH, m_ChannelInfo.m_strName );
                        }
                    });
                    builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert = builder.create();
                    final AlertDialog _alert = alert;
                    _alert.setOnKeyListener( new AlertDialog.OnKeyListener()
                    {
                        @Override
                        public boolean onKey( DialogInterface arg0, int keyCode, KeyEvent event )
                        {
                            if( (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                                if( (Global.g_pAudioDeviceManager != null) && (event.getAction() == KeyEvent.ACTION_DOWN) )
                                    Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                                return true;
                            }
                            if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
                            {
                                _alert.dismiss();
                            }
                            return false;
                        }
                    });

                    DialogInterface.OnShowListener pDialogOnShowListener = new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            AlertDialog dlg = (AlertDialog) dialog;
                            Button button1 = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                            button1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button1.setTextSize(16);
                            Button button2 = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                            button2.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            button2.setTextSize(16);
                        }
                    };

                    alert.setOnShowListener(pDialogOnShowListener);
                    alert.setVolumeControlStream( Global.g_nOutputStreamType );
                    alert.show();
                }
                    break;
            }
        }

        /**
         * Dismissal needs no cleanup because the sheet's listeners hold no state beyond the
         * captured participant.
         */
        @Override
        public void onSheetDismissed(BottomSheet bottomSheet, int dismissType) {
        }
    }
}
