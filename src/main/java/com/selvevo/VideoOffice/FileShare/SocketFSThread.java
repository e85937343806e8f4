/*
 * Runs one file-sharing socket connection. Connect opens a SocketChannel, Start wraps it in a
 * receive thread and a send thread that share an error counter and a send ring buffer, and Stop
 * tears them down and closes the socket. Uploads are staged by OnUploadFileSelected, which
 * announces the name and size through Send_CFUS, and are started by StartFileUpload;
 * StartFileDownload creates the target file, announces it through Send_CFDTS and starts reading
 * raw bytes straight off the socket. Both transfers run as AsyncTasks on the thread pool executor,
 * share the file, name and length fields with this object, and clear them when finished. Connect
 * must succeed before Start, and Start before a transfer: the download reads through the receive
 * thread's selector, and an upload with no send thread fails on its first chunk.
 */
package com.selvevo.VideoOffice.FileShare;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketFSThread {
    private FSSendSocketThread m_SendSocketThread;
    private FSRecvSocketThread m_RecvSocketThread;

    private FSSocketRingBuffer m_SendRingBuffer;
    private SocketChannel m_Socket;
    /**
     * Created fresh by each Start and handed to both socket threads, so they count errors on one
     * shared object; Stop drops it.
     */
    private AtomicInteger m_ErrorCount;

    private String          m_strUploadFileName;
    private String          m_strDownloadFileName;
    private File            m_DownloadFile;
    private File            m_UploadFile;
    /**
     * Lengths are held as int, so file sizes from File.length() are cast down; each task's
     * onPostExecute resets its length to 0.
     */
    private int             m_nDownloadFileLength;
    private int             m_nUploadFileLength;

    /**
     * Gates SendMsg, so messages are queued only between a successful Start and the next Stop.
     */
    private boolean         m_bRunning;
    /**
     * These are set in onPreExecute and cleared at the end of doInBackground, so they read false
     * again before onPostExecute runs.
     */
    private boolean         m_bOnDownloadTask;
    private boolean         m_bOnUploadTask;


    public SocketFSThread() {
        m_SendSocketThread = null;
        m_RecvSocketThread = null;

        m_SendRingBuffer = null;
        m_Socket = null;
        m_ErrorCount = null;

        m_strUploadFileName = null;
        m_strDownloadFileName = null;
        m_DownloadFile = null;
        m_UploadFile = null;
        m_nDownloadFileLength = 0;
        m_nUploadFileLength = 0;

        m_bRunning = false;
        m_bOnDownloadTask = false;
        m_bOnUploadTask = false;
    }

    // 서버와 Socket을 연결합니다
    public boolean Connect() {
        VOALogger.info("SocketFSThread", "Connect", "Connect filesharing...");

        // Connects to the startup parameter's address with 15000 as the timeout argument; a null
        // channel from the utility means failure, and Start refuses to run without it.
        m_Socket = SocketUtility.Connect(Global.g_pStartupParam.mwAddress,
                15000, true, false);
        if( m_Socket == null )
            return false;
        return true;
    }

    public int GetDownloadFileLength() { return m_nDownloadFileLength; }
    public int GetUploadFileLength() { return m_nUploadFileLength; }

    public boolean IsOnDownloading() { return m_bOnDownloadTask; }
    public boolean IsOnUploading() { return m_bOnUploadTask; }

    /**
     * Only stages the upload and announces it; the bytes are sent later by StartFileUpload, which
     * reads m_UploadFile set here.
     */
    public void OnUploadFileSelected(String strCanonicalPath, String strSelectedFileName) {
        try {
            m_UploadFile = new File(strCanonicalPath);
            // A missing file returns without a message or any notice to the server.
            if( m_UploadFile == null || !m_UploadFile.exists() )
                return;

            m_strUploadFileName = Global.g_pVOManager.getFileSahreSameFileRename(m_UploadFile.getName());
            long lFileSize = m_UploadFile.length();

            // A size exactly equal to the limit is still accepted; larger files are refused with a
            // notice instead of being announced.
            if( lFileSize <= StartupParam.MAXSHAREFILE_SIZE )
                Global.g_pVOManager.Send_CFUS(m_strUploadFileName, (int)lFileSize);
            else {
                // The limit is divided by 10000000.0 and truncated to fill the message; for a
                // limit of 50000000 the notice shows 5.
                int nMaxFileSize = (int)(StartupParam.MAXSHAREFILE_SIZE / 10000000.0);

                Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR,
                        String.format(Utility.getString(R.string.MLMSG_581), nMaxFileSize), false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Socket send-thread에 문자열을 보냅니다. (null 일 경우 전송하지 않습니다.)
    public void SendMsg(String strMsg) {
        // Messages are dropped silently when Start has not run, Stop has run, or the text is null.
        if( m_SendSocketThread != null && strMsg != null && m_bRunning )
            m_SendSocketThread.SendMsg(strMsg);
    }

    /**
     * Has no body, so calling it sends nothing.
     */
    public void SendPing() {
    }

    // Socket 상의 모든 쓰레드들을 시작합니다.
    public boolean Start() {
        VOALogger.info("SocketFSThread", "Start", "Start filesharing...");

        // 이미 실행 중이라면 가볍게 리턴합니다.
        if( m_bRunning )
            return false;
        // Connect must have produced a socket first; Stop nulls it, so a restart needs a new
        // Connect.
        if( m_Socket == null )
            return false;

        try {
            // 링버퍼와 에러카운트 객체를 생성합니다.
            m_SendRingBuffer = new FSSocketRingBuffer(16 * 1024, 2, 0);
            m_ErrorCount = new AtomicInteger(0);

            // 실행 FLAG를 ON 합니다.
            m_bRunning = true;

            // 쓰레드 객체 생성 및 Start 명령
            m_RecvSocketThread = new FSRecvSocketThread(m_Socket, 8192, m_ErrorCount);
            // Both threads get the same socket and error counter; only the send thread gets the
            // ring buffer, which SendMsg and the upload task write through.
            m_RecvSocketThread.Start();

            m_SendSocketThread = new FSSendSocketThread(m_Socket, m_SendRingBuffer, m_ErrorCount);
            m_SendSocketThread.Start();

            // Send_FS1 is skipped when no media manager exists, and Start still reports success.
            // Any exception above makes Start return false.
            if( Global.g_pMediaNetManager != null )
                Global.g_pMediaNetManager.Send_FS1();

            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true only once the download task has been queued; a rejected name, a file that
     * survives deletion, or an exception returns false.
     */
    public boolean StartFileDownload(String strName, int nLength) {
        try {
            m_strDownloadFileName = strName;
            m_nDownloadFileLength = nLength;

            String strDownloadPath = StorageInfo.GetDownloadDirectory(true);
            String strFileName = strDownloadPath + m_strDownloadFileName;
            // The server-supplied name is appended to the download directory as is, so a name such
            // as "../x" resolves outside it and is rejected before anything is deleted.
            if( !isInsideDirectory(strDownloadPath, new File(strFileName)) )
                return false;
            // Any earlier file with the same name is removed first, so the exists() check below
            // normally passes and the download starts from an empty file.
            Utility.deleteFile(strFileName);

            m_DownloadFile = new File(strFileName);
            if( !m_DownloadFile.exists() ) {
                // The server is told the name and length before the task starts reading from the
                // socket.
                if( Global.g_pVOManager != null )
                    Global.g_pVOManager.Send_CFDTS(m_strDownloadFileName, m_nDownloadFileLength);

                FileDownloadTask fileDownloadTask = new FileDownloadTask();
                fileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so that a
     * base of /d/Download does not match /d/Download2/f by prefix. An empty name resolves to the
     * directory itself, whose path lacks the trailing separator, so it returns false.
     */
    private static boolean isInsideDirectory(String strBaseDir, File file) throws IOException {
        String strBase = new File(strBaseDir).getCanonicalPath();
        String strTarget = file.getCanonicalPath();
        if( !strBase.endsWith(File.separator) )
            strBase = strBase + File.separator;
        return strTarget.startsWith(strBase);
    }

    public boolean StartFileUpload(String strDummy) {
        try {
            // The flag is set in onPreExecute, which runs during executeOnExecutor on the calling
            // thread, so a second call after this one returns is refused while the first upload
            // runs.
            if( m_bOnUploadTask || m_UploadFile == null )
                return false;

            m_nUploadFileLength = (int)m_UploadFile.length();

            FileUploadTask fileUploadTask = new FileUploadTask();
            fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Socket 상의 모든 쓰레드들을 중단시킵니다.
    public void Stop() {
        VOALogger.info("SocketFSThread", "Stop", "Stop filesharing...");


        // 실행 FLAG를 OFF합니다.
        m_bRunning = false;

        // 쓰레드들을 종료합니다.
        if( m_RecvSocketThread != null ) {
            // The receive thread is stopped before the send thread, and both are stopped before
            // the socket is closed.
            m_RecvSocketThread.Stop();
            m_RecvSocketThread = null;
        }
        if( m_SendSocketThread != null ) {
            m_SendSocketThread.Stop();
            m_SendSocketThread = null;
        }

        // Socket을 close합니다.
        try {
            if( m_Socket != null ) {
                m_Socket.close();
                m_Socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dropping the buffer and counter makes the next Start build new ones rather than reuse
        // state from this session.
        m_SendRingBuffer = null;
        m_ErrorCount = null;
    }

    /**
     * Streams m_UploadFile through the send thread in chunks and reports the outcome with a toast.
     */
    class FileUploadTask extends AsyncTask<Void, Integer, Integer> {
        private boolean m_bResult = true;

        @Override
        protected Integer doInBackground(Void... voids) {
            try (FileInputStream fis = new FileInputStream(m_UploadFile)) {
                // One spare byte: each read takes at most pBuf.length - 1 = 8192 bytes, so a
                // 20000-byte file goes out as 8192, 8192 and 3616.
                byte[] pBuf = new byte[8192 + 1];
                int nFileLength = (int) m_UploadFile.length();
                int nOffset = 0;
                long lLastUpdateTick = 0;
                long lNowTick = 0;
                int nSendResult = 0;

                // Stops at the recorded length, on the global close flag, on end of file, or when
                // a send fails.
                while (nOffset < nFileLength && !Global.g_bWantClose) {
                    lNowTick = Global.GetTickCount();

                    int nReadLen = fis.read(pBuf, 0, Math.min(nFileLength - nOffset, pBuf.length - 1));
                    if( nReadLen <= 0 )
                        break;

                    nOffset += nReadLen;
                    if( m_SendSocketThread != null )
                        nSendResult = m_SendSocketThread.SendData(pBuf, nReadLen);

                    // A result of zero or less, including no send thread at all, marks the upload
                    // failed.
                    if( nSendResult > 0 ) {
                        if( Global.g_pFileShareDialog != null ) {
                            // Progress is pushed at most every 200 ticks, plus once for the final
                            // chunk; lLastUpdateTick starts at 0, so the first chunk also updates.
                            if( lNowTick - lLastUpdateTick >= 200 || nOffset >= nFileLength ) {
                                Global.g_pFileShareDialog.setProgressValue(nOffset, nFileLength);
                                lLastUpdateTick = lNowTick;
                            }
                        }
                    }
                    else {
                        m_bResult = false;
                        break;
                    }

                    Utility.Sleep(1);
                }

                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                m_bResult = false;
            }

            // Cleared here on every path, success or failure, so a new upload can start as soon as
            // this one ends.
            m_bOnUploadTask = false;
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_bOnUploadTask = true;
            if( Global.g_pFileShareDialog != null )
                Global.g_pFileShareDialog.setProgressValue(0, (int) m_UploadFile.length());
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // After the toast all upload state is cleared, so another upload needs a new
            // selection; StartFileUpload refuses while m_UploadFile is null.
            if (m_bResult)
                Global.getMainActivity().toastMsg(String.format("File upload completed. (%s)", m_strUploadFileName), 3, false);
            else
                Global.getMainActivity().toastMsg(String.format("File upload failed. (%s)", m_strUploadFileName), 2, false);

            m_strUploadFileName = null;
            m_nUploadFileLength = 0;
            m_UploadFile = null;
        }
    }

    /**
     * Reads the file straight from m_Socket, waiting on the receive thread's selector, and expects
     * exactly m_nDownloadFileLength bytes.
     */
    class FileDownloadTask extends AsyncTask<Void, Integer, Integer> {
        private boolean m_bResult = true;

        @Override
        protected Integer doInBackground(Void... voids) {
            try (FileOutputStream fos = new FileOutputStream(m_DownloadFile)) {
                byte[] pBuf = new byte[8192 + 1];
                int nFileLength = m_nDownloadFileLength;
                int nOffset = 0;
                long lNowTick = 0;
                // Starts at the task's start time, so the 10000-tick idle limit counts from there
                // until the first bytes arrive.
                long lLastReceiveTick = Global.GetTickCount();
                long lLastUpdateTick = 0;
                while (nOffset < nFileLength && !Global.g_bWantClose) {
                    lNowTick = Global.GetTickCount();

                    if( SocketUtility.IsSocketReadable(m_RecvSocketThread.GetSelector())) {
                        // Reads are capped at the bytes still owed, so for a 10000-byte file the
                        // reads are at most 8192 and then 1808, and later bytes stay on the
                        // socket.
                        int nReadLen = SocketUtility.Read(m_Socket, pBuf, Math.min(nFileLength - nOffset, pBuf.length - 1));

                        if( nReadLen > 0 ) {
                            fos.write(pBuf, 0, nReadLen);
                            nOffset += nReadLen;

                            if( Global.g_pFileShareDialog != null ) {
                                if( lNowTick - lLastUpdateTick >= 200 || nOffset >= nFileLength ) {
                                    Global.g_pFileShareDialog.setProgressValue(nOffset, nFileLength);
                                    lLastUpdateTick = lNowTick;
                                }
                            }
                            // Only a non-empty read resets the idle timer; empty reads and
                            // unreadable polls both count toward the 10000-tick limit.
                            lLastReceiveTick = lNowTick;
                        }
                        else
                        if( lNowTick - lLastReceiveTick >= 10000 )
                            break;
                    }
                    else {
                        // Sleeps only when the socket is not readable, so data that keeps arriving
                        // is read without delay.
                        if( lNowTick - lLastReceiveTick >= 10000 )
                            break;
                        Utility.Sleep(1);
                    }
                }

                // A short file, from a timeout or the close flag, counts as a failure; the stream
                // is still flushed and closed, and onPostExecute deletes the partial file.
                if( nOffset < nFileLength )
                    m_bResult = false;
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                m_bResult = false;
            }

            m_bOnDownloadTask = false;
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_bOnDownloadTask = true;
            if( Global.g_pFileShareDialog != null )
                Global.g_pFileShareDialog.setProgressValue(0, m_nDownloadFileLength);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // On failure the partial file is deleted and all download state is cleared before
            // returning, so no open prompt is shown.
            if( !m_bResult ) {
                if( m_DownloadFile != null )
                    Utility.deleteFile(m_DownloadFile.getAbsolutePath());
                Global.getMainActivity().toastMsg(String.format("File download failed. (%s)", m_strDownloadFileName), 2, false);
                m_DownloadFile = null;
                m_strDownloadFileName = null;
                m_nDownloadFileLength = 0;
                return;
            }

            // On success the user is asked whether to open the file; the positive button hands it
            // to an external viewer.
            final AlertDialog.Builder builder = new AlertDialog.Builder(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
            builder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
            builder.setMessage(Utility.getString(R.string.MLMSG_120));
            builder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int nResult = 0;

                    if( Global.g_pFileShareDialog != null )
                        Global.g_pFileShareDialog.CloseDialog();

                    try {
                        Intent newIntent = new Intent();
                        newIntent.setAction(android.content.Intent.ACTION_VIEW);

                        // An unknown MIME type leaves nResult at 0, which leads to the error
                        // notice below.
                        String strMimeType = Utility.getMimeType(m_DownloadFile.getAbsolutePath());
                        if( strMimeType != null ) {
                            Uri uri = null;
                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                                uri = FileProvider.getUriForFile(
                                    Global.getMainActivity(),
                                    "com.selvevo.videoschool.standard.fileprovider",
                                    m_DownloadFile);
                            }
                            else
                                uri = Uri.fromFile(m_DownloadFile);

                            if( uri != null ) {
                                // 버전 24인 경우 다른 방식으로 처리한다.
                                newIntent.setDataAndType(uri, strMimeType);
                                // Lets the receiving viewer read the content Uri without holding
                                // storage permission itself.
                                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Global.getMainActivity().startActivity(newIntent);
                                nResult = 1;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        nResult = 0;
                    }

                    // The file reference is cleared whether or not the viewer launched; the file
                    // itself stays on disk.
                    m_DownloadFile = null;

                    if( nResult != 1 )
                        Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR,
                                Utility.getString(R.string.MLMSG_231), false);
                }
            });
            builder.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_DownloadFile = null;
                }
            });

            final AlertDialog alert = builder.create();
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface dialog,
                                     int keyCode, android.view.KeyEvent event) {
                    // Volume keys are forwarded on key-down only and always consumed, so the
                    // dialog never handles them itself.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back dismisses the dialog without touching m_DownloadFile, which then
                        // stays set until the next download replaces it.
                        alert.dismiss();
                    }

                    return false;
                }
            });
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // The buttons are styled in onShow because the dialog's buttons are only
                    // available once it has been shown.
                    Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    btn.setTextSize(16);

                    btn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    btn.setTextSize(16);
                }
            });
            alert.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;
            // Uses the app's output stream type, so volume keys pressed while the dialog has focus
            // control the same stream as the call audio.
            alert.setVolumeControlStream(Global.g_nOutputStreamType);
            alert.show();

            // The name and length are cleared right after show, before the user answers;
            // m_DownloadFile is kept because the positive button still needs it.
            m_strDownloadFileName = null;
            m_nDownloadFileLength = 0;
        }
    }
}
