/*
 * Hosts the whiteboard screen: a shared drawing view, a toolbar of drawing-tool check boxes, page
 * navigation buttons and the stroke, colour and document-list popups. Tool choices are not kept in
 * this object; they are written into WBGlobal fields such as g_nDrawSelect, g_nDrawColor and
 * g_nDrawPenWidth, which the drawing view reads. onCreateView must run before onViewCreated,
 * because onViewCreated may call DisableToolbar on the buttons found there. Network work goes
 * through Global.g_pSocketWBThread by way of single-message Handlers, so repeated requests
 * collapse into one pending message. The toolbar auto-hides three seconds after the last
 * interaction unless Global.g_bShowToolbarAlways is set.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.BaseFragment;
import com.selvevo.VideoOffice.UI.ColorPicker.ColorPickerDialog;
import com.selvevo.VideoOffice.UI.ColorPicker.ColorPickerSwatch;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself in Global.g_pWhiteboardMain while its view exists, so other code can reach its
 * public request and toolbar methods; also acts as the touch listener of the toolbar scroll view.
 */
public class WhiteboardFragment extends BaseFragment implements View.OnTouchListener {
    private LinearLayout m_ToolbarLayout = null;
    private HorizontalScrollView m_ToolbarScrollView = null;
    private Context m_Context = null;
    private FrameLayout m_DrawImageLayout = null;
    private FrameLayout m_DrawLayout = null;
    private View m_RootView = null;

    private RelativeLayout m_TopLayout = null;

    private Button m_Button_Prev = null;
    private Button m_Button_List = null;
    private Button m_Button_Next = null;

    private ImageButton m_Button_Prev_Bottom = null;
    private ImageButton m_Button_Next_Bottom = null;

    private CheckBox m_Button_Pen = null;
    private CheckBox m_Button_Stroke = null;
    /**
     * Colour tool button; besides its checked state it shows the current pen colour through
     * setColor, which is given ARGB values.
     */
    private ColorCheckBox m_Button_Color = null;
    private CheckBox m_Button_MaskPen = null;
    private CheckBox m_Button_Check = null;
    private CheckBox m_Button_Hand = null;
    private CheckBox m_Button_Eraser = null;
    private CheckBox m_Button_AllEraser = null;
    private CheckBox m_Button_Drag = null;

    /**
     * Shared click handler for every toolbar and navigation button. Before handling the clicked
     * view it closes any open settings, document-list, stroke or colour popup, so at most the
     * popup the branch opens stays visible. Because a CheckBox toggles itself before onClick runs,
     * each branch sets every tool box explicitly; tapping an already checked tool therefore leaves
     * it checked instead of clearing it.
     */
    private View.OnClickListener m_ToolMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
                Global.g_pSettingsMenu.CloseDialog();

