/*
 * Shows a popup list of the whiteboard document and the other documents with their pages, placed
 * just below a parent view, and turns taps into requests sent through the global whiteboard socket
 * thread. OpenDialog builds the rows from the socket thread's document table, sorts them, scrolls
 * near the current page and shows an untitled, undimmed dialog. CloseDialog dismisses the dialog,
 * drops the list and adapter, and restarts the toolbar auto-hide timer. Row clicks, the new and
 * insert buttons, and delete confirmations all call CloseDialog(true) before acting, so the menu
 * does not stay open across an action. The list is rebuilt on every open, so it reflects the table
 * as it was at open time.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.LongSparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Dialog.DialogBase;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;
import java.util.Collections;

// 메뉴창
public class WhiteboardMenu extends DialogBase {
    /**
     * Rows shown in the list. Created in OpenDialog, then cleared and set to null in CloseDialog,
     * so row positions from the adapter or list view are valid only while the menu is open.
     */
    private ArrayList<WBPageItem> m_WBPageArrayList = null;
    private WBPageListAdapter m_WBPageArrayAdapter = null;

    private ListView m_SlideListView = null;
    private View m_ParentView = null;

    private Button m_NewButton = null;
    private Button m_InsertButton = null;

    /**
     * Set only after the dialog is shown, and reset only when CloseDialog finds a dialog to
     * dismiss.
     */
    private boolean m_bIsOpen = false;

    /**
     * The given view supplies the context used to inflate and build the dialog, and is the anchor
     * whose window position places the popup.
     */
    public WhiteboardMenu(View view) { // 메뉴창 초기화
        m_ParentView = view;
    }

    // 다이얼로그 닫기 함수
    public void CloseDialog(boolean bHideToolbar) {
        // Dismissing and nulling the dialog lets a later OpenDialog build a fresh one, since
        // OpenDialog does nothing while m_PopupDialog is set.
        if( m_PopupDialog != null ) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;

            m_bIsOpen = false;
        }

        // The list and adapter are dropped even when no dialog was open, so a repeated call only
        // repeats this cleanup and the timer restart.
        if( m_WBPageArrayList != null ) {
            m_WBPageArrayList.clear();
            m_WBPageArrayList = null;
        }
        m_WBPageArrayAdapter = null;

        // Removing pending message 0 before posting a new one leaves a single hide request, which
        // fires 2000 ms after the latest close. With the toolbar always shown, or bHideToolbar
        // false, the timer is left alone.
        if( Global.g_bShowToolbarAlways == false && bHideToolbar == true ) {
            Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages( 0 );
            Global.g_pWhiteboardMain.m_hHideToolbar.sendEmptyMessageDelayed( 0, 2000 );
        }
    }

    public boolean IsOpen() { return m_bIsOpen; }

    
    /**
     * Expects nPosition to index the current row list, so it must be called while the menu is
     * open. Row type 0 (document) asks to delete the whole document by its ID, and type 1 (page)
     * asks to delete one page by document and page ID. Any other type builds no dialog, and
     * nothing happens.
     */
    public void OnDeleteButtonCliecked(int nPosition) { // 삭제버튼 클릭시 
        AlertDialog.Builder menu = null;
        // The item is taken before CloseDialog clears the list. The listeners below hold this
        // reference, so they still see its IDs after the list is gone.
        WBPageItem wbPageItem = m_WBPageArrayList.get(nPosition);

        if (wbPageItem.m_nType == 0) {
            Context context = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);

            menu = new AlertDialog.Builder(context);
            menu.setTitle( Utility.getString( R.string.whiteboard_delete_document ) );
            menu.setMessage( String.format( Utility.getString(R.string.msg_whiteboard_delete_document), wbPageItem.m_strDocName ) );
            menu.setPositiveButton(Utility.getString( R.string.select_yes ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface Dialog, int which) {
                            Dialog.dismiss();
                            // 삭제 명령
                            if( Global.g_pSocketWBThread != null ) {
                                // Nothing is sent when no socket thread exists; the confirmation
                                // simply closes.
                                Global.g_pSocketWBThread.Send_MDDDI(Long.toString(wbPageItem.m_nDocID) );
                            }
                        }
                    });
            menu.setNegativeButton(Utility.getString( R.string.select_no ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface Dialog, int which) {
                            Dialog.dismiss();
                        }
                    });
        }
        else if (wbPageItem.m_nType == 1) {
            final Context context = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);

            menu = new AlertDialog.Builder(context);
            menu.setTitle( Utility.getString( R.string.whiteboard_delete_slide ) );
            menu.setMessage( String.format( Utility.getString(R.string.msg_whiteboard_delete_slide), wbPageItem.m_strPageName ) );
            menu.setPositiveButton(Utility.getString( R.string.select_yes ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface Dialog, int which) {
                            Dialog.dismiss();
                            // 삭제 명령
                            if( Global.g_pSocketWBThread != null ) {
                                Global.g_pSocketWBThread.Send_MDDPI(Long.toString(wbPageItem.m_nDocID), Long.toString(wbPageItem.m_nPageID));
                            }
                        }
                    });
            menu.setNegativeButton(Utility.getString( R.string.select_no ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface Dialog, int which) {
                            Dialog.dismiss();
                        }
                    });
        }

        // The menu is closed first so the confirmation replaces it on screen, and the toolbar hide
        // timer is restarted.
        if (menu != null) {
            CloseDialog(true);

            final Dialog dialog = menu.create();
            // The alert's buttons exist only once it is shown, so their bold 16-size text is
            // applied in the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface _dialog) {
                    AlertDialog dlg = (AlertDialog)_dialog;

                    Button bPositive = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                    bPositive.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    bPositive.setTextSize( 16.0f );

                    Button bNegative = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                    bNegative.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    bNegative.setTextSize( 16.0f );
                }
            });
            dialog.show();
        }
    }

    // 메뉴창 열기 함수
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog() {
        // Opening while already open does nothing, so the current list and scroll position stay as
        // they are.
        if( m_PopupDialog == null ) {
            // Shows the toolbar and cancels its pending hide so it stays visible while the menu is
            // up; CloseDialog restarts the timer.
            if( Global.g_bShowToolbarAlways == false && Global.g_pWhiteboardMain != null ) {
                Global.g_pWhiteboardMain.ShowToolbarImmediately();
                Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
            }

            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.menu_whiteboard, null, false);

            m_WBPageArrayList = new ArrayList<>();
            m_WBPageArrayAdapter = new WBPageListAdapter(this, m_WBPageArrayList);

            // One-based position of the current page row, or -1 when it is not found; used below
            // to scroll the list.
            int nPosition = -1;

            // Without the media manager or the socket thread, the list stays empty and only the
            // buttons can be used.
            if( Global.g_pMediaNetManager != null && Global.g_pSocketWBThread != null ) {
                LongSparseArray<PacketMDDIB> tblDocInfo = Global.g_pSocketWBThread.GetDocInfoTbl();

                // The document table and each document's page table are locked while they are
                // iterated, so other code locking the same objects can't change them mid-loop.
                synchronized (tblDocInfo) {
                    // 우선적으로 화이트보드 먼저 넣는다.
                    for( int i=0; i<tblDocInfo.size(); i++ ) {
                        PacketMDDIB mddib = tblDocInfo.valueAt(i);
                        if( mddib == null || mddib.tblPageInfo == null )
                            continue;

                        synchronized (mddib.tblPageInfo) {
                            // Only the first document with type "1" is added here, because the
                            // break after its pages ends the loop. Documents of other types are
                            // added by the second pass.
                            if( mddib.DocType.equals("1") )
                            {
                                String strDocName = mddib.DocName;
                                // From product version 3, the marker in a name is replaced with a
                                // localized string; a name containing "~whiteboard#" gets the
                                // MLMSG_531 text in its place.
                                if (Global.g_nProductVersion >= 3) {
                                    if (mddib.DocName.contains("~whiteboard#"))
                                        strDocName = mddib.DocName.replace("~whiteboard#", Utility.getString(R.string.MLMSG_531));
                                }

                                // Document header rows carry no page name and page ID 0. The fifth
                                // argument is true for document rows and false for page rows, and
                                // the sixth is true only for this whiteboard document.
                                m_WBPageArrayList.add(new WBPageItem(strDocName, mddib.nDocID, null, 0,
                                        true, true));

                                for (int j = 0; j < mddib.tblPageInfo.size(); j++) {
                                    PacketMDPI mdpi = mddib.tblPageInfo.valueAt(j);
                                    // Pages whose own document ID differs from the owning entry's
                                    // ID are skipped.
                                    if (mdpi == null || mddib.nDocID != mdpi.nDocID)
                                        continue;

                                    String strPageName = mdpi.PageName;
                                    if (Global.g_nProductVersion >= 3) {
                                        if (mdpi.PageName.contains("~slide#"))
                                            strPageName = mdpi.PageName.replace("~slide#", Utility.getString(R.string.slide));
                                    }

                                    m_WBPageArrayList.add(new WBPageItem(strDocName, mddib.nDocID, strPageName, mdpi.nPageID,
                                            false, true));

                                    // This index is taken before sorting; the pass after the sort
                                    // recomputes it whenever that pass finds the current page.
                                    if (mdpi.nPageID == WBGlobal.g_nCurrPageID)
                                        nPosition = m_WBPageArrayList.size(); // 이동할 위치 찾아둠
                                }

                                break;
                            }
                        }
                    }

                    // 한번 더 돌면서 화이트보드가 아닌 문서를 넣는다.
                    for( int i=0; i<tblDocInfo.size(); i++ ) {
                        PacketMDDIB mddib = tblDocInfo.valueAt(i);
                        if( mddib == null || mddib.tblPageInfo == null )
                            continue;

                        synchronized (mddib.tblPageInfo) {
                            // Each remaining document becomes a header row followed by its pages,
                            // with "~page#" markers localized from version 3.
                            if( !mddib.DocType.equals("1") )
                            {
                                m_WBPageArrayList.add(new WBPageItem(mddib.DocName, mddib.nDocID, null, 0,
                                        true, false));

                                for (int j = 0; j < mddib.tblPageInfo.size(); j++) {
                                    PacketMDPI mdpi = mddib.tblPageInfo.valueAt(j);
                                    if (mdpi == null || mddib.nDocID != mdpi.nDocID)
                                        continue;

                                    String strPageName = mdpi.PageName;
                                    if (Global.g_nProductVersion >= 3) {
                                        if (mdpi.PageName.contains("~page#"))
                                            strPageName = mdpi.PageName.replace("~page#", Utility.getString(R.string.page));
                                    }

                                    m_WBPageArrayList.add(new WBPageItem(mddib.DocName, mddib.nDocID, strPageName, mdpi.nPageID,
                                            false, false));
                                    if (mdpi.nPageID == WBGlobal.g_nCurrPageID)
                                        nPosition = m_WBPageArrayList.size(); // 이동할 위치 찾아둠
                                }
                            }
                        }
                    }
                }
            }

            if( m_WBPageArrayList != null ) {
                // Collections.sort is stable, so rows the comparator treats as equal keep the
                // insertion order built above.
                Collections.sort(m_WBPageArrayList, WBPageItem.g_Comperator);

                for( int i=0; i<m_WBPageArrayList.size(); i++ ) {
                    WBPageItem item = m_WBPageArrayList.get(i);
                    // Recomputed after sorting as the one-based index of the matching slide row;
                    // with several matches, the last one wins. For example, a current page at
                    // index 5 gives nPosition 6.
                    if( item.m_nType == WBPageItem.PAGE_TYPE_SLIDE && item.m_nPageID == WBGlobal.g_nCurrPageID )
                        nPosition = i + 1; // 이동할 위치 찾아둠
                }
            }

            m_SlideListView = m_PopupWindowView.findViewById(R.id.document_list);
            m_SlideListView.setAdapter(m_WBPageArrayAdapter);
            m_SlideListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            m_SlideListView.setOnItemClickListener(new MenuClickListener());

            // Selecting nPosition - 2 puts the row just above the current page at the top of the
            // list. For nPosition 6 (index 5) the list starts at index 4, so one row of context
            // shows above the current page. For nPosition 1 or -1 the list stays at its start.
            if( nPosition >= 2 )
                m_SlideListView.setSelection( nPosition - 2 );

            m_NewButton = m_PopupWindowView.findViewById(R.id.new_slide);
            m_NewButton.setOnClickListener(m_ButtonListener);

            m_InsertButton = m_PopupWindowView.findViewById(R.id.insert_slide);
            m_InsertButton.setOnClickListener(m_ButtonListener);

            // Without document share authority, the new and insert buttons are disabled. Row taps
            // still close the menu but show a toast instead of moving to the page.
            if( Global.g_MyAuthority.bDocumentShare == false ) {
                m_NewButton.setEnabled(false);
                m_InsertButton.setEnabled(false);
            }

            try {
                m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Measuring with UNSPECIFIED gives the layout its natural size before it is placed
                // in the dialog. Any failure is only logged, and the dialog is still shown.
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            // The transparent background and the cleared dim flag leave the board behind the popup
            // fully visible.
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.show();

            m_bIsOpen = true;

            int[] location = new int[2];
            m_ParentView.getLocationInWindow(location);

            Rect rect = new Rect(location[0],
                    location[1],
                    location[0]+m_ParentView.getWidth(),
                    location[1]+m_ParentView.getHeight());

            // The window is placed by its top-left corner: x is the anchor's left edge minus 37
            // dp, and y is 2 dp below its bottom edge, both taken from the anchor's position in
            // its window.
            WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = rect.left - Utility.dipToPixels(37);
            params.y = rect.bottom + Utility.dipToPixels( 2 );
            m_PopupDialog.getWindow().setAttributes(params);

            // Cancelling goes through CloseDialog(true), so the list is dropped and the toolbar
            // timer restarts.
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CloseDialog(true);
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Volume keys are always consumed here. Only the key-down event is passed to
                    // the audio manager, so one press changes the volume once.
                    if( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN )        // Key Down
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);

                        return true;
                    }
                    else {
                        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                            // Back closes the menu on key-down. Returning false still lets the
                            // dialog's default key handling run.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                CloseDialog(true);
                            }
                        }

                        return false;
                    }
                }
            });

            // Sets the stream that volume changes for this window apply to, using the app's output
            // stream type.
            m_PopupDialog.setVolumeControlStream( Global.g_nOutputStreamType );

            Utility.Button_SetText(m_PopupWindowView, R.id.new_slide, R.string.new_slide);
            Utility.Button_SetText(m_PopupWindowView, R.id.insert_slide, R.string.insert_slide);
        }
    }

    // 화이트보드 컨텍스트메뉴창 리스너
    private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
        // Both buttons close the menu first. New asks the socket thread for a new slide, and
        // insert opens the gallery picker with REQ_CODE_PICK_GALLERY.
        public void onClick(View v) {
            if (v == m_NewButton) {
                CloseDialog(true);

                // 새슬라이드 추가
                if (Global.g_pSocketWBThread != null)
                    Global.g_pSocketWBThread.NewSlide();
            } else if (v == m_InsertButton) {
                CloseDialog(true);

                // 이미지 선택
                Global.getMainActivity().showGallery(VideoOfficeActivity.REQ_CODE_PICK_GALLERY);
            }
        }
    };

    // 컨텍스트메뉴창 내부 슬라이드 메뉴창 클릭시
    private class MenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long _id )
        {
            // The position indexes the same list the adapter shows, so it maps directly to a row.
            WBPageItem wbpageItem = m_WBPageArrayList.get( position );

            // Only page rows (type 1) react; taps on document rows do nothing and leave the menu
            // open.
            if( wbpageItem.m_nType == 1 ) { // 페이지
                CloseDialog(true);

                // 이동 명령
                if( Global.g_MyAuthority.bDocumentShare == true ) {
                    // No move request is sent for the page already shown, so tapping it only
                    // closes the menu.
                    if (Global.g_pSocketWBThread != null && wbpageItem.m_nPageID != WBGlobal.g_nCurrPageID)
                        Global.g_pSocketWBThread.Send_MDRCCDP(Long.toString(wbpageItem.m_nDocID), Long.toString(wbpageItem.m_nPageID));
                }
                else {
                    Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                }
            }
        }
    }
}
