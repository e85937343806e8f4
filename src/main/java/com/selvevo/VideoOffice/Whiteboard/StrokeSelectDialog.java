/*
 * Shows a small popup under an anchor view with five pen-width buttons and reports the chosen
 * width, 1 to 5, through OnStrokeSelectedListener. OpenDialog inflates the layout, marks the
 * button matching WBGlobal.g_nDrawPenWidth as selected, and measures the content so it can be
 * centered under the anchor. It then wires the click, cancel and key handlers. A button click, a
 * cancel or the back key each end in CloseDialog, which dismisses the popup, may restart the
 * toolbar's auto-hide timer and then reports 0 to the listener. While the popup is open, the
 * whiteboard toolbar is kept shown unless it is already set to stay visible.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Dialog.DialogBase;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

public class StrokeSelectDialog extends DialogBase
{
    /**
     * Receives the chosen width on a click and the current WBGlobal.g_nDrawPenWidth on cancel or
     * back. Each CloseDialog call also sends it 0, so closing from inside the popup delivers two
     * callbacks: the value first, then 0.
     */
    private OnStrokeSelectedListener        m_Listener = null;
    private View                            m_ParentView = null;
    private Button                          m_Button_Stroke_1 = null;
    private Button                          m_Button_Stroke_2 = null;
    private Button                          m_Button_Stroke_3 = null;
    private Button                          m_Button_Stroke_4 = null;
    private Button                          m_Button_Stroke_5 = null;
    /**
     * Set true only after the dialog is shown, and false only when CloseDialog dismisses it.
     */
    private boolean                         m_bIsOpen = false;

    public interface OnStrokeSelectedListener
    {
        public void onStrokeSelected(int nWidth);
    }

    /**
     * The anchor view positions the popup and supplies the Context for inflation and for the
     * Dialog. Nothing is built until OpenDialog runs.
     */
    public StrokeSelectDialog(View parentView, OnStrokeSelectedListener listener)
    {
        m_ParentView = parentView;
        m_Listener = listener;
    }

    /**
     * When no dialog is open, the dismiss block is skipped, yet the listener is still called with
     * 0.
     */
    public void CloseDialog(boolean bShowAgain)
    {
        if (m_PopupDialog != null)
        {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;

            // Any pending hide message is removed first so only one is queued, then hiding is
            // rescheduled 2000 ms later.
            if (!Global.g_bShowToolbarAlways && bShowAgain)
            {
                Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
                Global.g_pWhiteboardMain.m_hHideToolbar.sendEmptyMessageDelayed(0, 2000);
            }
        }

        if (m_Listener != null)
            m_Listener.onStrokeSelected(0);
    }

    public boolean IsOpen()
    {
        return m_bIsOpen;
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog()
    {
        // A second call while a dialog exists returns here, so one instance never holds two
        // popups.
        if (m_PopupDialog != null)
            return;

        int nXOffset = 0;

        // Shows the toolbar now and cancels its pending hide, so it stays visible while a width is
        // picked. CloseDialog(true) schedules the hide again.
        if (!Global.g_bShowToolbarAlways && Global.g_pWhiteboardMain != null)
        {
            Global.g_pWhiteboardMain.ShowToolbarImmediately();
            Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
        }

        LayoutInflater inflator = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_PopupWindowView = inflator.inflate(R.layout.dialog_stroke_select, null, false);

        // Each button shares one click listener. The button whose width equals
        // WBGlobal.g_nDrawPenWidth starts selected, and a width outside 1 to 5 leaves none
        // selected.
        m_Button_Stroke_1 = (Button) m_PopupWindowView.findViewById(R.id.pen_stroke_line1);
        m_Button_Stroke_1.setOnClickListener(m_ButtonListener);

        if (WBGlobal.g_nDrawPenWidth == 1)
            m_Button_Stroke_1.setSelected(true);

        m_Button_Stroke_2 = (Button) m_PopupWindowView.findViewById(R.id.pen_stroke_line2);
        m_Button_Stroke_2.setOnClickListener(m_ButtonListener);

        if (WBGlobal.g_nDrawPenWidth == 2)
            m_Button_Stroke_2.setSelected(true);

        m_Button_Stroke_3 = (Button) m_PopupWindowView.findViewById(R.id.pen_stroke_line3);
        m_Button_Stroke_3.setOnClickListener(m_ButtonListener);

        if (WBGlobal.g_nDrawPenWidth == 3)
            m_Button_Stroke_3.setSelected(true);

        m_Button_Stroke_4 = (Button) m_PopupWindowView.findViewById(R.id.pen_stroke_line4);
        m_Button_Stroke_4.setOnClickListener(m_ButtonListener);

        if (WBGlobal.g_nDrawPenWidth == 4)
            m_Button_Stroke_4.setSelected(true);

        m_Button_Stroke_5 = (Button) m_PopupWindowView.findViewById(R.id.pen_stroke_line5);
        m_Button_Stroke_5.setOnClickListener(m_ButtonListener);

        if (WBGlobal.g_nDrawPenWidth == 5)
            m_Button_Stroke_5.setSelected(true);

        try
        {
            // The view is not attached yet, so it is measured with UNSPECIFIED specs to get its
            // natural size for the offset below.
            m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());

            // Half the popup width minus half the anchor width. Example: anchor at x 100 with
            // width 40 and popup width 200 gives offset 100 - 20 = 80, so x = 20 and both centers
            // sit at 120.
            nXOffset = m_PopupWindowView.getMeasuredWidth() / 2 - m_ParentView.getWidth() / 2;
        }
        catch (Exception e)
        {
            // If measuring fails, the offset stays 0 and the popup's left edge lines up with the
            // anchor's.
            e.printStackTrace();
        }

        m_PopupDialog = new Dialog(m_ParentView.getContext());
        m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_PopupDialog.setContentView(m_PopupWindowView);
        // The background is transparent and nothing behind is dimmed. The window is shown not
        // focusable and made focusable once it is up, so its key listener receives key events.
        m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        m_PopupDialog.show();
        m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        m_bIsOpen = true;

        int[] location = new int[2];

        // Anchor position in its window, combined with the anchor size to form the rectangle the
        // popup is placed against.
        m_ParentView.getLocationInWindow(location);

        Rect rect = new Rect(location[0], location[1], location[0] + m_ParentView.getWidth(), location[1] + m_ParentView.getHeight());

        WindowManager.LayoutParams layoutParam = m_PopupDialog.getWindow().getAttributes();

        // LEFT|TOP gravity makes x and y offsets from the top-left corner, putting the popup 4 dp
        // below the anchor's bottom edge.
        layoutParam.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParam.x = rect.left - nXOffset;
        layoutParam.y = rect.bottom + Utility.dipToPixels(4);

        m_PopupDialog.getWindow().setAttributes(layoutParam);
        m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                // Reports the unchanged current width; the close that follows then reports 0.
                m_Listener.onStrokeSelected(WBGlobal.g_nDrawPenWidth);

                CloseDialog(true);
            }
        });

        m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
            {
                // Volume keys go to the audio device manager on key-down only, but both down and
                // up are consumed by returning true.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                {
                    if (Global.g_pAudioDeviceManager != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        Global.g_pAudioDeviceManager.onKeyVolume(keyCode, keyEvent);

                    return true;
                }

                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch (keyCode)
                    {
                        // On key-down, reports the current width and closes.
                        case KeyEvent.KEYCODE_BACK:
                            m_Listener.onStrokeSelected(WBGlobal.g_nDrawPenWidth);

                            CloseDialog(true);
                    }
                }

                // Returning false leaves every other key, back included, to the dialog's default
                // handling.
                return false;
            }
        });

        m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

    }

    /**
     * Maps the clicked view to a width by identity against the five stored buttons. Any other view
     * reports no width but still closes the popup.
     */
    private View.OnClickListener                m_ButtonListener = new View.OnClickListener()
                                                                   {
                                                                       @Override
                                                                       public void onClick(View view)
                                                                       {
                                                                           if (view == m_Button_Stroke_1)
                                                                               m_Listener.onStrokeSelected(1);
                                                                           else if (view == m_Button_Stroke_2)
                                                                               m_Listener.onStrokeSelected(2);
                                                                           else if (view == m_Button_Stroke_3)
                                                                               m_Listener.onStrokeSelected(3);
                                                                           else if (view == m_Button_Stroke_4)
                                                                               m_Listener.onStrokeSelected(4);
                                                                           else if (view == m_Button_Stroke_5)
                                                                               m_Listener.onStrokeSelected(5);

                                                                           // The listener then receives 0 right after the
                                                                           // chosen width.
                                                                           CloseDialog(true);
                                                                       }
                                                                   };
}
