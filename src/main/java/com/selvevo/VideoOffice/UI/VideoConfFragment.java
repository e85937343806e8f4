/*
 * Shows the conference video grid for one named video mode and lets the user switch modes, swap
 * participants between slots by dragging, and reveal a mode toolbar. newInstance stores the mode
 * string as an argument, and onCreateView reads it, inflates the matching layout and sets how many
 * slots that layout holds. onViewCreated then binds the first that many entries of the shared
 * Global.g_ChannelLayout array to the slot views and wires the toolbar buttons, and
 * onActivityCreated places the slots of the MA, MB and MC modes once layout has run. onPause
 * closes and clears those entries and onResume builds them again, so the entries exist only while
 * the fragment is resumed. Touches bring up the toolbar, a handler hides it again three seconds
 * later, and mode changes and slot swaps go out as Global.g_pVOManager messages.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videoschool.standard.R;

/**
 * The fragment is its own drag, touch and long-click listener. A long click on a channel view
 * starts a drag, onDrag turns a drop on another slot into reassignment messages, and onTouch
 * brings up the toolbar. The m_bVideoDragPrcs flag is set when a drag starts and cleared when it
 * ends, and ShowToolbar does nothing while it is set.
 */
@SuppressLint("ValidFragment")
public class VideoConfFragment extends BaseFragment implements View.OnDragListener, View.OnTouchListener, View.OnLongClickListener {
	/**
	 * Bound only in the single-video modes (MHD, M1, M1S and their suffixed forms), so it stays
	 * null in every other mode.
	 */
	public ImageView m_FullScreenButton = null;
	
	/**
	 * Null until onCreateView reads it from the arguments. The click listener and
	 * onActivityCreated call methods on it, so they depend on onCreateView having run first.
	 */
	private String m_strVideoMode = null;
	
	/**
	 * Upper bound for every loop over Global.g_ChannelLayout. onCreateView sets it to between 1
	 * and 90, so the shared array must hold at least 90 entries for the largest mode.
	 */
	public short m_nMaxVideoCount = 1;
	/**
	 * Cleared only for the single-video modes. onDrag and onLongClick check it together with the
	 * captain flag before doing anything, and onViewCreated copies it to Global.g_bAllowDrag.
	 */
	private boolean m_bAllowDrag = true;
	/**
	 * Root view saved by onViewCreated so that onResumePrcs can find the slot views again after
	 * onPausePrcs has discarded the layouts.
	 */
	private View m_MainView = null;
	private HorizontalScrollView m_ToolbarScrollView = null;
	private LinearLayout m_ToolbarLayout = null;
	private RelativeLayout m_LayoutContainer = null;
	
	/**
	 * All the mode buttons stay null until onViewCreated looks them up. That is why DisableToolbar
	 * and EnableToolbar check each one before using it.
	 */
	private RadioButton m_Button_HD = null;
	private RadioButton m_Button_M1 = null;
	private RadioButton m_Button_M1S = null;
	private RadioButton m_Button_MHDP1 = null;
	private RadioButton m_Button_M1P1 = null;
	private RadioButton m_Button_M2 = null;
	private RadioButton m_Button_M4 = null;
	private RadioButton m_Button_M5 = null;
	private RadioButton m_Button_M6 = null;
	private RadioButton m_Button_M8 = null;
	private RadioButton m_Button_M10 = null;
	private RadioButton m_Button_M13 = null;
	private RadioButton m_Button_M16 = null;
	private RadioButton m_Button_MA = null;
	private RadioButton m_Button_MB = null;
	private RadioButton m_Button_MC = null;
	
