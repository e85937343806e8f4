/*
 * Feeds a list view with chat and message rows taken from a list of ChatItem that the caller
 * passes in; the adapter stores that list itself, not a copy. Each item's m_nType picks one of
 * four row layouts and is also returned as the view type, so ListView only hands back a row built
 * with the same layout. getView inflates a row only when none is recycled, then rebinds text,
 * colour, style, name and icon on every call. Taps on a row or its text call back into the owning
 * ChatDialog unless its lobby is open, and a long press on the text offers to copy it to the
 * clipboard.
 */
package com.selvevo.VideoOffice.Dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * One list entry, whose fields the adapter only reads. Bold and italic start off and are
	 * public, so a caller sets them after construction; an m_nIcon above zero overrides the
	 * profile icon of received rows.
	 */
	static public class ChatItem{
		public String 	m_strMessage;
		public String 	m_strName;
		public String 	m_strRight;
		public short	m_nType;
		public int		m_nTextColor;
		public boolean  m_bTextBold;
		public boolean  m_bTextItalic;
		public int		m_nIcon;
		ChatItem(String strMessage, String strName, String strRight, short nType, int nTextColor, int nIcon) {
			m_strMessage = strMessage;
			m_strName = strName;
			m_strRight = strRight;
			m_nType = nType;
			m_nTextColor = nTextColor;
			m_bTextBold = false;
			m_bTextItalic = false;
			m_nIcon = nIcon;
		}
	};
	
    /**
     * The caller's list itself; every position passed in indexes straight into it.
     */
    ArrayList<ChatItem> m_arrayList;
    LayoutInflater m_Inflater;
    /**
     * Receives the user-selection callbacks and is asked whether its lobby is open before any
     * click is acted on.
     */
    ChatDialog m_Parent;
    
    public ChatListAdapter(ChatDialog hParent, Context context, ArrayList<ChatItem> arraylist) {
    	m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	m_arrayList = arraylist;
    	m_Parent = hParent;
    }

    @Override
    public int getCount() {
        return m_arrayList.size();
    }
    @Override
    public String getItem(int id) {
        return m_arrayList.get(id).m_strMessage;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemViewType(int id) {
        return m_arrayList.get(id).m_nType;
    }
    @Override
    public int getViewTypeCount() {
        // ListView requires every getItemViewType result to lie below this count, so each m_nType
        // must be 0 to 3.
        return 4;
    }
    /**
     * Maps a rank string to an icon, ignoring case: "captain" gives the captain icon, "SPEAKER"
     * the speaker icon, and null or any other text the general icon.
     */
    public int getRightIcon(String strRight) {
    	int drawable = R.drawable.authority_general;
		if (strRight != null) {
			if (strRight.equalsIgnoreCase("Captain")) {
				drawable = R.drawable.authority_captain;
			}
			else if (strRight.equalsIgnoreCase("Speaker")) {
				drawable = R.drawable.authority_speaker;
			}
    	}
    	return drawable;
    }
    
	/**
	 * Long-press handler for one message TextView; a new one is attached on every bind, replacing
	 * the previous one on a recycled row.
	 */
	class OnMessageLongClickListener implements View.OnLongClickListener {
		
		TextView m_pParent = null;
		
		public OnMessageLongClickListener(TextView hParent) {
			m_pParent = hParent;
		}
		
		@Override
		public boolean onLongClick(View v) {
			try {
				// 진동을 줌
				if (Global.g_Vibrator!=null) Global.g_Vibrator.vibrate(35);
				
				if (m_pParent != null) {
					// Wraps the main activity in a light Holo theme so the popup menu takes that
					// look whatever the activity's own theme is.
					Context wrapper = new ContextThemeWrapper(Global.getMainActivity(), android.R.style.Theme_Holo_Light);
					PopupMenu popup = new PopupMenu(wrapper, m_pParent);    // anchor : m_pParent를 기준으로 팝업 메뉴가 나타남
		
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.chat_menu, popup.getMenu());
		
					// The copy item's title is replaced by the localized string only when a
					// resource handler exists; otherwise the menu resource's title stays.
					if (Global.g_pResourceHandler != null) {
						MenuItem item = popup.getMenu().findItem(R.id.action_copy_clipboard);
						if (item != null)
							item.setTitle(Utility.getString(R.string.menu_copy_clipboard));
					}
		
					// PopupMenu의 항목을 선택하였을 때 Listener
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem item) {
							// Reads the text when an item is chosen, not when the menu opened;
							// empty text returns false without copying anything.
							String text = m_pParent.getText().toString();
							if (text.isEmpty())
								return false;
		
							if (item.getItemId() == R.id.action_copy_clipboard) {
								ClipboardManager clipboard = (ClipboardManager)Global.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clipData = ClipData.newPlainText("Copied Text", text);
								clipboard.setPrimaryClip(clipData);
							}
							// Any other menu item is reported as handled but does nothing.
							return true;
						}
					});
		
					// 이 코드를 추가해야 PopupMenu가 보여짐
					popup.show();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true consumes the long press, so no click fires after it, even when
			// building the menu failed.
			return true;
		}
	};
    
    /**
     * Builds or rebinds the row at position id. Any exception while binding is printed and the row
     * is returned as far as it was filled.
     */
    @Override
    public View getView(int id, View view, ViewGroup parent) {
    	View vi = view;
    	TextView vTextView = null;
        try {
            // Kept final so the click listeners below can use it; on a recycled row it still
            // matches, because that row came from the same view type.
            final short nType = m_arrayList.get(id).m_nType;
            if(vi == null){
            	int ResourceID = 0;
            	switch(nType) {
            	case Define.CHAT_TYPE_RECV: ResourceID = R.layout.chatting_receive_item; break;
            	case Define.CHAT_TYPE_SEND: ResourceID = R.layout.chatting_send_item; break;
            	case Define.CHAT_TYPE_RECV_M: ResourceID = R.layout.message_receive_item; break;
            	case Define.CHAT_TYPE_SEND_M: ResourceID = R.layout.message_send_item; break;
            	}
        	
            	vi = m_Inflater.inflate(ResourceID, parent, false);
                if(vi != null){
                    // Attached once per inflated row and kept across recycling; it finds its item
                    // through the tag, while nType stays fixed with the row's layout. Message
                    // types look up the channel named by the item and pass it on, chat types pass
                    // null.
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	if (Global.g_pVideoMain != null) {
                        		if (m_Parent.IsLobbyOpen() == false) {
	                        		switch(nType) {
	                            	case Define.CHAT_TYPE_RECV_M:
	                            	case Define.CHAT_TYPE_SEND_M:
		                            	{
		                        		    ChannelInfo para = Global.g_pVideoMain.GetChannelFromName(m_arrayList.get((Integer) v.getTag()).m_strName);
		                        			m_Parent.onUserSelected(para);
		                        		}
	                            		break;
	                            	default:
	                            		m_Parent.onUserSelected(null);
	                            		break;
	                            	}
                        		}
                        	}
                        }
                    });
                }
            }
            // The row's click listener is set only once, so a recycled row reads its current position here.
            vi.setTag(id);

    		// Fallback profile icon for message rows.
    		int recvIcon = R.drawable.email;
    		switch(nType) {
    		case Define.CHAT_TYPE_RECV:
    		case Define.CHAT_TYPE_RECV_M:
            	{
            		int textColor        = m_arrayList.get(id).m_nTextColor;
            		boolean bTextBold    = m_arrayList.get(id).m_bTextBold;
            		boolean bTextItalic  = m_arrayList.get(id).m_bTextItalic;
            		int nIcon            = m_arrayList.get(id).m_nIcon;

            		ImageView profile_image = (ImageView)vi.findViewById(R.id.profile_image);
            		// Example: a chat-receive item with m_nIcon 0 and rank "Speaker" shows the
            		// speaker icon; the same item as a message receive shows recvIcon instead.
            		if (nIcon > 0)
            			profile_image.setImageResource(nIcon);
            		else
            			profile_image.setImageResource((nType==Define.CHAT_TYPE_RECV)?getRightIcon(m_arrayList.get(id).m_strRight):recvIcon);
            		
            		vTextView = (TextView)vi.findViewById(R.id.recv_message);
            		vTextView.setText(m_arrayList.get(id).m_strMessage);
            		vTextView.setTextColor(textColor);
            		vTextView.setOnLongClickListener(new OnMessageLongClickListener(vTextView));
            		// Every branch sets a typeface, NORMAL included, so a recycled row never keeps
            		// the bold or italic of the item it showed before.
            		if (bTextItalic && bTextBold)
                    	vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            		else if(bTextItalic)
                    	vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
            		else if(bTextBold)
            			vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
            		else
            			vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
            		
            		TextView user_name = (TextView)vi.findViewById(R.id.user_name);
            		user_name.setText(m_arrayList.get(id).m_strName);
            	}
            	break;
    		case Define.CHAT_TYPE_SEND:
    		case Define.CHAT_TYPE_SEND_M:
            	{
            		// Only message sends show a name; chat-send rows are filled without one.
            		if (nType == Define.CHAT_TYPE_SEND_M) {
            			TextView user_name = (TextView)vi.findViewById(R.id.user_name);
            			user_name.setText(m_arrayList.get(id).m_strName);
            		}
            		
            		vTextView = (TextView)vi.findViewById(R.id.send_message);
            		vTextView.setText(m_arrayList.get(id).m_strMessage);
            		vTextView.setOnLongClickListener(new OnMessageLongClickListener(vTextView));
            		
            		// Only chat sends take the item's colour and style; message sends keep the
            		// layout's look.
            		if (nType == Define.CHAT_TYPE_SEND) {
            			int textColor        = m_arrayList.get(id).m_nTextColor;
            			boolean bTextBold    = m_arrayList.get(id).m_bTextBold;
            			boolean bTextItalic  = m_arrayList.get(id).m_bTextItalic;
            			vTextView.setTextColor(textColor);
                		if (bTextItalic && bTextBold)
                        	vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
            			else if(bTextItalic)
                        	vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
                		else if(bTextBold)
                			vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
                		else
                			vTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
            		}
            		
            		// Chat sends show the sender's rank icon; message sends use recvIcon and
            		// ignore m_nIcon.
            		int sendIcon = recvIcon;
            		sendIcon = (nType==Define.CHAT_TYPE_SEND)?getRightIcon(m_arrayList.get(id).m_strRight):sendIcon;
            		ImageView profile_image = (ImageView)vi.findViewById(R.id.profile_image);
            		profile_image.setImageResource(sendIcon);
            	}
            	break;
            }
    		
            // Setting a click listener makes the text view clickable, so taps on the text stop
            // there instead of reaching the row; this listener repeats the row's action. It is
            // rebuilt on each bind and captures id directly, so it needs no tag.
            if (vTextView != null) {
        		vTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	if (Global.g_pVideoMain != null) {
                    		if (m_Parent.IsLobbyOpen() == false) {
                        		switch(nType) {
                            	case Define.CHAT_TYPE_RECV_M:
                            	case Define.CHAT_TYPE_SEND_M:
	                            	{
	                        		    ChannelInfo para = Global.g_pVideoMain.GetChannelFromName(m_arrayList.get(id).m_strName);
	                        			m_Parent.onUserSelected(para);
	                        		}
                            		break;
                            	default:
                            		m_Parent.onUserSelected(null);
                            		break;
                            	}
                    		}
                    	}
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return vi;
    }
}
