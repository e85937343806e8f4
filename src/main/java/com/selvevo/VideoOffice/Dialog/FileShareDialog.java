/*
 * Runs a full-screen dialog that lists files shared in the session, lets the user pick a file to
 * upload and shows the progress of a running transfer. FileInfoRecyclerAdapter gets the same list
 * object, so AddFile, Clear and DeleteFile change it directly and then post to m_hRefreshFileInfo,
 * which redraws the list and toggles the empty-state view. Progress numbers pass through
 * setProgressValue into m_hRefreshProgress, which starts, advances or ends the progress display.
 * OpenDialog builds the views only when no dialog exists, and CloseDialog dismisses and drops the
 * dialog, so every open after a close inflates a fresh layout over the list that was kept.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

import com.github.clans.fab.FloatingActionButton;

public class FileShareDialog extends DialogBase {
    private FloatingActionButton m_btnFileUpload = null;
    private RecyclerView m_FileListView = null;
    /**
     * Created in OpenDialog over m_arrFileInfo; while it is still null, list refreshes do nothing.
     */
    private FileInfoRecyclerAdapter m_FileListAdapter = null;
    /**
     * Kept across close and reopen, so entries that arrive while the dialog is closed are shown
     * the next time it opens.
     */
    private ArrayList<FileInfo> m_arrFileInfo = null;
    private ImageButton m_BackButton  = null;
    private ViewGroup m_ParentView = null;
    private ProgressBar m_ProgressBar = null;
    private LinearLayout m_EmptyFileLayout = null;
    private Context m_Context = null;
    /**
     * Set true when the dialog is shown and false when CloseDialog dismisses it; progress updates
     * are ignored while it is false.
     */
    private boolean m_bIsOpen = false;

    public FileShareDialog(Context context, ViewGroup parentView)
    {
        m_Context = context;
        m_ParentView = parentView;
        m_arrFileInfo = new ArrayList<>();
    }

    public void AddFile(String strFileName, boolean bMove) {
        if (m_arrFileInfo != null) {
            // New entries start with size 0, so the adapter formats no size text for them.
            m_arrFileInfo.add(new FileInfo(strFileName, 0, 0, bMove));
        }

        if (bMove) {
            // arg2 holds the index of the appended row, for example 2 after a third file is added;
            // the refresh handler then re-binds every row through notifyDataSetChanged.
            Message msg = m_hRefreshFileInfo.obtainMessage();
            if (msg != null) {
                msg.what = 0;
                msg.arg1 = 1;
                msg.arg2 = m_arrFileInfo.size() - 1;
                m_hRefreshFileInfo.sendMessage(msg);
            }
        } else {
            // 화면에서 파일 목록 수신 시에는 별다른 이벤트가 필요 없음.
            m_hRefreshFileInfo.sendEmptyMessage(0);
        }
    }

    public void Clear() {
        if (m_arrFileInfo != null) {
            // An emptied list makes the next refresh show the empty-state layout, as long as the
            // dialog views exist.
            m_arrFileInfo.clear();
            m_hRefreshFileInfo.sendEmptyMessage(0);
        }
    }

    public void CloseDialog()
    {
        // Once the progress bar reference is dropped, setProgressValue and the progress handler
        // skip updates until OpenDialog looks the bar up again.
        if (m_ProgressBar != null) {
            m_ProgressBar = null;
        }

        if(m_PopupDialog != null)
        {
            m_PopupDialog.dismiss();
            // With the reference cleared, the next OpenDialog call builds a new dialog and layout.
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    public void DeleteFile(String strFileName) {
        // Stays -1 unless a matching entry is removed.
        int nPosition = -1;
        try {
            if (m_arrFileInfo != null) {
                // Only the first entry whose name equals strFileName is removed, because the loop
                // breaks right after it; other entries with the same name stay.
                for (int i = 0; i < m_arrFileInfo.size(); i++) {
                    if (m_arrFileInfo.get(i).fileName.equals(strFileName)) {
                        m_arrFileInfo.remove(i);
                        nPosition = i;
                        break;
                    }
                }
            }

            // The refresh and the toast happen only when an entry was removed; an unknown name
            // changes nothing.
            if (nPosition >= 0) {
                Message msg = m_hRefreshFileInfo.obtainMessage();
                if (msg != null) {
                    msg.what = 0;
                    msg.arg1 = 1;

                    // arg2 points at the row before the removed one, clamped at zero: removing
                    // index 3 gives 2, and removing index 0 gives 0.
                    if (nPosition > 0) {
                        msg.arg2 = nPosition - 1;
                    } else {
                        msg.arg2 = 0;
                    }

                    m_hRefreshFileInfo.sendMessage(msg);
                    Global.getMainActivity().toastMsg(String.format(Utility.getString(R.string.MLMSG_385), strFileName),
                            3, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void OpenDialog()
    {
        // Does nothing while a dialog exists, so repeated calls while it is open never stack
        // dialogs.
        if(m_PopupDialog == null)
        {
            LayoutInflater Inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = Inflater.inflate(R.layout.dialog_file_share, m_ParentView, false);

            m_BackButton = m_PopupWindowView.findViewById(R.id.btn_img_back);
            m_BackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();
                }
            });

            try {
                // Measuring with UNSPECIFIED specs and laying out at that size gives the inflated
                // view its natural dimensions before it is attached; a failure is logged and setup
                // continues.
                m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(),
                        m_PopupWindowView.getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_ProgressBar = m_PopupWindowView.findViewById(R.id.progressbar);
            // Initial maximum; the progress handler replaces it with the transfer length when a
            // transfer starts.
            m_ProgressBar.setMax(100);

            m_btnFileUpload = m_PopupWindowView.findViewById(R.id.btn_file_upload);
            m_btnFileUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uploads are refused while another upload or a download is running, and the
                    // upload message takes priority.
                    if (Global.g_pSocketFSThread != null) {
                        if (Global.g_pSocketFSThread.IsOnUploading()) {
                            Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.MLMSG_167));
                            return;
                        } else {
                            if (Global.g_pSocketFSThread.IsOnDownloading()) {
                                Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.MLMSG_168));
                                return;
                            }
                        }
                    }

                    // 파일 공유하기
                    Intent intent = new Intent(Global.getMainActivity().getBaseContext(),
                            FilePickerActivity.class);
                    // The extras set up the picker for a single selection, with no new-folder or
                    // sort button and with a cancel button; the result returns to the main
                    // activity under REQ_CODE_PICK_FILE_SHARE.
                    intent.putExtra("ViewType", 1);
                    intent.putExtra("OnlyOneItem", true);
                    intent.putExtra("DisableNewFolderButton", true);
                    intent.putExtra("DisableSortButton", true);
                    intent.putExtra("EnableCancelButton", true);
                    // The picker starts in the last used folder only when one is recorded and
                    // non-empty.
                    if (Global.g_strLastFilePath != null && !Global.g_strLastFilePath.isEmpty()) {
                        intent.putExtra("StartDirectory", Global.g_strLastFilePath);
                    }

                    // Raised before the launch so the flag is already set when the picker activity
                    // takes over.
                    Global.g_bOpenOtherActivity = true;
                    Global.getMainActivity().startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_FILE_SHARE);
                }
            });

            // 공유된 파일 리스트 출력
            m_FileListView = m_PopupWindowView.findViewById(R.id.recycler_file_info);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(m_Context);

            m_FileListView.setHasFixedSize(true);
            m_FileListView.setLayoutManager(mLayoutManager);
            // The adapter gets m_arrFileInfo itself rather than a copy, which lets the add, clear
            // and delete methods change what the list shows.
            m_FileListAdapter = new FileInfoRecyclerAdapter(m_Context, m_arrFileInfo);
            m_FileListView.setAdapter(m_FileListAdapter);

            // 파일 목록 스크롤 시, 파일 아이콘도 같이 사라지게
            m_FileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Any scroll state other than idle (0), such as dragging or settling, hides
                    // the upload button with animation; returning to idle shows it again.
                    if (newState > 0) {
                        m_btnFileUpload.hide(true);
                    } else {
                        m_btnFileUpload.show(true);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A positive dy, with the list moving toward later rows, hides the button;
                    // zero or negative movement shows it.
                    if (dy > 0) {
                        m_btnFileUpload.hide(true);
                    } else {
                        m_btnFileUpload.show(true);
                    }
                }
            });

            m_EmptyFileLayout = m_PopupWindowView.findViewById(R.id.layout_file_empty);

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            m_PopupDialog.setContentView(m_PopupWindowView);
            // A transparent background, fullscreen flag, no dimming and match-parent size make the
            // dialog cover the screen with only the inflated layout visible.
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
            // Not cancelable, so back presses and outside touches do not cancel the dialog; the
            // key listener below closes it on back.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Volume keys are consumed on press and release but forwarded only on
                    // ACTION_DOWN, so each press adjusts the volume once.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    {
                        if (Global.g_pAudioDeviceManager != null)
                        {
                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                            {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        }

                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_BACK:
                                // Closing through CloseDialog resets the dialog reference and the
                                // open flag, not just the window.
                                CloseDialog();
                                break;
                        }
                    }

                    return false;
                }
            });

            // Sends hardware volume changes to the app's output stream while the dialog has focus.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            // Progress Bar 표시
            if (Global.g_pSocketFSThread != null) {
                // If a transfer is already running when the dialog opens, a start message (arg1 =
                // 0) with the file length in arg2 sets up the progress bar. With no transfer
                // running, the method returns, and by then the dialog is already shown.
                if (m_ProgressBar != null) {
                    Message msg = m_hRefreshProgress.obtainMessage();
                    if (msg != null) {
                        msg.what = 1;
                        msg.arg1 = 0;

                        if (Global.g_pSocketFSThread.IsOnUploading()) {
                            msg.arg2 = Global.g_pSocketFSThread.GetUploadFileLength();
                        } else if (Global.g_pSocketFSThread.IsOnDownloading()) {
                            msg.arg2 = Global.g_pSocketFSThread.GetDownloadFileLength();
                        } else {
                            return;
                        }

                        m_hRefreshProgress.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Callers pass the current count first and the total second; an update is posted only while
     * the dialog is open and has a progress bar, and the method always returns true.
     */
    public boolean setProgressValue(int nOld, int nNew) {
        if (m_bIsOpen) {
            if (m_ProgressBar != null) {
                Message msg = m_hRefreshProgress.obtainMessage();
                if (msg != null) {
                    msg.what = 1;
                    msg.arg1 = nOld;
                    msg.arg2 = nNew;
                    m_hRefreshProgress.sendMessage(msg);
                }
            }
        }

        return true;
    }

    /**
     * Built with the Handler constructor that takes only a callback, so it binds to the looper of
     * the thread that creates this dialog object, and that thread must have one. Other threads can
     * then post list refreshes that run there.
     */
    public Handler m_hRefreshFileInfo = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            // Refresh messages are dropped until OpenDialog has created the list view and adapter;
            // the list data remains and is shown once the adapter is created.
            if ((m_FileListView != null) && (m_FileListAdapter != null)) {
                int nFlag = msg.what;

                m_FileListAdapter.notifyDataSetChanged();

                if (m_EmptyFileLayout != null) {
                    // The empty-state layout is visible exactly when no files remain.
                    m_EmptyFileLayout.setVisibility((m_arrFileInfo.isEmpty()) ? View.VISIBLE :  View.GONE);
                }
            }

            return true;
        }
    });

    /**
     * Bound to the creating thread's looper in the same way, so progress bar and button changes
     * run on that thread.
     */
    private Handler m_hRefreshProgress = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                int nOldValue = msg.arg1;
                int nNewValue = msg.arg2;

                if (m_bIsOpen) {
                    if (m_ProgressBar != null) {
                        // arg1 selects one of three cases: 0 starts the display with arg2 as the
                        // maximum; arg1 at or above arg2 ends and resets it; otherwise arg1
                        // becomes the progress. For a length of 5000, (0, 5000) sets the maximum,
                        // (2500, 5000) fills half and (5000, 5000) hides the bar.
                        if (nOldValue == 0) {
                            // The upload button shows an indeterminate progress ring for the whole
                            // transfer, and hideProgress removes it when the transfer ends.
                            m_btnFileUpload.setIndeterminate(true);
                            m_ProgressBar.setVisibility(View.VISIBLE);
                            m_ProgressBar.setMax(nNewValue);
                        } else {
                            if (nOldValue >= nNewValue) {
                                m_btnFileUpload.hideProgress();
                                m_ProgressBar.setVisibility(View.INVISIBLE);
                                m_ProgressBar.setProgress(0);
                            } else {
                                m_ProgressBar.setProgress(nOldValue);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    });
}
