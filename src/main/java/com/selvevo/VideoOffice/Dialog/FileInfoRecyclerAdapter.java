/*
 * Shows each shared-file entry as a row with a type icon, a name and an optional size, and turns
 * the row's two buttons into download and delete requests. The list comes from the constructor and
 * is read on every bind, so the owner changes it and then calls a notify method to redraw;
 * FileShareDialog does this through its refresh handler. Both buttons first check the global
 * transfer thread and refuse to act while an upload or download is running. Delete also asks for
 * confirmation in an AlertDialog before it sends the row's position and file name.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

import com.github.clans.fab.FloatingActionButton;

public class FileInfoRecyclerAdapter extends RecyclerView.Adapter<FileInfoRecyclerAdapter.ViewHolder>
{
    /**
     * Used to load the size unit strings and as the host context for the delete confirmation
     * dialog.
     */
    private Context m_Context = null;
    /**
     * Held by reference, not copied, so entries the owner adds or removes appear here once it
     * calls notifyDataSetChanged.
     */
    private ArrayList<FileInfo> m_arrayFileList = null;

    public FileInfoRecyclerAdapter(Context context, ArrayList<FileInfo> mArrayFileList) {
        m_Context = context;
        m_arrayFileList = mArrayFileList;
    }

    /**
     * Picks the largest unit whose threshold 1024^i the size reaches and formats the result with
     * two decimals; with the locale lint suppressed, the default locale decides the decimal
     * separator.
     */
    @SuppressLint("DefaultLocale")
    String getHumanFileSize(long nSize) {
        String[] ArrSize = m_Context.getResources().getStringArray(R.array.filepicker_size_units);
        // Fallback for sizes below 1 only, since index 0 has threshold 1024^0 = 1; for example 0
        // gives "0 " followed by the first unit.
        String strRet = nSize + " " + ArrSize[0];

        // Scans from the largest unit down, so the first hit is the biggest unit that fits; with
        // at least two units, 1536 first matches at i = 1 (1536 >= 1024), which gives 1536 / 1024
        // = "1.50" and the second unit.
        for (int i = ArrSize.length - 1; i >= 0; i--) {
            if (nSize >= Math.pow(1024, i)) {
                double nCurSize = (double) nSize / Math.pow(1024, i);
                strRet = String.format("%.2f %s", nCurSize, ArrSize[i]);
                break;
            }
        }

        return strRet;
    }

    @Override
    public int getItemCount() {
        return m_arrayFileList.size();
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The click listeners below capture position, so the delete request sends the index this
        // row had when it was bound.
        final FileInfo fileInfo = m_arrayFileList.get(position);
        String strFileExtension = Utility.getFileExtension(fileInfo.fileName);

        // 파일 종류 아이콘 입력
        if (strFileExtension.contains("pdf")) {
            // Tokens are matched as substrings of the extension in this order, so the first branch
            // whose token appears anywhere wins; anything that matches no branch gets the generic
            // file icon.
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_pdf);
        } else if (strFileExtension.contains("jpg") || strFileExtension.contains("png") ||
                strFileExtension.contains("bmp")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_image);
        } else if (strFileExtension.contains("ppt") || strFileExtension.contains("pptx")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_ppt);
        } else if (strFileExtension.contains("xls") || strFileExtension.contains("xlsx")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_xls);
        } else if (strFileExtension.contains("doc") || strFileExtension.contains("docx")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_doc);
        } else if (strFileExtension.contains("mp4") || strFileExtension.contains("avi") ||
                strFileExtension.contains("mkv") || strFileExtension.contains("wmv")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_movie);
        } else if (strFileExtension.contains("mp3") || strFileExtension.contains("ogg")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_music);
        } else if (strFileExtension.contains("txt")) {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file_txt);
        } else {
            holder.m_imgFileType.setImageResource(R.drawable.icon_file);
        }

        // A null name leaves the row's name view unchanged.
        if (fileInfo.fileName != null) {
            holder.m_txtFileName.setText(fileInfo.fileName);
        }

        // Size text is set only when the size is positive; the size view starts hidden in the
        // ViewHolder, so this text stays invisible unless something makes that view visible.
        if (fileInfo.fileSize > 0) {
            String strFileSize = getHumanFileSize(fileInfo.fileSize);
            holder.m_txtFileSize.setText(strFileSize);
        }

        // 공유된 파일 다운로드
        holder.m_btnFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload check runs first, so if both flags are set the upload message is
                // shown; when there is no transfer thread, both checks are skipped and the request
                // goes out.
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

                // 서버에 다운로드 한다고 요청(CFDS)
                if (Global.g_pVOManager != null) {
                    // The file name alone identifies the file in this download request.
                    Global.g_pVOManager.Send_CFDS(fileInfo.fileName);
                }
            }
        });

        // 공유된 파일 삭제
        holder.m_btnFileDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same transfer guard as the download button: a delete is refused while any
                // transfer is in progress.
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

                AlertDialog.Builder builder = new AlertDialog.Builder(m_Context, R.style.DefaultMaterialAlertDialog);

                builder.setTitle(Utility.getString(R.string.MLMSG_383));
                // The MLMSG_384 format string receives the file name in its placeholder.
                builder.setMessage(String.format(Utility.getString(R.string.MLMSG_384), fileInfo.fileName));

                // Ok 버튼 클릭
                builder.setPositiveButton(Utility.getString(R.string.select_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (Global.g_pVOManager != null) {
                                    // Sends the position captured at bind time along with the
                                    // name; the local list entry is not removed here.
                                    Global.g_pVOManager.Send_DELFLE(position, fileInfo.fileName);
                                }
                            }
                        });

                // Cancel 버튼 클릭
                builder.setNegativeButton(Utility.getString(R.string.select_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // Create Dialog 및 표시
                final AlertDialog alert = builder.create();

                alert.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // Volume keys are consumed on both press and release so the dialog does
                        // not handle them itself. They are forwarded to the audio manager only on
                        // ACTION_DOWN, so one press changes the volume once.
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

                        // Back on key-down dismisses the dialog; returning false still lets the
                        // default key handling run.
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            switch (keyCode)
                            {
                                case KeyEvent.KEYCODE_BACK:
                                    alert.dismiss();
                                    break;
                            }
                        }

                        return false;
                    }
                });

                alert.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // The dialog's buttons exist only after it is shown, so their bold 16sp
                        // styling is applied from the show listener rather than right after
                        // create.
                        Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                        btnPositive.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        btnPositive.setTextSize(16);

                        Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                        btnNegative.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        btnNegative.setTextSize(16);
                    }
                });

                // Set before show so the enter animation already uses the custom style.
                alert.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
                // Sends hardware volume changes to the app's configured output stream while this
                // dialog has focus.
                alert.setVolumeControlStream(Global.g_nOutputStreamType);
                alert.show();
            }
        });
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Because the root is null, the layout_ attributes on the row's root element are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycleview_row_file_info, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Looks up the row's views once per created row, so every later bind to a recycled row reuses
     * them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView m_imgFileType = null;
        TextView m_txtFileName = null;
        TextView m_txtFileSize = null;
        FloatingActionButton m_btnFileDownload = null;
        FloatingActionButton m_btnFileDelete = null;

        public ViewHolder(View itemView) {
            super(itemView);
            m_imgFileType = itemView.findViewById(R.id.img_file_type);
            m_txtFileName = itemView.findViewById(R.id.txt_file_name);
            m_txtFileSize = itemView.findViewById(R.id.txt_file_size);
            // Hidden from creation; onBindViewHolder only sets its text and never changes its
            // visibility.
            m_txtFileSize.setVisibility(View.GONE);
            m_btnFileDownload = itemView.findViewById(R.id.btn_file_download);
            m_btnFileDelete = itemView.findViewById(R.id.btn_file_delete);
        }
    }
}
