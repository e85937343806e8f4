/*
 * Pops up a list of channels just above a parent view so the user can pick one, and reports the
 * choice through OnUserSelectedListener. OpenDialog fetches the list from Global.g_pVideoMain,
 * passing it the chat_send_all string. It checks the entry whose m_nTextSockH matches the
 * requested value, or the first entry's value, then measures the popup and places its window above
 * the parent's top edge. A tap records that entry's m_nTextSockH, passes the matching ChannelInfo
 * (or null for a value of 0 or less) to the listener, and closes the dialog. GetSelected returns
 * the last recorded value.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class UserSelectDialog {

	 private Dialog m_PopupDialog = null;
	  private View m_PopupWindowView = null;
	  private View m_ParentView = null;
	  /**
	   * A value of 0 or less means none was given, and OpenDialog then takes the first list
	   * entry's m_nTextSockH.
	   */
	  private int m_nSelectedTSockH = 0;
	  private ListView m_UserListView = null;
	  private ArrayList<ChannelInfo> m_UserNameList = null;
	  private OnUserSelectedListener m_Listener = null;
	  private boolean m_bIsFullScreen = false;

	  public UserSelectDialog(View parentView,OnUserSelectedListener listener) {
	    m_ParentView = parentView;
	    m_Listener = listener;
	    // m_bIsFullScreen is true when Utility.isTabletDevice() is false; OpenDialog uses it to
	    // choose window-relative over screen coordinates.
	    m_bIsFullScreen = (Utility.isTabletDevice() ? false : true);
	  }

	  public void CloseDialog() {
	    if ((m_PopupDialog != null)) {
	      m_PopupDialog.dismiss();
	      m_PopupDialog = null;
	    }
	    m_UserNameList = null;
	  }

	  public int GetSelected() {
	    return m_nSelectedTSockH;
	  }

	  @SuppressLint({ "InflateParams", "RtlHardcoded" })
	public void OpenDialog(int selectTSockH) {
	    m_nSelectedTSockH = selectTSockH;
	    // If a popup already exists, only m_nSelectedTSockH is updated and nothing is rebuilt.
	    if ((m_PopupDialog == null) && Global.g_pVideoMain != null) {
	      LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      m_PopupWindowView = inflater.inflate(R.layout.dialog_user_select, null, false);

	      m_UserListView = (ListView) m_PopupWindowView.findViewById(R.id.user_list);
	      ArrayList<ChannelInfo> userList = Global.g_pVideoMain
	          .GetChannelInfoArrayList(Utility.getString(R.string.chat_send_all),
	              false, false);
	      m_UserNameList = userList;
	      if (m_UserNameList != null) {
	        // For example, OpenDialog(0) takes the first entry's value, so row 0 starts checked.
	        if( m_nSelectedTSockH <= 0 )
	          m_nSelectedTSockH = m_UserNameList.get(0).m_nTextSockH;

	    	  m_UserListView.setAdapter(new UserSelectListAdapter(m_UserNameList));
	          // In single choice mode a tap checks just the tapped row, which MenuClickListener
	          // then finds among the checked positions.
	          m_UserListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	          m_UserListView.setOnItemClickListener(new MenuClickListener());

	          // Checks the first row whose m_nTextSockH matches; if none matches, no row starts
	          // checked.
	          for(int j = 0; j < m_UserNameList.size(); j++)
	          {
	              if(m_UserNameList.get(j) .m_nTextSockH == m_nSelectedTSockH )
	              {
	            	  m_UserListView.setItemChecked(j, true);
	                  break;
	              }
	          }
	      }

	      // Measure the popup so it can be placed above the parent view
	      try {
	          // Measuring with UNSPECIFIED specs gives the popup's natural size before the dialog
	          // lays it out, and the y offset below needs that height.
	          m_PopupWindowView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	          m_PopupWindowView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	          m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
	      }	      
	      catch(Exception ex)
	      {
	    	  ex.printStackTrace();
	      }	      
	      m_PopupDialog = new Dialog(m_ParentView.getContext());
	      m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      m_PopupDialog.setContentView(m_PopupWindowView);
	      m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	      m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	      m_PopupDialog.show();

	      int location[] = new int[2];
	      Rect parentRect;

	      // Only the left and top of parentRect are used below.
	      if( m_bIsFullScreen ) {
          	m_ParentView.getLocationInWindow(location);
	          parentRect = new Rect(location[0],
		              location[1],
		              location[0] + m_ParentView.getWidth(),
		              location[1] + m_ParentView.getHeight());	          
	      }
	      else {	    	  
	    	  m_ParentView.getLocationOnScreen(location);	    	      
	          parentRect = new Rect(location[0],
		              location[1],
		              location[0] + m_ParentView.getWidth(),
		              location[1] + m_ParentView.getHeight());	    		          
	      }

	        WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
	        params.gravity = Gravity.TOP | Gravity.LEFT;
	        params.x = parentRect.left;
            // The popup's bottom sits 4 dp above the parent's top. For example, a parent top of
            // 800 px, a popup height of 300 px and 4 dp as 8 px give y = 800 - 300 - 8 = 492.
            params.y = parentRect.top - m_PopupWindowView.getMeasuredHeight() - Utility.dipToPixels(4);

	        m_PopupDialog.getWindow().setAttributes(params);

	      m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface arg0) {
	          // The dialog keeps the default cancelable setting, so an outside touch also ends in
	          // CloseDialog.
	          CloseDialog();
	        }
	      });

	      m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode,
	            KeyEvent event) {
	          // Volume keys are always consumed and forwarded only on key down; Back closes on key
	          // down.
	          if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
	              || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	            if (Global.g_pAudioDeviceManager != null) {
	              if (event.getAction() == KeyEvent.ACTION_DOWN)
	                Global.g_pAudioDeviceManager.onKeyVolume(keyCode,
	                    event);
	            }
	            return true;
	          }
	          if (event.getAction() == KeyEvent.ACTION_DOWN) {
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	              CloseDialog();
	              break;
	            default:
	              break;
	            }
	          }
	          return false;
	        }
	      });

	      m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
	    }
	  }

	  private class MenuClickListener implements
	      AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
	        // Scans the checked positions rather than using position, and only the first checked
	        // row counts.
	        SparseBooleanArray booleanArray = m_UserListView.getCheckedItemPositions();
            for(int i = 0; i < m_UserNameList.size(); i++)
            {
                if(booleanArray .get(i) == true )
                {
                    m_nSelectedTSockH = m_UserNameList.get(i) .m_nTextSockH;
                    if (m_Listener != null) {
                    	// A value above 0 is looked up with GetChannel; an entry whose value is 0
                    	// or less reports null to the listener.
                    	if( m_nSelectedTSockH > 0 ) {
                    		ChannelInfo info = Global.g_pVideoMain.GetChannel(m_nSelectedTSockH);
                    		m_Listener.onUserSelected(info);
                    	}
                    	else 
                    		m_Listener.onUserSelected(null);
                    }
                    
                    // Closing right after the first checked row means each tap reports at most
                    // once.
                    CloseDialog();
                    break;
                }
            }
	    }
	  }

	  public static interface OnUserSelectedListener {
	    public void onUserSelected(ChannelInfo info);
	  }

}
