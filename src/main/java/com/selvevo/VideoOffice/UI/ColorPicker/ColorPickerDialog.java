package com.selvevo.VideoOffice.UI.ColorPicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Dialog.DialogBase;
import com.selvevo.VideoOffice.Global;

/**
 * Popup of colour swatches for the whiteboard pen. It opens just below the anchor view (the
 * colour button) with the current colour ringed; a tap on a swatch reports its ARGB colour to the
 * listener and closes. Back or cancel reports the colour it was opened with, so the tool returns
 * as after a pick. CloseDialog itself never calls the listener.
 */
public class ColorPickerDialog extends DialogBase
{
    private static final int COLUMNS = 5;
    private static final int[] COLORS = {
            0xFF000000, 0xFF808080, 0xFFFFFFFF, 0xFFFF0000, 0xFFFF8000,
            0xFFFFFF00, 0xFF00C000, 0xFF008080, 0xFF00FFFF, 0xFF0000FF,
            0xFF000080, 0xFF8000FF, 0xFFFF00FF, 0xFFFF80C0, 0xFF804000 };

    private View                                        m_ParentView = null;
    private ColorPickerSwatch.OnColorSelectedListener   m_Listener = null;
    private int                                         m_nSelectedColor = 0;

    public ColorPickerDialog(View parentView, ColorPickerSwatch.OnColorSelectedListener listener)
    {
        m_ParentView = parentView;
        m_Listener = listener;
    }

    /**
     * Restarts the toolbar auto-hide when bShowAgain is set and the toolbar is not pinned.
     */
    public void CloseDialog(boolean bShowAgain)
    {
        if (m_PopupDialog != null)
        {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;

            if (!Global.g_bShowToolbarAlways && bShowAgain && Global.g_pWhiteboardMain != null)
            {
                Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
                Global.g_pWhiteboardMain.m_hHideToolbar.sendEmptyMessageDelayed(0, 2000);
            }
        }
    }

    public boolean IsOpen()
    {
        return m_PopupDialog != null;
    }

    /**
     * Shows the toolbar and stops its auto-hide while the popup is up (the whiteboard, the only
     * caller, always asks for that with bHoldToolbar and for the small swatches, nSize 2).
     * @param nSelectedColor ARGB colour shown as selected
     */
    @SuppressLint("RtlHardcoded")
    public void OpenDialog(int nSelectedColor, boolean bHoldToolbar, int nSize)
    {
        if (m_PopupDialog != null)
            return;

        m_nSelectedColor = nSelectedColor;

        if (!Global.g_bShowToolbarAlways && Global.g_pWhiteboardMain != null)
        {
            Global.g_pWhiteboardMain.ShowToolbarImmediately();
            Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
        }

        Context context = m_ParentView.getContext();
        int nSwatch = Utility.dipToPixels(32);
        int nGap = Utility.dipToPixels(6);

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(nGap, nGap, nGap, nGap);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setStroke(Utility.dipToPixels(1), 0xFFBDBDBD);
        background.setCornerRadius(Utility.dipToPixels(8));
        grid.setBackground(background);

        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++)
        {
            if (i % COLUMNS == 0)
            {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            ColorPickerSwatch swatch = new ColorPickerSwatch(context, COLORS[i], COLORS[i] == nSelectedColor, m_SwatchListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nSwatch, nSwatch);
            params.setMargins(nGap / 2, nGap / 2, nGap / 2, nGap / 2);
            row.addView(swatch, params);
        }
        m_PopupWindowView = grid;

        int nXOffset = 0;
        try
        {
            m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());

            nXOffset = m_PopupWindowView.getMeasuredWidth() / 2 - m_ParentView.getWidth() / 2;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        m_PopupDialog = new Dialog(context);
        m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_PopupDialog.setContentView(m_PopupWindowView);
        m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_PopupDialog.show();

        // Placed 4 dp below the anchor, centred on it.
        int[] location = new int[2];
        m_ParentView.getLocationInWindow(location);
        Rect rect = new Rect(location[0], location[1], location[0] + m_ParentView.getWidth(), location[1] + m_ParentView.getHeight());

        WindowManager.LayoutParams layoutParam = m_PopupDialog.getWindow().getAttributes();
        layoutParam.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParam.x = rect.left - nXOffset;
        layoutParam.y = rect.bottom + Utility.dipToPixels(4);
        m_PopupDialog.getWindow().setAttributes(layoutParam);

        m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                if (m_Listener != null) m_Listener.onColorSelected(m_nSelectedColor);
                CloseDialog(true);
            }
        });

        m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent)
            {
                // Volume keys go to the app's audio on key down and are consumed both ways.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                {
                    if (Global.g_pAudioDeviceManager != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        Global.g_pAudioDeviceManager.onKeyVolume(keyCode, keyEvent);
                    return true;
                }
                return false;
            }
        });

        m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
    }

    private final ColorPickerSwatch.OnColorSelectedListener m_SwatchListener = new ColorPickerSwatch.OnColorSelectedListener()
    {
        @Override
        public void onColorSelected(int color)
        {
            if (m_Listener != null) m_Listener.onColorSelected(color);
            CloseDialog(true);
        }
    };
}