	/**
	 * Only the captain reacts. The CAFS message goes out only when a manager exists, but the local
	 * switch to full screen happens either way.
	 */
	View.OnClickListener m_FullScreenClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (Global.g_bIsCaptain)
			{
				if (Global.g_pVOManager != null) {
					Global.g_pVOManager.Send_CAFS();	
				}
				Global.g_pVOMain.SetVideoFullScreen(true, true);
			}
		}
	};
	
	/**
	 * Sends a mode-change request only when the user has the mode-change authority. The hide timer
	 * is restarted on every click, with or without that authority.
	 */
	View.OnClickListener m_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{			
			// Runs before the authority check, so any tap on a mode button closes an open settings
			// menu.
			if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
				Global.g_pSettingsMenu.CloseDialog();
			
			if (Global.g_MyAuthority.bVideoModeChange)
			{
				String strNewVideoMode = null;
				
				// Maps the clicked button to its mode string. Any view not matched, m_Button_M16
				// included, falls through to "M16".
				if (v == m_Button_HD)
					strNewVideoMode = "MHD";
				else if (v == m_Button_M1)
					strNewVideoMode = "M1";
				else if (v == m_Button_M1S)
					strNewVideoMode = "M1S";
				else if (v == m_Button_MHDP1)
					strNewVideoMode = "MHDP1";
				else if (v == m_Button_M1P1)
					strNewVideoMode = "M1P1";
				else if (v == m_Button_M2)
					strNewVideoMode = "M2";				
				else if (v == m_Button_M4)
					strNewVideoMode = "M4";
				else if (v == m_Button_M5)
					strNewVideoMode = "M5";
				else if (v == m_Button_M6)
					strNewVideoMode = "M6";
				else if (v == m_Button_M8)
					strNewVideoMode = "M8";
				else if (v == m_Button_M10)
					strNewVideoMode = "M10";
				else if (v == m_Button_M13)
					strNewVideoMode = "M13";
				else if (v == m_Button_MA)
					strNewVideoMode = "MA";
				else if (v == m_Button_MB)
					strNewVideoMode = "MB";
				else if (v == m_Button_MC)
					strNewVideoMode = "MC";
				else 
					strNewVideoMode = "M16";
				
				// The comparison ignores case, so clicking the button of the current mode (for
				// example "M4" while m_strVideoMode is "m4") sends nothing and does not rebuild
				// the view.
				if (!m_strVideoMode.equalsIgnoreCase(strNewVideoMode))
				{
					if (Global.g_pVOManager != null)
					{
						// The request goes to the server first, and then the local view is rebuilt
						// with the same mode string.
						Global.g_pVOManager.Send_CWS(null, strNewVideoMode);	
					}
					
					if (Global.g_pVOMain != null) {
						// The new mode is passed in both mode arguments, and the current
						// Global.g_strViewMode is kept unchanged.
						Global.g_pVOMain.ChangeView(Global.g_strViewMode, strNewVideoMode, strNewVideoMode, false);
					}
				}
			}
			
			// removeMessages followed by sendEmptyMessageDelayed moves the hide time forward
			// instead of queuing a second message. For example, clicks at 0 s and 2 s hide the
			// toolbar at 5 s, not at 3 s.
			if (!Global.g_bShowToolbarAlways)
			{
				m_hHideToolbar.removeMessages(0);
				m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};
	
	/**
	 * Any message hides the toolbar. Senders always use what 0 with a 3000 ms delay and remove the
	 * pending one first, so at most one hide is waiting at a time. The handler uses the looper of
	 * the thread that constructs the fragment.
	 */
	public Handler m_hHideToolbar = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				// The always-show flag is checked again when the message arrives, so a hide queued
				// before the flag was set does not remove a toolbar that is meant to stay up.
				if (Global.g_pVOMain != null && !Global.g_bShowToolbarAlways) {
					Animation bottomDown = AnimationUtils.loadAnimation(Global.g_pVOMain.getApplicationContext(), R.anim.slide_out_vertical);
					// The slide-out animation is attached before the visibility changes, so the
					// toolbar animates out rather than vanishing at once.
					m_ToolbarLayout.setAnimation(bottomDown);
					m_ToolbarLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				// Failures, such as the toolbar not yet being bound, are only printed. Returning
				// true marks the message as handled.
				e.printStackTrace();
			}
			
			return true;
		}
	});
	
	/**
	 * The mode travels in the fragment arguments under "VideoMode", so the system can recreate the
	 * fragment with the same mode.
	 */
	public static VideoConfFragment newInstance(String strVideoMode)
	{
		VideoConfFragment fragment = new VideoConfFragment();
		Bundle args = new Bundle(); 
		args.putString("VideoMode", strVideoMode);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Greys out and disables every mode button that has been bound, and skips any that are still
	 * null. Exceptions are swallowed, so a failure on one button leaves the buttons after it
	 * unchanged.
	 */
	public void DisableToolbar()
	{
		try {
			if (m_Button_HD != null) {
				m_Button_HD.setEnabled(false);		
				// A MULTIPLY filter with gray darkens the existing background instead of replacing
				// it, and EnableToolbar undoes this by clearing the filter.
				m_Button_HD.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M1 != null) {
				m_Button_M1.setEnabled(false);			
				m_Button_M1.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M1S != null) {
				m_Button_M1S.setEnabled(false);			
				m_Button_M1S.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M1P1 != null) {
				m_Button_M1P1.setEnabled(false);		
				m_Button_M1P1.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_MHDP1 != null) {
				m_Button_MHDP1.setEnabled(false);		
				m_Button_MHDP1.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M2 != null) {
				m_Button_M2.setEnabled(false);
				m_Button_M2.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M4 != null) {
				m_Button_M4.setEnabled(false);		
				m_Button_M4.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M5 != null) {
				m_Button_M5.setEnabled(false);		
				m_Button_M5.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M6 != null) {
				m_Button_M6.setEnabled(false);		
				m_Button_M6.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M8 != null) {
				m_Button_M8.setEnabled(false);		
				m_Button_M8.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M10 != null) {
				m_Button_M10.setEnabled(false);		
				m_Button_M10.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M13 != null) {
				m_Button_M13.setEnabled(false);		
				m_Button_M13.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_M16 != null) {
				m_Button_M16.setEnabled(false);		
				m_Button_M16.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_MA != null) {
				m_Button_MA.setEnabled(false);		
				m_Button_MA.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_MB != null) {
				m_Button_MB.setEnabled(false);		
				m_Button_MB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
			
			if (m_Button_MC != null) {
				m_Button_MC.setEnabled(false);		
				m_Button_MC.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			}
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Reverses DisableToolbar: it re-enables each bound button and removes the gray filter. It has
	 * the same null checks and the same swallowed exceptions.
	 */
	public void EnableToolbar()
	{
		try {
			if (m_Button_HD != null) {
				m_Button_HD.setEnabled(true);		
				// A null color filter brings back the background's own colours.
				m_Button_HD.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M1 != null) {
				m_Button_M1.setEnabled(true);			
				m_Button_M1.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M1S != null) {
				m_Button_M1S.setEnabled(true);			
				m_Button_M1S.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M1P1 != null) {
				m_Button_M1P1.setEnabled(true);		
				m_Button_M1P1.getBackground().setColorFilter(null);
			}
			
			if (m_Button_MHDP1 != null) {
				m_Button_MHDP1.setEnabled(true);		
				m_Button_MHDP1.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M2 != null) {
				m_Button_M2.setEnabled(true);
				m_Button_M2.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M4 != null) {
				m_Button_M4.setEnabled(true);		
				m_Button_M4.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M5 != null) {
				m_Button_M5.setEnabled(true);		
				m_Button_M5.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M6 != null) {
				m_Button_M6.setEnabled(true);		
				m_Button_M6.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M8 != null) {
				m_Button_M8.setEnabled(true);		
				m_Button_M8.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M10 != null) {
				m_Button_M10.setEnabled(true);		
				m_Button_M10.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M13 != null) {
				m_Button_M13.setEnabled(true);		
				m_Button_M13.getBackground().setColorFilter(null);
			}
			
			if (m_Button_M16 != null) {
				m_Button_M16.setEnabled(true);		
				m_Button_M16.getBackground().setColorFilter(null);
			}
			
			if (m_Button_MA != null) {
				m_Button_MA.setEnabled(true);		
				m_Button_MA.getBackground().setColorFilter(null);
			}
			
			if (m_Button_MB != null) {
				m_Button_MB.setEnabled(true);		
				m_Button_MB.getBackground().setColorFilter(null);
			}
			
			if (m_Button_MC != null) {
				m_Button_MC.setEnabled(true);		
				m_Button_MC.getBackground().setColorFilter(null);
			}
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Returns a new Rect scaled by width/799 horizontally and height/614 vertically, leaving the
	 * input unchanged. For example, width 1598 and height 1228 give rates 2.0 and 2.0, so
	 * Rect(261, 97, 532, 302) becomes (522, 194, 1064, 604).
	 */
	Rect GetCalcPos(int width, int height, Rect pos)
	{
		Rect calcpos = new Rect(pos);		
		
		// Before the container has been measured its size is 0. In that case the unscaled copy is
		// returned.
		if (width > 0 && height > 0)
		{
			// The casts to double keep the fractional rate. Without them, integer division would
			// make the rate 0 for any size smaller than the divisor.
			double calc_widthrate = (double) width / 799;
			double calc_heightrate = (double) height / 614;	
			
			// The int cast truncates toward zero, so edges can fall up to one pixel short. For
			// example, 261 * 1.5 = 391.5 becomes 391.
			calcpos.left = (int) (pos.left * calc_widthrate);
			calcpos.top = (int) (pos.top * calc_heightrate);
			calcpos.right = (int) (pos.right * calc_widthrate);
			calcpos.bottom = (int) (pos.bottom * calc_heightrate);
		}
		
		return calcpos;
	}
	
	/**
	 * Toggles the toolbar. If it is hidden it slides in and the hide timer starts. If it is
	 * showing it is hidden at once, unless it is meant to stay up always.
	 */
	public void ShowToolbar()
	{
		// Does nothing while a slot drag is running, in observer mode, or when the mode toolbar is
		// not supported.
		if (m_bVideoDragPrcs == false && StartupParam.m_bObserverMode == false && StartupParam.m_bSupportVideoModeToolbar)
		{
			if (m_ToolbarLayout.getVisibility() == View.GONE)
			{
				Animation bottomUp = AnimationUtils.loadAnimation(Global.g_pVOMain.getApplicationContext(), R.anim.slide_in_vertical);
				m_ToolbarLayout.setAnimation(bottomUp);
				m_ToolbarLayout.setVisibility(View.VISIBLE);
				
				// In always-show mode no hide timer is started, and the else branch below leaves
				// the toolbar visible.
				if (!Global.g_bShowToolbarAlways)
				{
					m_hHideToolbar.removeMessages(0);
					m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
				}
			}
			else
			{
				if (!Global.g_bShowToolbarAlways)
				{
					m_ToolbarLayout.setVisibility(View.GONE);
				}
			}	
		}
	}

	/**
	 * Runs after onCreateView and onViewCreated, so m_strVideoMode is already set here. Only the
	 * MA, MB and MC modes need their slot positions computed in code.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (m_strVideoMode.equalsIgnoreCase("MA") || m_strVideoMode.equalsIgnoreCase("MB") || m_strVideoMode.equalsIgnoreCase("MC")) 
		{
			final View view = getView();
			// The listener is registered without ever being removed, so it runs on every global
			// layout pass and recomputes the positions from the container's current size.
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint({ "NewApi", "UseValueOf" })
				@Override
				public void onGlobalLayout() {
					try {
						// The video_container size is the basis for scaling. Before it has been
						// measured, GetCalcPos returns the table values unscaled.
						RelativeLayout parentLayout = (RelativeLayout)view.findViewById(R.id.video_container);
						Rect[] views = null;
						
						// Each table holds one rectangle per slot: 4 for MA, 5 for MB and 9 for
						// MC. These counts match the m_nMaxVideoCount values that onCreateView
						// sets for those modes.
						if (m_strVideoMode.equalsIgnoreCase("MA")) {
							views = new Rect[] {
							  new Rect(261, 97, 532, 302),
							  new Rect(78, 391, 212, 494),
							  new Rect(331, 391, 465, 494),
							  new Rect(582, 391, 716, 494)
							};
						}
						else if (m_strVideoMode.equalsIgnoreCase("MB"))
						{
							views = new Rect[] {
							  new Rect(248, 52, 547, 279),
							  new Rect(162, 319, 321, 438),
							  new Rect(467, 319, 626, 438),				
							  new Rect(99, 457, 258, 576),	
							  new Rect(536, 457, 696, 576)	
							};
						}
						else if (m_strVideoMode.equalsIgnoreCase("MC"))
						{
							views = new Rect[] {
							  new Rect(240, 43, 559, 282),
							  new Rect(47, 329, 191, 440),
							  new Rect(225, 329, 369, 440),
							  new Rect(428, 329, 572, 440),
							  new Rect(607, 329, 751, 440),				
							  new Rect(19, 460, 163, 571),	
							  new Rect(212, 460, 356, 571),
							  new Rect(441, 460, 585, 571),
							  new Rect(635, 460, 779, 571)
							};
						}
						
						if (views != null) {
							for(int i = 0; i < views.length; i++) {
								// slot containers use consecutive resource ids
								RelativeLayout layout = (RelativeLayout)view.findViewById(2131297053 + i);
								// Slot i takes the rectangle at index i, scaled to the current
								// container size.
								Rect pos = GetCalcPos(parentLayout.getWidth(), parentLayout.getHeight(), views[i]);
								
								// The scaled rectangle becomes a fixed width and height, with top
								// and left margins measured from the parent's top-left corner.
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pos.width(), pos.height());
								layoutParams.topMargin = pos.top;
								layoutParams.leftMargin = pos.left;
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); //For Align
								layout.setLayoutParams(layoutParams);
							}
						}						
					} catch (Exception e) {
						// A missing slot container or parent causes an exception here, which is
						// printed. Slots already positioned in this pass keep their new layout.
						e.printStackTrace();
					}				
				}
			});
		}		
	}

	/**
	 * Chooses one layout per mode string, and a "_fixed" variant when the toolbar is always shown.
	 * It sets m_nMaxVideoCount to the number of slots that layout holds. If inflation fails the
	 * exception is swallowed and the method returns null, so no view is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainview = null;
		
		// If the "VideoMode" argument is missing or null, the mode falls back to "M16".
		m_strVideoMode = this.getArguments().getString("VideoMode", "M16");
		
		if (m_strVideoMode.equalsIgnoreCase("MHD") || m_strVideoMode.equalsIgnoreCase("M1") || m_strVideoMode.equalsIgnoreCase("M1_320") || m_strVideoMode.equalsIgnoreCase("M1_32") || 
				m_strVideoMode.equalsIgnoreCase("M1S") || m_strVideoMode.equalsIgnoreCase("M1S_160") || m_strVideoMode.equalsIgnoreCase("M1S_16"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_mhd_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_mhd, container, false);
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 1;
			// Single-video modes turn off dragging, because there is no second slot to swap with.
			// They also attach the full-screen button.
			m_bAllowDrag = false;			
			m_FullScreenButton = ((ImageView) mainview.findViewById(R.id.btn_resize));
			m_FullScreenButton.setOnClickListener(m_FullScreenClickListener);
			// Only the captain's button is made visible here. For everyone else the visibility set
			// in the layout stays as it is.
			if (Global.g_bIsCaptain)
				m_FullScreenButton.setVisibility(View.VISIBLE);
		}
		else if (m_strVideoMode.equalsIgnoreCase("M1P1") || m_strVideoMode.equalsIgnoreCase("MHDP1"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_mhdp1_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_mhdp1, container, false);
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			// M1P1 and MHDP1 share one layout that holds two slots.
			m_nMaxVideoCount = 2;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M2"))
		{
			try {
				// For product version 6 and above, the "_2" layout variants are used for M2 and,
				// further down, for M5.
				if(Global.g_nProductVersion >= 6)
				{
					if (Global.g_bShowToolbarAlways)
						mainview = inflater.inflate(R.layout.fragment_video_m2_fixed_2, container, false);
					else
						mainview = inflater.inflate(R.layout.fragment_video_m2_2, container, false);
				}
				else
				{
					if (Global.g_bShowToolbarAlways)
						mainview = inflater.inflate(R.layout.fragment_video_m2_fixed, container, false);
					else
						mainview = inflater.inflate(R.layout.fragment_video_m2, container, false);
				}				
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 2;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M4"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m4_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m4, container, false);	
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 4;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M5"))
		{
			try {
				if(Global.g_nProductVersion >= 6)
				{
					if (Global.g_bShowToolbarAlways)
						mainview = inflater.inflate(R.layout.fragment_video_m5_fixed_2, container, false);
					else
						mainview = inflater.inflate(R.layout.fragment_video_m5_2, container, false);
				}
				else
				{
					if (Global.g_bShowToolbarAlways)
						mainview = inflater.inflate(R.layout.fragment_video_m5_fixed, container, false);
					else
						mainview = inflater.inflate(R.layout.fragment_video_m5, container, false);
				}					
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 5;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M6"))
		{
			try {
				if (Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m6_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m6, container, false);
			} 
			catch(Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 6;			
		}
		else if (m_strVideoMode.equalsIgnoreCase("M8"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m8_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m8, container, false);	
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 8;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M10"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m10_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m10, container, false);	
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 10;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M13"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m13_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m13, container, false);
			} 
			catch (Exception e)
			{
				
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 13;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M16"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m16_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m16, container, false);
			} catch (Exception e) {
			}			
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 16;
		}
		else if (m_strVideoMode.equalsIgnoreCase("MA")) 
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_ma_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_ma, container, false);	
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			// MA, MB and MC have their own layouts, with 4, 5 and 9 slots. Their slot positions
			// are set later by onActivityCreated.
			m_nMaxVideoCount = 4;
		}
		else if (m_strVideoMode.equalsIgnoreCase("MB"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_mb_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_mb, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 5;
		}
		else if (m_strVideoMode.equalsIgnoreCase("MC"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_mc_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_mc, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 9;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M25"))
		{
			// M25 through M64 all inflate the m64 layout and differ only in how many slots are
			// bound, from 25 up to 64.
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m64_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m64, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 25;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M36"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m64_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m64, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 36;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M46"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m64_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m64, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 46;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M49"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m64_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m64, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 49;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M52"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m64_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m64, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 52;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M64"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m64_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m64, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 64;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M72"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m72_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m72, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 72;
		}
		else if (m_strVideoMode.equalsIgnoreCase("M90"))
		{
			try {
				if(Global.g_bShowToolbarAlways)
					mainview = inflater.inflate(R.layout.fragment_video_m90_fixed, container, false);
				else
					mainview = inflater.inflate(R.layout.fragment_video_m90, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 90;
		}
		else {
			
			// An unrecognised mode gets the 16-slot layout. Here the fixed variant depends on the
			// debug flag, not on the always-show flag.
			try {				
				if (StartupParam.m_bDebugMode)
				{
					mainview = inflater.inflate(R.layout.fragment_video_m16_fixed, container, false);
				}
				else
					mainview = inflater.inflate(R.layout.fragment_video_m16, container, false);
			} catch (Exception e) {
			}
			
			if (mainview == null)
				return null;
			
			m_nMaxVideoCount = 16;
		}
		
		// The shared media player view is created only once, by whichever fragment first finds it
		// missing.
		if (StartupParam.m_bUseMediaSharing)
		{
			if (Global.g_pMediaPlayer == null) {
				Global.g_pMediaPlayer = new ChannelView(mainview.getContext(), null, false);	
				
				// If Init fails, the player is closed and the global is cleared, so the next
				// onCreateView tries again.
				if (Global.g_pMediaPlayer.Init(0, (short)256, (short)256) == false) {
					Global.g_pMediaPlayer.Close(true);				
					Global.g_pMediaPlayer = null;
				}
			}
		}
		
		return mainview;
	}
	
	/**
	 * The log line is written only in debug mode. onDestroyPrcs runs after the base class has
	 * finished its own teardown.
	 */
	@Override
	public void onDestroy() {
		
		if (StartupParam.m_bDebugMode)
			VOALogger.debug("VideoConfFragment", "onDestroy", "onDestroy() called");
		
		super.onDestroy();
		
		onDestroyPrcs();
	}
	
	public void onDestroyPrcs() {
	}

	/**
	 * Handles the drag that onLongClick started. While a view is dragged over a slot, that slot's
	 * parent gets a highlighted border. A drop sends reassignment messages for both slots. All
	 * exceptions are printed and the method always returns true.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) 
	{
		try {
			int action = event.getAction();
			
			// When the user is not the captain, or in a single-video mode, every event is ignored,
			// but the method still returns true.
			if (Global.g_bIsCaptain && m_bAllowDrag) 
			{
				switch (action) 
				{
				case DragEvent.ACTION_DRAG_STARTED:
					
					break;
				// The border is drawn on the parent of the slot layout, so v's parent must be a
				// RelativeLayout here or the cast throws, which the catch absorbs.
				case DragEvent.ACTION_DRAG_ENTERED:
					((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.video_view_border_focus);						
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.video_view_border);
					break;
				case DragEvent.ACTION_DROP:
					// The local state is the channel view passed to startDrag in onLongClick.
					View dropped = (View) event.getLocalState();
										
					// startTextSock stays 0 unless the dragged view matches a slot's channel view.
					// At the same time the source's video index is kept, and its dragging flag is
					// cleared.
					int startTextSock = 0, startVideoIndex = -1;
					
					//find startView
					for(int i = 0; i < m_nMaxVideoCount; i++) 
					{
						if (Global.g_ChannelLayout[i].m_ChannelView == dropped) {
							startTextSock = Global.g_ChannelLayout[i].m_nTextSockH;
							
							startVideoIndex = Global.g_ChannelLayout[i].m_nVideoIndex;
							
							Global.g_ChannelLayout[i].m_bIsDragging = false;
							break;
						}
					}
					
					// Nothing is sent if the source was not found or its slot has no text socket.
					if (startTextSock <= 0) {
						return true;
					}
										
					//find destView
					for(int i = 0; i < m_nMaxVideoCount; i++) 
					{
						// The target is the slot whose video layout received the drop.
						if (Global.g_ChannelLayout[i].m_VideoLayout == v)
						{
							int destTextSock = 0;
							destTextSock = Global.g_ChannelLayout[i].m_nTextSockH;
							
							// Dropping a participant on their own slot sends nothing.
							if (startTextSock == destTextSock) {
								return true;
							}
							
							// The message numbers slots from 1. For example, dragging socket 40
							// from index 2 onto index 5, which holds socket 55, sends (40, 6) here
							// and (55, 3) below, swapping the two.
							Global.g_pVOManager.Send_CVA2(startTextSock, Global.g_ChannelLayout[i].m_nVideoIndex + 1);
							
							// If the target slot is empty, only the dragged participant is moved.
							if (destTextSock > 0 && startVideoIndex >= 0) {
								Global.g_pVOManager.Send_CVA2(destTextSock, startVideoIndex + 1);
							}
							
							break;
						}
					}
					
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					// This is an exact class check, so a parent that is a subclass of
					// RelativeLayout keeps its focus border.
					if(v.getParent().getClass() == RelativeLayout.class)
					{
						((RelativeLayout) v.getParent()).setBackgroundResource(R.drawable.video_view_border);						
					}
					
					// Clearing the flag lets ShowToolbar respond to touches again.
					m_bVideoDragPrcs = false;
					
					break;
				default:
					break;
				}
			}			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * Starts a drag of the long-pressed channel view when the user is the captain and the mode
	 * allows dragging. It returns false otherwise, so the long click is not consumed.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		// Outside touch mode, for example when navigating with keys, no drag is started.
		if (v.isInTouchMode() == false)
			return false;
		
		if (Global.g_bIsCaptain && m_bAllowDrag)
		{	
			// Set before anything else, so that touches during the drag do not toggle the toolbar.
			m_bVideoDragPrcs = true;
			if (!Global.g_bShowToolbarAlways)
			{
				// The visible toolbar is hidden, and its pending hide message is dropped because
				// it would have nothing left to do.
				if (m_ToolbarLayout.getVisibility() == View.VISIBLE) 
				{
					m_hHideToolbar.removeMessages(0);

					m_ToolbarLayout.setVisibility(View.GONE);
				}
			}
			
			// Marks only the first slot whose channel view is the pressed view. onDrag clears the
			// mark when the drop is handled.
			for(int i = 0; i < m_nMaxVideoCount; i++) {				
				if (Global.g_ChannelLayout[i].m_ChannelView == v) {
					Global.g_ChannelLayout[i].m_bIsDragging = true;
					break;
				}				
			}
			
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);			
			// No ClipData is attached. The view itself is passed as local state, which onDrag
			// reads back on drop.
			v.startDrag(null, shadowBuilder, v, 0);
			
			// vibrate(35) : 진동주기는 0.035초
			if( Global.g_Vibrator != null )
			{
				Global.g_Vibrator.vibrate(35);
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * The slots are closed after the base class pauses. Full screen is then left, without the
	 * extra step that the true second argument requests elsewhere.
	 */
	@Override
	public void onPause() {
		
		VOALogger.debug("VideoConfFragment", "onPause", "onPause() called");
		
		super.onPause();
		
		onPausePrcs();
		
		if (Global.g_pVideoFullScreen != null)
		{
			Global.g_pVOMain.SetVideoFullScreen(false, false);
		}
	}
	
	/**
	 * Closes each bound slot layout and sets its array entry to null. onResumePrcs later builds
	 * new ones, so no slot outlives the pause.
	 */
	public void onPausePrcs() {
		if (Global.g_ChannelLayout != null) {
			for(int i = 0; i < m_nMaxVideoCount; i++) {	
				if (Global.g_ChannelLayout[i] != null) {
					Global.g_ChannelLayout[i].Close();
					Global.g_ChannelLayout[i] = null;
				}				
			}
		}		
	}

	/**
	 * The mode-change flag is cleared before the base class resumes, and the slots are then
	 * rebuilt.
	 */
	@Override
	public void onResume() {
		
		VOALogger.debug("VideoConfFragment", "onResume", "onResume() called");
		
		Global.g_bModeChange = false;
		
		super.onResume();
		
		onResumePrcs();
	}
	
	/**
	 * Does the same slot binding as onViewCreated, because onPausePrcs has nulled the entries. It
	 * then asks for a full channel-view refresh.
	 */
	public void onResumePrcs() {
		
		try {
			for(int i = 0; i < m_nMaxVideoCount; i++)
			{
				if(Global.g_ChannelLayout[i] == null)
					Global.g_ChannelLayout[i] = new ChannelLayout(this, this);
				
				Global.g_ChannelLayout[i].m_nVideoIndex = (short) i;
				// Slot i is found at the id vv_a plus i, which relies on those ids being
				// consecutive in the generated resources. The same holds for the per-slot icon,
				// meter, name and indicator ids below.
				Global.g_ChannelLayout[i].m_VideoLayout = (RelativeLayout)m_MainView.findViewById(R.id.vv_a + i);
					
				// Only the first 16 slots get a presenter icon, volume meter, name label,
				// indicator and drop listener. Slots from 16 upward have a video layout only, so
				// nothing can be dropped on them.
				if (i < 16)
				{						
					Global.g_ChannelLayout[i].m_ReporterImage = (ImageView)m_MainView.findViewById(R.id.presenter_icon + i);
					Global.g_ChannelLayout[i].m_VolumeCtrl = (VolumeMeter)m_MainView.findViewById(R.id.vumeter_0 + i);
					Global.g_ChannelLayout[i].m_UserName = (TextView)m_MainView.findViewById(R.id.name_tv_0 + i);							
					
					if (StartupParam.m_bShowVolumeIndicator)
						Global.g_ChannelLayout[i].m_VolumeIndicator = (VolumeIndicator)m_MainView.findViewById(R.id.volume_indicator_0 + i);
					
					if (Global.g_ChannelLayout[i].m_VideoLayout != null)
					{
						Global.g_ChannelLayout[i].m_VideoLayout.setOnDragListener(this);
					}
				}
			}
			
			// The refresh goes out only once the conference has been initialised. The pending
			// message is removed first, so resumes close together cause a single refresh 100 ms
			// later.
			if (Global.g_bVOInitialized)
			{
				if (Global.g_pVideoMain != null) {
					Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
					Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns false, so the touched view's own handling still runs. A tap outside the
	 * toolbar shows the side bars and toggles the mode toolbar. On channel views it can also send
	 * a pan-tilt point.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{		
		if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
			Global.g_pSettingsMenu.CloseDialog();
			
		// While the desktop share sidebar is open, touches do nothing beyond closing the settings
		// menu.
		if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen())
			return false;

		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				// A touch on the toolbar's scroll view only postpones the hide by three seconds.
				if (v == m_ToolbarScrollView)
				{
					m_hHideToolbar.removeMessages(0);
					m_hHideToolbar.sendEmptyMessageDelayed(0, 3000);
				}
				else
				{
					if (Global.g_pVOMain != null)
						Global.g_pVOMain.ShowLeftbar();
					
					// ShowToolbar toggles, so a tap while the toolbar is showing hides it, unless
					// it is meant to stay up always.
					ShowBottomToolbar(m_ToolbarLayout);
					ShowToolbar();
					
					// Exact class match: subclasses of ChannelView are not treated as channel
					// views here.
					if (v.getClass() == ChannelView.class)
					{
						ChannelView cv = (ChannelView)v;
						if (cv != null)
						{
							// In debug mode a participant who is not the captain sets the
							// channel's delay-test flag while a finger is down. ACTION_UP clears
							// it.
							if (StartupParam.m_bDebugMode)
							{
								if (!Global.g_bIsCaptain)
									cv.m_bDelayTest = true;
							}
							
							if (StartupParam.m_bUsePantilt && Global.g_pVOManager != null)
							{							
								// The touch point is sent in view pixels, together with the
								// surface size, so the receiver can work out the relative
								// position.
								Global.g_pVOManager.Send_CSCM(cv.m_nTextSockH, (int)event.getX(), (int)event.getY(), cv.m_nSurfaceWidth, cv.m_nSurfaceHeight);
							}
						}
					}
				}
			}
			break;
			
			case MotionEvent.ACTION_UP:
			{
				if (v.getClass() == ChannelView.class)
				{
					ChannelView cv = (ChannelView)v;
					if (cv != null)
					{
						if (StartupParam.m_bDebugMode)
						{
							if (!Global.g_bIsCaptain)
								cv.m_bDelayTest = false;
						}
					}
				}
			}
			break;
		}
		
		return false;
	}
	
	/**
	 * Runs after onCreateView, so m_nMaxVideoCount and m_strVideoMode are already set for the
	 * inflated layout.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		m_MainView = view;
		
		// The binding matches onResumePrcs. Doing it here as well means the slots are usable
		// before the first onResume.
		for(int i = 0; i < m_nMaxVideoCount; i++)
		{
			if(Global.g_ChannelLayout[i] == null)
				Global.g_ChannelLayout[i] = new ChannelLayout(this, this);
			
			Global.g_ChannelLayout[i].m_nVideoIndex = (short) i;
			Global.g_ChannelLayout[i].m_VideoLayout = (RelativeLayout)m_MainView.findViewById(R.id.vv_a + i);
				
			if (i < 16)
			{						
				Global.g_ChannelLayout[i].m_ReporterImage = (ImageView)m_MainView.findViewById(R.id.presenter_icon + i);
				Global.g_ChannelLayout[i].m_VolumeCtrl = (VolumeMeter)m_MainView.findViewById(R.id.vumeter_0 + i);
				Global.g_ChannelLayout[i].m_UserName = (TextView)m_MainView.findViewById(R.id.name_tv_0 + i);							
				
				if (StartupParam.m_bShowVolumeIndicator)
					Global.g_ChannelLayout[i].m_VolumeIndicator = (VolumeIndicator)m_MainView.findViewById(R.id.volume_indicator_0 + i);
				
				if (Global.g_ChannelLayout[i].m_VideoLayout != null)
				{
					Global.g_ChannelLayout[i].m_VideoLayout.setOnDragListener(this);
				}
			}
		}
		
		// Publishes the slot count and drag setting of this mode for use by code outside the
		// fragment.
		Global.g_nMaxVideoCount = m_nMaxVideoCount;
		Global.g_bAllowDrag = m_bAllowDrag;
		
		m_ToolbarLayout = (LinearLayout) view.findViewById(R.id.toolbar_layout);
		m_ToolbarScrollView = (HorizontalScrollView) view.findViewById(R.id.toolbar_scrollview);
		// The scroll view and the layout container both send their touches to onTouch, which
		// treats the scroll view differently from everything else.
		m_ToolbarScrollView.setOnTouchListener(this);
		
		m_LayoutContainer = (RelativeLayout) view.findViewById(R.id.layout_container);
		m_LayoutContainer.setOnTouchListener(this);
		
		// Entries 0 to 15 of bVideoModeEx hide the buttons one by one in this order: HD, M1, M1S,
		// M1P1, MHDP1, M2, M4, M5, M6, M8, M10, M13, M16, MA, MB, MC.
		m_Button_HD = (RadioButton) view.findViewById(R.id.btn_video_hd);	
		m_Button_HD.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[0] == false)
			m_Button_HD.setVisibility(View.GONE);
		
		m_Button_M1 = (RadioButton) view.findViewById(R.id.btn_video_m1);
		m_Button_M1.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[1] == false)
			m_Button_M1.setVisibility(View.GONE);
		
		m_Button_M1S = (RadioButton) view.findViewById(R.id.btn_video_m1s);
		m_Button_M1S.setOnClickListener(m_ClickListener);		
		if (Global.g_pStartupParam.bVideoModeEx[2] == false)
			m_Button_M1S.setVisibility(View.GONE);		
		
		m_Button_M1P1 = (RadioButton) view.findViewById(R.id.btn_video_m1p1);		
		m_Button_M1P1.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[3] == false)
			m_Button_M1P1.setVisibility(View.GONE);
		
		m_Button_MHDP1 = (RadioButton) view.findViewById(R.id.btn_video_mhdp1);				
		m_Button_MHDP1.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[4] == false)
			m_Button_MHDP1.setVisibility(View.GONE);
		
		m_Button_M2 = (RadioButton) view.findViewById(R.id.btn_video_m2);
		m_Button_M2.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[5] == false)
			m_Button_M2.setVisibility(View.GONE);
		            
		m_Button_M4 = (RadioButton) view.findViewById(R.id.btn_video_m4);
		m_Button_M4.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[6] == false)
			m_Button_M4.setVisibility(View.GONE);
		
		m_Button_M5 = (RadioButton) view.findViewById(R.id.btn_video_m5);
		m_Button_M5.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[7] == false)
			m_Button_M5.setVisibility(View.GONE);
		
		m_Button_M6 = (RadioButton) view.findViewById(R.id.btn_video_m6);
		m_Button_M6.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[8] == false)
			m_Button_M6.setVisibility(View.GONE);
		
		m_Button_M8 = (RadioButton) view.findViewById(R.id.btn_video_m8);
		m_Button_M8.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[9] == false)
			m_Button_M8.setVisibility(View.GONE);
		
		m_Button_M10 = (RadioButton) view.findViewById(R.id.btn_video_m10);
		m_Button_M10.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[10] == false)
			m_Button_M10.setVisibility(View.GONE);
		
		m_Button_M13 = (RadioButton) view.findViewById(R.id.btn_video_m13);
		m_Button_M13.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[11] == false)
			m_Button_M13.setVisibility(View.GONE);
		
		m_Button_M16 = (RadioButton) view.findViewById(R.id.btn_video_m16);
		m_Button_M16.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[12] == false)
			m_Button_M16.setVisibility(View.GONE);
		
		m_Button_MA = (RadioButton) view.findViewById(R.id.btn_video_ma);
		m_Button_MA.setOnClickListener(m_ClickListener);
		if (Global.g_pStartupParam.bVideoModeEx[13] == false)
			m_Button_MA.setVisibility(View.GONE);
		
		m_Button_MB = (RadioButton) view.findViewById(R.id.btn_video_mb);
		m_Button_MB.setOnClickListener(m_ClickListener);		
		if (Global.g_pStartupParam.bVideoModeEx[14] == false)
			m_Button_MB.setVisibility(View.GONE);
		
		m_Button_MC = (RadioButton) view.findViewById(R.id.btn_video_mc);
		m_Button_MC.setOnClickListener(m_ClickListener);	
		if (Global.g_pStartupParam.bVideoModeEx[15] == false)
			m_Button_MC.setVisibility(View.GONE);
		
		// Checks the button of the current mode. "M1_320" and "M1S_160" select M1 and M1S, and any
		// other unmatched string checks M16.
		if (m_strVideoMode.equalsIgnoreCase("MHD"))
			m_Button_HD.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M1") || m_strVideoMode.equalsIgnoreCase("M1_320"))
			m_Button_M1.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M1S") || m_strVideoMode.equalsIgnoreCase("M1S_160"))
			m_Button_M1S.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M1P1"))
			m_Button_M1P1.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("MHDP1"))
			m_Button_MHDP1.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M2"))
			m_Button_M2.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M4"))
			m_Button_M4.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M5"))
			m_Button_M5.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M6"))
			m_Button_M6.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M8"))
			m_Button_M8.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M10"))
			m_Button_M10.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("M13"))
			m_Button_M13.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("MA"))
			m_Button_MA.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("MB"))
			m_Button_MB.setChecked(true);
		else if (m_strVideoMode.equalsIgnoreCase("MC"))
			m_Button_MC.setChecked(true);
		else		
			m_Button_M16.setChecked(true);
		
		// In observer mode, or when the mode toolbar is not supported, the toolbar is always
		// hidden. Otherwise it starts hidden unless it is meant to stay up always.
		if (StartupParam.m_bObserverMode || !StartupParam.m_bSupportVideoModeToolbar)
		{
			m_ToolbarLayout.setVisibility(View.GONE);			
		}
		else
		{
			if (!Global.g_bShowToolbarAlways)
				m_ToolbarLayout.setVisibility(View.GONE);
			
			// Users without the mode-change authority still see the toolbar, but with every button
			// greyed out and disabled.
			if (Global.g_MyAuthority.bVideoModeChange == false)
			{
				DisableToolbar();
			}
		}
	}
}
