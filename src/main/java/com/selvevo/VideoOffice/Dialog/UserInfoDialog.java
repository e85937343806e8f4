/*
 * Shows a full-screen participant list that can be filtered by name and refreshed. OpenDialog
 * inflates the layout, binds a RecyclerView adapter to a list taken from the global video main
 * object, and wires the back, swipe-refresh, search and clear controls. Search edits and the
 * public RefreshUserInfo both end in the m_hRefreshUserInfo handler, which refills that same list
 * from the global source, applies the current filter and notifies the adapter. State is shared
 * through the m_strFilter field and the list passed to the adapter.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class UserInfoDialog
{
	private Dialog 						m_PopupDialog 					= null;
	private View  						m_PopupWindowView 				= null;
	private ImageButton 				m_BackButton 					= null;
	private ImageButton 				m_ClearButton 	    			= null;
	private EditText 					m_SearchEdit 	    			= null;

	private Context						m_Context						= null;
	private ViewGroup					m_ParentView					= null;
	private SwipeRefreshLayout			m_SwipeRefreshLayoutUser		= null;

	private RecyclerView				m_MeetingUserListView			= null;
	private UserInfoRecyclerAdapter		m_MeetingUserListAdapter		= null;
	/**
	 * The adapter holds this list object, so the handler refills it in place instead of replacing
	 * it.
	 */
	private ArrayList<ChannelInfo>		m_arrChannelInfo				= null;
	private TextView 					m_TextUserInfo 				    = null;

	/**
	 * Null or empty means no filtering; set by the search box and cleared by the clear button.
	 */
	private String						m_strFilter						= null;

	private boolean						m_bIsOpen						= false;

	/**
	 * Only stores the context and parent; the refresh handler is created together with the object,
	 * on the constructing thread's looper.
	 */
	public UserInfoDialog(Context context, ViewGroup parentView)
	{
		m_Context = context;
		m_ParentView = parentView;
	}

	/**
	 * Only dismisses the dialog; the list view, adapter and search views keep their references, so
	 * later refresh messages still rebuild the list.
	 */
	public void CloseDialog()
	{
		if (m_PopupDialog != null)
		{
			m_PopupDialog.dismiss();
			m_PopupDialog = null;
			m_bIsOpen = false;
		}
	}

	public boolean IsOpen()
	{
		return  m_bIsOpen;
	}

	@SuppressLint({"InlinedApi", "DefaultLocale"})
	public void OpenDialog()
	{
		// Repeated calls while the dialog exists do nothing.
		if (m_PopupDialog == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflater.inflate(R.layout.dialog_userinfo, m_ParentView, false);

			try 
			{
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT));
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// back button
			m_BackButton = (ImageButton)m_PopupWindowView.findViewById(R.id.btn_img_back);
			m_BackButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					CloseDialog();
				}
			});

			m_SwipeRefreshLayoutUser = (SwipeRefreshLayout)m_PopupWindowView.findViewById(R.id.swipe_refresh_layout_user_info);
			m_SwipeRefreshLayoutUser.setColorSchemeResources(R.color.google_blue, R.color.google_green, 
					R.color.google_red, R.color.google_yellow);
			// The spinner is hidden after a fixed 500 ms whether or not Send_CUA has produced any
			// new data.
			m_SwipeRefreshLayoutUser.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh() 
				{
					if(Global.g_pVOManager != null)
					{
						Global.g_pVOManager.Send_CUA();
					}
					
					new Handler().postDelayed(new Runnable() 
					{
						public void run()
						{
							m_SwipeRefreshLayoutUser.setRefreshing(false);
						}
					}, 500);
				}
			});
			
			m_MeetingUserListView 	= (RecyclerView)m_PopupWindowView.findViewById(R.id.recycler_user_info);
			RecyclerView.LayoutManager m_MeetingUserListLayoutManager =
					new LinearLayoutManager(m_Context);
			m_MeetingUserListView.setHasFixedSize(true);
			m_MeetingUserListView.setLayoutManager(m_MeetingUserListLayoutManager);

			// This list is handed to the adapter and later cleared and refilled by the refresh
			// handler.
			m_arrChannelInfo = Global.g_pVideoMain.GetChannelInfoArrayList();
			m_MeetingUserListAdapter = new UserInfoRecyclerAdapter(m_Context, m_arrChannelInfo);
			m_MeetingUserListView.setAdapter(m_MeetingUserListAdapter);

			m_MeetingUserListView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
				{
					super.onScrollStateChanged(recyclerView, newState);
				}

				@Override
				public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
				}
			});
			
			// display user info text
			m_TextUserInfo = (TextView) m_PopupWindowView.findViewById(R.id.text_userinfo);
			// Initial header shows the participant count before any filter is applied.
			m_TextUserInfo.setText(String.format("%s ( %d%s )",
				Utility.getString(R.string.participant_list),
				m_arrChannelInfo.size(),
				Utility.getString(R.string.user_unit)));

			m_PopupDialog = new Dialog(m_Context);
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DefaultDialogAnimation;

			// Not cancelable, so Back is handled only by the key listener below.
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
					// Volume keys are consumed on down and up, and only key-down is forwarded to
					// the audio device manager.
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
					{
						if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
						{
							Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
						}
						
						return  true;
					}

					// Closes on key-down only, so the following key-up has no effect.
					if (event.getAction() == KeyEvent.ACTION_DOWN) 
					{
						if (keyCode == KeyEvent.KEYCODE_BACK) 
						{
							CloseDialog();
						}
					}

					return false;
				}
			});

			m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
			
			m_SearchEdit = (EditText) m_PopupWindowView.findViewById(R.id.edit_search);
			// Starts non-editable so no soft keyboard appears when the dialog opens; the first
			// click switches it to text input.
			m_SearchEdit.setInputType(InputType.TYPE_NULL);

			// enable text input and show the soft keyboard on first click
			m_SearchEdit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checking the input type makes only the first click reconfigure the field and
					// call showSoftInput.
					if(m_SearchEdit.getInputType() == InputType.TYPE_NULL)
					{
						m_SearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
						InputMethodManager imm = (InputMethodManager)Global.getMainActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(m_SearchEdit, 0);
					}
				}
			});
			
			// Debounces typing: each change removes the pending filter run and afterTextChanged
			// posts a new one 500 ms later. Typing "abc" quickly therefore filters once, with
			// "abc", half a second after the last key.
			m_SearchEdit.addTextChangedListener(new TextWatcher() 
			{
				final Handler handler = new Handler(Looper.getMainLooper());
				Runnable workRunnable;
							
				@Override
				public void afterTextChanged(final Editable s) 
				{
					workRunnable = new Runnable()
					{
						@Override
						public void run() 
						{
							runFilter(s);
						}
					};
					
					handler.postDelayed(workRunnable, 500  /*delay*/);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) 
				{
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					handler.removeCallbacks(workRunnable);
				}

				private void runFilter(Editable s)
				{
					textWasChanged(s.toString());
				}
				
				private final void textWasChanged(String text)
				{
					m_strFilter = text;
					
					// Refreshes at once, bypassing the 500 ms delay that RefreshUserInfo uses.
					m_hRefreshUserInfo.sendEmptyMessage(0); 
				}
			});
			
			m_ClearButton = (ImageButton)m_PopupWindowView.findViewById(R.id.button_clear);
			m_ClearButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{					
					// setText with a null value empties the box, which also triggers the text
					// watcher to post a filter run with an empty string; both paths end with the
					// full list.
					m_strFilter = null;
					m_SearchEdit.setText(m_strFilter);
					
					m_hRefreshUserInfo.sendEmptyMessage(0); 
				}
			});
		}
	}

	/**
	 * Coalesces bursts of external updates: any pending refresh is dropped and one is scheduled
	 * 500 ms after the last call.
	 */
	public void RefreshUserInfo()
	{
		m_hRefreshUserInfo.removeMessages(0);
		m_hRefreshUserInfo.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Every path posts message 0 here; the handler rebuilds the displayed list on the looper it
	 * was created on.
	 */
	private Handler m_hRefreshUserInfo = new Handler(new Handler.Callback()
	{
		@SuppressLint("DefaultLocale")
		@Override
		public boolean handleMessage(Message msg) 
		{
			// Does nothing until OpenDialog has created the list view and adapter, because
			// m_arrChannelInfo and the adapter are only set there.
			if(m_MeetingUserListView != null)
			{
				m_arrChannelInfo.clear();

				ArrayList<ChannelInfo> arrChannelInfo = Global.g_pVideoMain.GetChannelInfoArrayList();

				if(m_strFilter != null && !m_strFilter.isEmpty())
				{
					ArrayList<ChannelInfo> arrNewChannelInfo = new ArrayList<ChannelInfo>();
		            
		            for (int i=0; i < arrChannelInfo.size(); i++) 
		            {
		            	ChannelInfo chinfo = arrChannelInfo.get(i);
		                // Case-sensitive substring match on the name, so the filter "Room" matches
		                // "Room A" but not "room a".
		                if (chinfo.m_strName.contains(m_strFilter))
		                {
		                	arrNewChannelInfo.add(chinfo);
		                }
		            }
		            m_arrChannelInfo.addAll(arrNewChannelInfo);
				}
				else
				{
					m_arrChannelInfo.addAll(arrChannelInfo);
				}

				m_MeetingUserListAdapter.notifyDataSetChanged();

				if(m_TextUserInfo != null)
				{
					// The header uses the size of the unfiltered source list; for example, with 10
					// participants and a filter matching 3, it still shows 10.
					m_TextUserInfo.setText(String.format("%s ( %d%s )",
						Utility.getString(R.string.participant_list),
						arrChannelInfo.size(),
						Utility.getString(R.string.user_unit)));
				}
			}

			// Returning true marks the message as handled.
			return true;
		}
	});
}
