/*
 * Base class for the floating video popup, whose subclasses override the empty OpenDialog,
 * CloseDialog, UpdateChannelView and setVolumeControlStream hooks. It holds the popup's dialog,
 * root view, camera surface and forward edit text as public fields, which subclasses fill in when
 * they open. It also keeps the popup in immersive full screen. A system UI visibility change that
 * brings back the navigation bar starts a 3-second timer, and when the timer fires,
 * enableFullScreen hides the bars again. showIme and toggleIme drive the soft keyboard through the
 * forward edit text.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvevo.VideoOffice.DesktopShare.ForwardEditText;
import com.selvevo.VideoOffice.Global;

public class FloatingVideoDialog implements View.OnSystemUiVisibilityChangeListener, View.OnTouchListener {
    public SurfaceView m_CameraSurfaceView = null;
    public Dialog m_PopupDialog = null;
    public View m_PopupWindowView = null;
    public ForwardEditText m_ForwardEditText = null;
    public boolean m_bIsOpen = false;
    public boolean m_bIsMoveable = false;

    private int m_nLastSystemUIVisibility = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed re-hide runs on that thread.
     */
    private final android.os.Handler m_LeanBackHandler = new Handler();
    private final Runnable m_EnterLeanback = new Runnable() {
        @Override
        public void run() {
            enableFullScreen(true);
        }
    };

    public void CloseDialog() { }

    public void OpenDialog(View parenView) { }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    public boolean IsMoveable() {
        return m_bIsMoveable;
    }

    @SuppressLint("NewApi")
    public void enableFullScreen(boolean enable) {
        try {
            // These layout flags are set in both modes, so content is always laid out as if the
            // bars were hidden and does not jump when they appear or disappear.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (enable) {
                // Only the enable path actually hides the bars. With false, just the layout flags
                // are applied and the bars show.
                flags |=  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
            }

            if (m_PopupWindowView != null) {
                // Does nothing until a subclass has inflated m_PopupWindowView.
                m_PopupWindowView.setSystemUiVisibility(flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // When the navigation bar comes back after being hidden,
        // schedule a return to full screen.
        int diff = m_nLastSystemUIVisibility ^ visibility;
        m_nLastSystemUIVisibility = visibility;
        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            resetHideTimer();
        }
    }

    public void resetHideTimer() {
        // Removing the pending runnable first means repeated calls leave a single callback, which
        // fires 3000 ms after the most recent call.
        m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
        m_LeanBackHandler.postDelayed(m_EnterLeanback, 3000);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false so the base popup does not consume touches; FloatingVideoDialogM1
        // overrides this to support dragging.
        return false;
    }

    public void showIme(boolean bShow) {
        try {
            if (m_ForwardEditText != null) {
                // Asks the main activity for the input method service, so Global.getMainActivity()
                // must be set. Any exception is caught and only printed.
                InputMethodManager imm = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (bShow)
                    imm.showSoftInput(m_ForwardEditText, 0);
                else
                    imm.hideSoftInputFromWindow(m_ForwardEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleIme() {
        try {
            if (m_ForwardEditText != null) {
                InputMethodManager imm = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps a keyboard shown by this toggle open until it is toggled or
                // hidden explicitly.
                imm.toggleSoftInputFromWindow(m_ForwardEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVolumeControlStream(int nStreamType) {
    }

    public void UpdateChannelView() { }
}