            if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen())
                Global.g_pWhiteboardMenu.CloseDialog(false);

            if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen())
                Global.g_pStrokeSelectDialog.CloseDialog(false);

            if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen())
                Global.g_pColorPickerDialog.CloseDialog(false);

            WBGlobal.g_bWhpOn = false;

            // Pen tool: g_nDrawSelect 0 is the mode restored by the stroke and colour listeners
            // and by the clear-all action.
            if (v == m_Button_Pen) {
                m_Button_Pen.setChecked(true);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                WBGlobal.g_nDrawSelect = 0;
            }
            else if (v == m_Button_Stroke) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(true);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // The stroke box is only checked while the stroke popup is in use;
                // onStrokeSelected or SetDialogCloseAndPenSelect later puts the selection back on
                // the pen.
                if (Global.g_pStrokeSelectDialog != null) {
                    if (!Global.g_pStrokeSelectDialog.IsOpen()) {
                        Global.g_pStrokeSelectDialog.OpenDialog();
                    } else {
                        Global.g_pStrokeSelectDialog.CloseDialog(false);
                    }
                }
            }
            else if (v == m_Button_Color) {
                // Unlike the other branches, the pen and check boxes are not cleared here and
                // g_nDrawSelect is left unchanged, so onColorSelected can tell from m_Button_Check
                // whether to go back to check mode or to pen mode.
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(true);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // The picker is opened with the stored colour converted from RGB to ARGB; the
                // chosen colour comes back through m_ColorChangedListener.
                Global.g_pColorPickerDialog.OpenDialog(Utility.RGBtoARGB(WBGlobal.g_nDrawColor), true, 2);
            }
            else if (v == m_Button_MaskPen) {
                // The box has already toggled when this runs, so the flag is stored as the
                // opposite of the box's new checked state; no other tool box is touched.
                WBGlobal.g_bTransMaskPen = !m_Button_MaskPen.isChecked();
            }
            else if (v == m_Button_Check) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(true);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // Check tool selects drawing mode 6.
                WBGlobal.g_nDrawSelect = 6;
            }
            else if (v == m_Button_Hand) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(true);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // Hand tool selects drawing mode 8.
                WBGlobal.g_nDrawSelect = 8;
            }
            else if (v == m_Button_Eraser) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(true);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);

                // Eraser tool selects drawing mode 7.
                WBGlobal.g_nDrawSelect = 7;
            }
            else if (v == m_Button_AllEraser) {
                // Clear-all is an action, not a lasting tool: it empties the drawing data through
                // the shared view and then drops back to the pen with the clear-all box unchecked.
                if (WBGlobal.g_DrawView != null) {
                    WBGlobal.g_DrawView.WINIT_Upload();  // Draw 데이타 비우기
                }
                WBGlobal.g_nDrawSelect = 0;
                m_Button_Pen.setChecked(true);  // toggle on
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(false);
            }
            else if (v == m_Button_Drag) {
                m_Button_Pen.setChecked(false);
                m_Button_Stroke.setChecked(false);
                m_Button_Color.setChecked(false);
                m_Button_Check.setChecked(false);
                m_Button_Hand.setChecked(false);
                m_Button_Eraser.setChecked(false);
                m_Button_AllEraser.setChecked(false);
                m_Button_Drag.setChecked(true);

                // Drag tool selects drawing mode 9.
                WBGlobal.g_nDrawSelect = 9;
            }
            else if (v == m_Button_List) {
                // The document list cannot be opened while the full document information is still
                // downloading; the click then does nothing.
                if (!Global.g_bTotalDocInfoDownloading && Global.g_pWhiteboardMenu != null) {
                    if (!Global.g_pWhiteboardMenu.IsOpen())
                        Global.g_pWhiteboardMenu.OpenDialog();
                    else
                        Global.g_pWhiteboardMenu.CloseDialog(false);
                }
            }
            else if (v == m_Button_Prev || v == m_Button_Prev_Bottom) {
                // Previous page: copies the page table of the current document into a list, sorts
                // it with PacketMDPI.g_MDPIComperator, finds the current page by nPageID and asks
                // the server to move to the entry before it. Nothing is sent while the socket
                // thread reports busy or the document has fewer than two pages.
                try {
                    if (Global.g_pSocketWBThread != null && !Global.g_pSocketWBThread.IsBusy()) {
                        LongSparseArray<PacketMDPI> mdpitbl = Global.g_pSocketWBThread.GetPageInfoTbl(WBGlobal.g_nDocID);
                        if (mdpitbl != null && mdpitbl.size() > 1) {
                            List<PacketMDPI> mypageInfo = new ArrayList<PacketMDPI>(mdpitbl.size());
                            for (int i = 0; i < mdpitbl.size(); i++) {
                                mypageInfo.add(mdpitbl.valueAt(i));
                            }
                            Collections.sort(mypageInfo, PacketMDPI.g_MDPIComperator);
                            // If the current page is not found the index stays 0, so Previous
                            // sends nothing. Example: sorted pages [A, B, C] with current B gives
                            // index 1 and a request for A.
                            int nIndex = 0;
                            for (int i = 0; i < mypageInfo.size(); i++) {
                                if (mypageInfo.get(i).nPageID == WBGlobal.g_nCurrPageID) {
                                    nIndex = i;
                                    break;
                                }
                            }
                            if (nIndex > 0) {
                                PacketMDPI next_pkt = mypageInfo.get(nIndex - 1);
                                if (next_pkt != null) {
                                    // Only a request is sent here; the page change itself is
                                    // applied when the server's reply arrives (see
                                    // m_hReceivedMDRCCDP).
                                    Global.g_pSocketWBThread.Send_MDRCCDP(next_pkt.DocID, next_pkt.PageID);
                                }
                            }
                        }
                    }
                }
                catch ( Exception e) {
                    e.printStackTrace();
                }
            }
            else if (v == m_Button_Next || v == m_Button_Next_Bottom) {
                // Next page: same lookup as Previous, stepping one entry forward in the sorted
                // list.
                try {
                    if (Global.g_pSocketWBThread != null && !Global.g_pSocketWBThread.IsBusy()) {
                        LongSparseArray<PacketMDPI> mdpitbl = Global.g_pSocketWBThread.GetPageInfoTbl(WBGlobal.g_nDocID);
                        if (mdpitbl != null && mdpitbl.size() > 1) {
                            List<PacketMDPI> mypageInfo = new ArrayList<PacketMDPI>(mdpitbl.size());
                            for (int i = 0; i < mdpitbl.size(); i++) {
                                mypageInfo.add(mdpitbl.valueAt(i));
                            }
                            Collections.sort(mypageInfo, PacketMDPI.g_MDPIComperator);
                            int nIndex = 0;
                            for (int i = 0; i < mypageInfo.size(); i++) {
                                if (mypageInfo.get(i).nPageID == WBGlobal.g_nCurrPageID) {
                                    nIndex = i;
                                    break;
                                }
                            }
                            // With sorted pages [A, B, C], current B (index 1) sends C; current C
                            // (index 2 = size - 1) sends nothing; an unknown current page (index
                            // 0) sends B.
                            if (nIndex < mypageInfo.size() - 1) {
                                PacketMDPI next_pkt = mypageInfo.get(nIndex + 1);
                                if (next_pkt != null) {
                                    Global.g_pSocketWBThread.Send_MDRCCDP(next_pkt.DocID, next_pkt.PageID);
                                }
                            }
                        }
                    }
                }
                catch ( Exception e) {
                    e.printStackTrace();
                }
            }

            // Redraws after any toolbar change, since the view draws according to the WBGlobal
            // tool state just changed.
            if(WBGlobal.g_DrawView != null) {
                WBGlobal.g_DrawView.postInvalidate();
            }

            // Each click restarts the three-second auto-hide countdown, so the toolbar stays up
            // while it is being used.
            if (!Global.g_bShowToolbarAlways) {
                m_hHideToolbar.removeMessages(0);
                m_hHideToolbar.sendEmptyMessageDelayed(0, 3 * 1000);
            }
        }
    };

    /**
     * Called by the stroke popup. The pen is always reselected; the width is changed and saved to
     * preferences under "DrawPenWidth" only for a positive value, so zero or a negative value just
     * returns to the pen.
     */
    private StrokeSelectDialog.OnStrokeSelectedListener m_StrokeSelectedListener = new StrokeSelectDialog.OnStrokeSelectedListener() {
        @Override
        public void onStrokeSelected(int newStroke) {
            try {
                WBGlobal.g_nDrawSelect = 0;
                m_Button_Stroke.setChecked(false);
                m_Button_Pen.setChecked(true);
                if(newStroke > 0) {
                    WBGlobal.g_nDrawPenWidth = newStroke;
                    if(Global.g_Preferences != null) {
                        SharedPreferences.Editor editor = Global.g_Preferences.edit();
                        if(editor != null) {
                            editor.putInt("DrawPenWidth", WBGlobal.g_nDrawPenWidth);
                            editor.apply();
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by the colour picker. The colour is stored as RGB in WBGlobal and in preferences
     * under "DrawColor", while the button is given the original ARGB value.
     */
    private ColorPickerSwatch.OnColorSelectedListener m_ColorChangedListener = new ColorPickerSwatch.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int newColor) {
            try {
                WBGlobal.g_nDrawColor = Utility.ARGBtoRGB(newColor);
                m_Button_Color.setChecked(false);
                m_Button_Color.setColor(newColor, false);
                // Returns to check mode (6) if the check box was still checked when the picker
                // opened, otherwise to the pen (0).
                if(m_Button_Check.isChecked()) {
                    m_Button_Check.setChecked(true);
                    WBGlobal.g_nDrawSelect = 6;
                }
                else {
                    m_Button_Pen.setChecked(true);
                    WBGlobal.g_nDrawSelect = 0;
                }
                if(Global.g_Preferences != null) {
                    SharedPreferences.Editor editor = Global.g_Preferences.edit();
                    if(editor != null) {
                        editor.putInt("DrawColor", WBGlobal.g_nDrawColor);
                        editor.apply();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the floating video popup over the whiteboard layout when video sharing or small video
     * is enabled. Until Global.g_bVOInitialized is true it re-posts itself every 500 ms, so the
     * loop runs until initialisation finishes or onPause removes the message.
     */
    public Handler m_hOpenVideoDialog = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if(StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo) {
                if (Global.g_bVOInitialized) {
                    if (Global.g_pFloatingVideoDialog != null) {
                        Global.g_pFloatingVideoDialog.OpenDialog(m_TopLayout);
                    }
                } else {
                    m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
                }
            }
            return true;
        }
    });

    /**
     * Toggles the top toolbar: a hidden toolbar slides in and starts the auto-hide countdown, a
     * visible one is hidden at once without animation unless it is meant to stay up. The left bar
     * and the bottom toolbar are shown in every case, including observer mode, where the top
     * toolbar is never toggled.
     */
    public void ShowToolbar() {
        if( Global.g_pVOMain != null ) {
            Global.g_pVOMain.ShowLeftbar();
        }
        ShowBottomToolbar(m_ToolbarLayout);

        if( !StartupParam.m_bObserverMode ) {
            if (m_ToolbarLayout.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_in_vertical);
                m_ToolbarLayout.setAnimation(animation);
                m_ToolbarLayout.setVisibility(View.VISIBLE);
                if (!Global.g_bShowToolbarAlways) {
                    m_hHideToolbar.removeMessages(0);
                    m_hHideToolbar.sendEmptyMessageDelayed(0, 3 * 1000);
                }
            }
            else if( !Global.g_bShowToolbarAlways) {
                m_ToolbarLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the toolbar visible without animation and without starting the auto-hide countdown;
     * nothing happens in observer mode.
     */
    public void ShowToolbarImmediately() {
        if( !StartupParam.m_bObserverMode ) {
            if (m_ToolbarLayout.getVisibility() == View.GONE) {
                m_ToolbarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the popups and restores the tool selection the same way the stroke and colour
     * listeners would when a choice is made, so dismissing a popup never leaves the stroke or
     * colour box as the active tool.
     */
    public void SetDialogCloseAndPenSelect() {
        if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen()) {
            Global.g_pWhiteboardMenu.CloseDialog(false);
        }
        // Only when the stroke popup was actually open is the tool reset to the pen; otherwise the
        // current tool is kept.
        if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen()) {
            Global.g_pStrokeSelectDialog.CloseDialog(false);
            WBGlobal.g_nDrawSelect = 0;
            m_Button_Stroke.setChecked(false);
            m_Button_Pen.setChecked(true);
        }
        // Same rule as onColorSelected: back to check mode if the check box is still checked, else
        // back to the pen.
        if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen()) {
            Global.g_pColorPickerDialog.CloseDialog(false);
            m_Button_Color.setChecked(false);
            if(m_Button_Check.isChecked()) {
                m_Button_Check.setChecked(true);
                WBGlobal.g_nDrawSelect = 6;
            }
            else {
                m_Button_Pen.setChecked(true);
                WBGlobal.g_nDrawSelect = 0;
            }
        }
    }

    /**
     * Used when the user may not draw: closes the popups, disables every navigation and tool
     * button and hides the bottom arrows. Tool buttons are greyed by multiplying their background
     * with 0xFF888888; the list button is only disabled. Any exception is swallowed, so a missing
     * background ends the work early without an error.
     */
    public void DisableToolbar() {
        try {
            if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen()) {
                Global.g_pWhiteboardMenu.CloseDialog(false);
            }
            if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen()) {
                Global.g_pStrokeSelectDialog.CloseDialog(false);
            }
            if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen()) {
                Global.g_pColorPickerDialog.CloseDialog(false);
            }
            if(m_Button_Prev != null) {
                m_Button_Prev.setEnabled(false);
                m_Button_Prev.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Prev_Bottom != null) {
                m_Button_Prev_Bottom.setVisibility(View.GONE);
            }
            if(m_Button_List != null) {
                m_Button_List.setEnabled(false);
            }
            if(m_Button_Next != null) {
                m_Button_Next.setEnabled(false);
                m_Button_Next.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Next_Bottom != null) {
                m_Button_Next_Bottom.setVisibility(View.GONE);
            }
            if(m_Button_Pen != null) {
                m_Button_Pen.setEnabled(false);
                m_Button_Pen.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Stroke != null) {
                m_Button_Stroke.setEnabled(false);
                m_Button_Stroke.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Color != null) {
                m_Button_Color.setEnabled(false);
                m_Button_Color.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_MaskPen != null) {
                m_Button_MaskPen.setEnabled(false);
                m_Button_MaskPen.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Check != null) {
                m_Button_Check.setEnabled(false);
                m_Button_Check.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Hand != null) {
                m_Button_Hand.setEnabled(false);
                m_Button_Hand.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Eraser != null) {
                m_Button_Eraser.setEnabled(false);
                m_Button_Eraser.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_AllEraser != null) {
                m_Button_AllEraser.setEnabled(false);
                m_Button_AllEraser.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
            if(m_Button_Drag != null) {
                m_Button_Drag.setEnabled(false);
                m_Button_Drag.getBackground().setColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Reverses DisableToolbar: enables the buttons, clears the background colour filter with null
     * and shows the bottom arrows again. It does not reopen popups or change the selected tool.
     */
    public void EnableToolbar() {
        try {
            if(m_Button_Prev != null) {
                m_Button_Prev.setEnabled(true);
                m_Button_Prev.getBackground().setColorFilter(null);
            }
            if(m_Button_Prev_Bottom != null) {
                m_Button_Prev_Bottom.setVisibility(View.VISIBLE);
            }
            if(m_Button_List != null) {
                m_Button_List.setEnabled(true);
            }
            if(m_Button_Next != null) {
                m_Button_Next.setEnabled(true);
                m_Button_Next.getBackground().setColorFilter(null);
            }
            if(m_Button_Next_Bottom != null) {
                m_Button_Next_Bottom.setVisibility(View.VISIBLE);
            }
            if(m_Button_Pen != null) {
                m_Button_Pen.setEnabled(true);
                m_Button_Pen.getBackground().setColorFilter(null);
            }
            if(m_Button_Stroke != null) {
                m_Button_Stroke.setEnabled(true);
                m_Button_Stroke.getBackground().setColorFilter(null);
            }
            if(m_Button_Color != null) {
                m_Button_Color.setEnabled(true);
                m_Button_Color.getBackground().setColorFilter(null);
            }
            if(m_Button_MaskPen != null) {
                m_Button_MaskPen.setEnabled(true);
                m_Button_MaskPen.getBackground().setColorFilter(null);
            }
            if(m_Button_Check != null) {
                m_Button_Check.setEnabled(true);
                m_Button_Check.getBackground().setColorFilter(null);
            }
            if(m_Button_Hand != null) {
                m_Button_Hand.setEnabled(true);
                m_Button_Hand.getBackground().setColorFilter(null);
            }
            if(m_Button_Eraser != null) {
                m_Button_Eraser.setEnabled(true);
                m_Button_Eraser.getBackground().setColorFilter(null);
            }
            if(m_Button_AllEraser != null) {
                m_Button_AllEraser.setEnabled(true);
                m_Button_AllEraser.getBackground().setColorFilter(null);
            }
            if(m_Button_Drag != null) {
                m_Button_Drag.setEnabled(true);
                m_Button_Drag.getBackground().setColorFilter(null);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Asks the server for the current page information, but only while the channel is up (m_bWSOK)
     * and neither document-information download flag is set; otherwise the message is consumed
     * with nothing sent.
     */
    private Handler m_hRequestCurrentPageInfo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // With no manager or socket thread the callback returns false and the message is
            // simply dropped.
            if(Global.g_pVOManager == null || Global.g_pSocketWBThread == null) return false;
            if(Global.g_pVOManager.m_bWSOK && !Global.g_bTotalDocInfoDownloading && !WBGlobal.g_bTotalDocInfoDownloading) {
                Global.g_pSocketWBThread.Send_MDRCDP();

            }
            return true;
        }
    });

    /**
     * Asks the server for the current page image while the channel is up; scheduled through
     * RequestCurrentPageImageData.
     */
    private Handler m_hRequestCurrentPageImageData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(Global.g_pVOManager == null || Global.g_pSocketWBThread == null) return false;
            if(Global.g_pVOManager.m_bWSOK) {
                Global.g_pSocketWBThread.Send_MDRPD();
            }
            return true;
        }
    });

    /**
     * Asks the server for the current page's drawing data while the channel is up; scheduled
     * through RequestCurrentPageDrawData.
     */
    private Handler m_hRequestCurrentPageDrawData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(Global.g_pVOManager == null || Global.g_pSocketWBThread == null) return false;
            if(Global.g_pVOManager.m_bWSOK) {
                Global.g_pSocketWBThread.Send_MDRWBD();
            }
            return true;
        }
    });

    /**
     * Schedules one page-information request. If one is already pending it is kept unless
     * under_forced is true, in which case it is replaced by the new timing. Example: a pending 500
     * ms request followed by a call (0, false) still fires at 500 ms; the call (0, true) fires on
     * the next loop turn.
     */
    public void RequestCurrentPageInfo(int delay, boolean under_forced) {
        if(m_hRequestCurrentPageInfo.hasMessages(0)) {
            if(!under_forced) return;
            m_hRequestCurrentPageInfo.removeMessages(0);
        }
        // A delay of zero or less posts at once, but the request still runs later from the message
        // queue, never inside this call.
        if(delay > 0) {
            m_hRequestCurrentPageInfo.sendEmptyMessageDelayed(0, delay);
        }
        else {
            m_hRequestCurrentPageInfo.sendEmptyMessage(0);
        }
    }
    /**
     * Drops a pending page-information request; a request already running is not affected.
     */
    public void CancelRequestCurrentPageInfo() {
        if(m_hRequestCurrentPageInfo.hasMessages(0)) {
            m_hRequestCurrentPageInfo.removeMessages(0);
        }
    }
    /**
     * Same single-pending-message rule as RequestCurrentPageInfo, applied to the page image
     * request.
     */
    public void RequestCurrentPageImageData(int delay, boolean under_forced) {
        if(m_hRequestCurrentPageImageData.hasMessages(0)) {
            if(!under_forced) return;
            m_hRequestCurrentPageImageData.removeMessages(0);
        }
        if(delay > 0) {
            m_hRequestCurrentPageImageData.sendEmptyMessageDelayed(0, delay);
        }
        else {
            m_hRequestCurrentPageImageData.sendEmptyMessage(0);
        }
    }
    public void CancelRequestDownloadCurrentPageImageData() {
        if(m_hRequestCurrentPageImageData.hasMessages(0)) {
            m_hRequestCurrentPageImageData.removeMessages(0);
        }
    }
    /**
     * Same single-pending-message rule as RequestCurrentPageInfo, applied to the drawing data
     * request.
     */
    public void RequestCurrentPageDrawData(int delay, boolean under_forced) {
        if(m_hRequestCurrentPageDrawData.hasMessages(0)) {
            if(!under_forced) return;
            m_hRequestCurrentPageDrawData.removeMessages(0);
        }
        if(delay > 0) {
            m_hRequestCurrentPageDrawData.sendEmptyMessageDelayed(0, delay);
        }
        else {
            m_hRequestCurrentPageDrawData.sendEmptyMessage(0);
        }
    }

    /**
     * Receives the server's reply to a page-change request as a String in msg.obj and hands it to
     * the socket thread on this handler's thread, so the page switch happens on the same thread as
     * the other handlers here.
     */
    public Handler m_hReceivedMDRCCDP = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String xmlResult = (String)msg.obj;
            if(Global.g_pSocketWBThread != null) {
                Global.g_pSocketWBThread.ProcessMDRCCDP(xmlResult);
            }
            return true;
        }
    });

    /**
     * Auto-hide timer target. If any of the three popups is open the toolbar is left up and no new
     * countdown is posted, so it stays until the next show or click restarts the timer.
     */
    public Handler m_hHideToolbar = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (Global.g_pWhiteboardMenu != null && Global.g_pWhiteboardMenu.IsOpen()) {
                return true;
            }
            if (Global.g_pStrokeSelectDialog != null && Global.g_pStrokeSelectDialog.IsOpen()) {
                return true;
            }
            if (Global.g_pColorPickerDialog != null && Global.g_pColorPickerDialog.IsOpen()) {
                return true;
            }

            try {
                if(Global.getMainActivity() != null) {
                    // The setting is checked again here because it can change after the message
                    // was queued.
                    if (!Global.g_bShowToolbarAlways) {
                        Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_out_vertical);
                        m_ToolbarLayout.setAnimation(animation);
                        m_ToolbarLayout.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
    });

    /**
     * The first page-information request is sent 100 ms after the activity is created, through the
     * handler directly, so it bypasses the pending-request check of RequestCurrentPageInfo.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_hRequestCurrentPageInfo.sendEmptyMessageDelayed(0, 100);
    }

	/**
	 * Builds the view and wires every button to the shared click listener; the fixed layout is
	 * used when the toolbar must stay up. If inflation fails it returns null and none of the
	 * buttons, popups or media player are set up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered before inflation, so Global.g_pWhiteboardMain is set even when this method
        // returns null.
        Global.g_pWhiteboardMain = this;
        try {
            if (Global.g_bShowToolbarAlways)
                m_RootView = inflater.inflate(R.layout.fragment_whiteboard_fixed, container, false);
            else
                m_RootView = inflater.inflate(R.layout.fragment_whiteboard, container, false);
        } catch (Exception e) {
            m_RootView = null;
        }

        if(m_RootView == null) {
            return null;
        }

        m_TopLayout = m_RootView.findViewById(R.id.whiteboard_layout);

        m_Button_Prev = m_RootView.findViewById(R.id.btn_prev);
        m_Button_Prev.setOnClickListener(m_ToolMenuClickListener);
        m_Button_List = m_RootView.findViewById(R.id.btn_show_list);
        m_Button_List.setOnClickListener(m_ToolMenuClickListener);
        m_Button_List.setText(Utility.getString(R.string.document_list));
        m_Button_Next = m_RootView.findViewById(R.id.btn_next);
        m_Button_Next.setOnClickListener(m_ToolMenuClickListener);

        m_Button_Prev_Bottom = m_RootView.findViewById(R.id.wb_btn_prev);
        m_Button_Prev_Bottom.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Next_Bottom = m_RootView.findViewById(R.id.wb_btn_next);
        m_Button_Next_Bottom.setOnClickListener(m_ToolMenuClickListener);

        m_Button_Pen = m_RootView.findViewById(R.id.btn_whiteboard_pen);
        m_Button_Pen.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Stroke = m_RootView.findViewById(R.id.btn_whiteboard_stroke);
        m_Button_Stroke.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Color = m_RootView.findViewById(R.id.btn_whiteboard_color);
        m_Button_Color.setOnClickListener(m_ToolMenuClickListener);
        m_Button_MaskPen = m_RootView.findViewById(R.id.btn_whiteboard_maskpen);
        m_Button_MaskPen.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Check = m_RootView.findViewById(R.id.btn_whiteboard_check);
        m_Button_Check.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Hand = m_RootView.findViewById(R.id.btn_whiteboard_hand);
        m_Button_Hand.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Eraser = m_RootView.findViewById(R.id.btn_whiteboard_eraser);
        m_Button_Eraser.setOnClickListener(m_ToolMenuClickListener);
        m_Button_AllEraser = m_RootView.findViewById(R.id.btn_whiteboard_alleraser);
        m_Button_AllEraser.setOnClickListener(m_ToolMenuClickListener);
        m_Button_Drag = m_RootView.findViewById(R.id.btn_whiteboard_drag);
        m_Button_Drag.setOnClickListener(m_ToolMenuClickListener);

        // The popups are created anchored to their buttons and stored in Global, where the click
        // listener, the touch handler and the hide timer find them; onDestroyPrcs closes and
        // clears them.
        Global.g_pStrokeSelectDialog = new StrokeSelectDialog(m_Button_Stroke, m_StrokeSelectedListener);
        Global.g_pColorPickerDialog = new ColorPickerDialog(m_Button_Color, m_ColorChangedListener);

        // Every new view starts on the pen, matching the checked pen box.
        WBGlobal.g_nDrawSelect = 0;
        m_Button_Pen.setChecked(true);

        Global.g_pWhiteboardMenu = new WhiteboardMenu(m_Button_List);

        // The shared media player is created once and reused; if Init fails it is closed and
        // cleared so the next view creation tries again.
        if(StartupParam.m_bUseMediaSharing) {
            if (Global.g_pMediaPlayer == null) {
                Global.g_pMediaPlayer = new ChannelView(m_RootView.getContext(), null, false);
                if (!Global.g_pMediaPlayer.Init(0, (short) 256, (short) 256)) {
                    Global.g_pMediaPlayer.Close(true);
                    Global.g_pMediaPlayer = null;
                }
            }
        }

        return m_RootView;
    }

    /**
     * Tears down after the base class is destroyed; the popups and drawing views are released in
     * onDestroyPrcs.
     */
    @Override
    public void onDestroy() {
        if(StartupParam.m_bDebugMode) {
            VOALogger.debug("WhiteboardFragment", "onDestroy", "onDestroy() called");
        }
        super.onDestroy();
        onDestroyPrcs();
    }

    /**
     * Detaching the views matters because WBGlobal.g_DrawView outlives this fragment and is added
     * again in the next onViewCreated, and a view can have only one parent. The popups are closed
     * and their Global references cleared so no later call reaches this fragment's buttons.
     */
    public void onDestroyPrcs() {
        if(m_DrawImageLayout != null) {
            m_DrawImageLayout.removeAllViews();
        }
        if(m_DrawLayout != null) {
            m_DrawLayout.removeAllViews();
        }

        if (Global.g_pWhiteboardMenu != null) {
            Global.g_pWhiteboardMenu.CloseDialog(false);
            Global.g_pWhiteboardMenu = null;
        }
        if (Global.g_pFloatingVideoDialog != null && Global.g_pFloatingVideoDialog.IsOpen()) {
            Global.g_pFloatingVideoDialog.CloseDialog();
        }
        if (Global.g_pStrokeSelectDialog != null) {
            Global.g_pStrokeSelectDialog.CloseDialog(false);
            Global.g_pStrokeSelectDialog = null;
        }
        if (Global.g_pColorPickerDialog != null) {
            Global.g_pColorPickerDialog.CloseDialog(false);
            Global.g_pColorPickerDialog = null;
        }
        Global.g_pWhiteboardMain = null;
    }

    /**
     * Stops any running fling on the drawing view, cancels the pending video-popup retry and
     * closes the floating video popup, so nothing from this screen acts while it is in the
     * background.
     */
    @Override
    public void onPause() {
        VOALogger.debug("WhiteboardFragment", "onPause", "onPause() called");
        super.onPause();
        if(WBGlobal.g_DrawView != null) {
            WBGlobal.g_DrawView.CancelFling();
        }
        m_hOpenVideoDialog.removeMessages(0);
        if (Global.g_pFloatingVideoDialog != null && Global.g_pFloatingVideoDialog.IsOpen()) {
            Global.g_pFloatingVideoDialog.CloseDialog();
        }
    }

    /**
     * Turns video rendering on and reopens the floating video popup, straight away if
     * initialisation is done, otherwise through the 500 ms retry loop.
     */
    @Override
    public void onResume() {
        VOALogger.debug("WhiteboardFragment", "onResume", "onResume() called");
        Global.g_bVideoRender = true;
        super.onResume();
        if (Global.g_bVOInitialized) {
            m_hOpenVideoDialog.sendEmptyMessage(0);
        }
        else {
            m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Touches on the toolbar scroll view close the popups and settings menu and reselect the pen.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SetDialogCloseAndPenSelect();

        if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen()) {
            Global.g_pSettingsMenu.CloseDialog();
        }

        // While the desktop share sidebar is open the countdown is not restarted.
        if(Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen()) {
            return false;
        }

        // Only the first finger-down restarts the countdown, not every move of a scroll.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(v == m_ToolbarScrollView) {
                m_hHideToolbar.removeMessages(0);
                m_hHideToolbar.sendEmptyMessageDelayed(0, 3 * 1000);
            }
        }
        // Returning false lets the scroll view still handle the touch and scroll normally.
        return false;
    }

    /**
     * Finishes setup once the layout exists: toolbar visibility, the drawing permission check and
     * placement of the drawing view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_Context = view.getContext();

        m_ToolbarLayout = view.findViewById(R.id.toolbar_layout);

        // In observer mode the toolbar is always hidden; otherwise it starts hidden in auto-hide
        // mode and its buttons are disabled when the user lacks whiteboard draw authority.
        if(!StartupParam.m_bObserverMode) {
            if (!Global.g_bShowToolbarAlways) {
                m_ToolbarLayout.setVisibility(View.GONE);
            }
            if (!Global.g_MyAuthority.bWhiteboardDraw) {
                DisableToolbar();
            }
        }
        else {
            m_ToolbarLayout.setVisibility(View.GONE);
        }
        m_ToolbarScrollView = view.findViewById(R.id.toolbar_scrollview);
        m_ToolbarScrollView.setOnTouchListener(this);

        // The drawing view is created only once and kept in WBGlobal, so strokes and state survive
        // a recreated fragment.
        if(WBGlobal.g_DrawView == null)
            WBGlobal.g_DrawView = new WhiteboardView(m_Context);

        m_DrawLayout = view.findViewById(R.id.frameview);
        m_DrawLayout.addView(WBGlobal.g_DrawView);

        // The colour button is brought in line with the stored pen colour, converted from RGB to
        // ARGB as onColorSelected does.
        WBGlobal.g_nSelectMode = 1;
        if(m_Button_Color != null) {
            m_Button_Color.setColor(Utility.RGBtoARGB(WBGlobal.g_nDrawColor), false);
        }

    }
}
