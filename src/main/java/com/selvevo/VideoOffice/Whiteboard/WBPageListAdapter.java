/*
 * Turns a list of WBPageItem into list rows, inflating a document or slide layout by the item's
 * type. Document rows show the document name. Slide rows show the page name and highlight the row
 * whose id equals WBGlobal.g_nCurrPageID. Each row's delete button is enabled by the user's
 * document-share right and hidden for whiteboard documents and for a whiteboard's last page.
 * Otherwise it passes its row position to the parent's OnDeleteButtonCliecked.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class WBPageListAdapter extends BaseAdapter 
{
    /**
     * Taken from the main activity's base context when the adapter is created.
     */
    private LayoutInflater                  m_Inflater = (LayoutInflater) Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private ArrayList<WBPageItem>           m_arrayList;
	private WhiteboardMenu m_Parent;

	public WBPageListAdapter(WhiteboardMenu parent, ArrayList<WBPageItem> arrayList)
	{
		m_arrayList = arrayList;
		m_Parent = parent;
	}

	@Override
	public int getCount() 
	{
		return m_arrayList.size();
	}

	@Override
	public int getViewTypeCount() 
	{
		// Matches the type values 0 and 1 from getItemViewType, so a recycled convertView always
		// has the layout for its type.
		return 2;
	}

	@Override
	public String getItem(int pos)
	{
        // Returns the page name, not the item itself.
        return m_arrayList.get(pos).m_strPageName;
	}

	@Override
	public long getItemId(int pos) 
	{
		return pos;
	}
	
	@Override
	public int getItemViewType(int pos)
	{
		return m_arrayList.get(pos).m_nType;
	}

	public int getRightIcon(String role)
	{
		// Matched case-insensitively; null or any other role gets the general icon.
		if (role != null)
		{
			if (role.equalsIgnoreCase("Captain"))
				return R.drawable.authority_captain;
			else if (role.equalsIgnoreCase("Speaker"))
				return R.drawable.authority_speaker;
		}
		
		return R.drawable.authority_general;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A row is inflated only when no recycled view is passed in; otherwise the given view is
		// rebound.
		if (convertView == null)
		{
			final int type = m_arrayList.get(position).m_nType;
			final int resId;
			
			switch (type)
			{
				case    WBPageItem.PAGE_TYPE_DOCUMENT:
					resId = R.layout.list_item_wb_document;
						break;
					
				case    WBPageItem.PAGE_TYPE_SLIDE:
						resId = R.layout.list_item_wb_slide;
						break;
					
				default:
					resId = 0;
						break;
			}

			convertView = m_Inflater.inflate(resId, parent, false);
		}

        final Button btn = (Button) convertView.findViewById(R.id.btn_delete);
        // Kept unfocusable so it does not take focus from the row, letting row clicks still reach
        // the list.
        btn.setFocusable(false);

		// Visibility, listener and background are set on every bind, because recycled rows keep
		// values from their previous position.
		btn.setEnabled(Global.g_MyAuthority.bDocumentShare);

        final int type = m_arrayList.get(position).m_nType;
    
        switch (type)
        {
            case    WBPageItem.PAGE_TYPE_DOCUMENT:
        	{
                final TextView DocName = (TextView) convertView.findViewById(R.id.document_name);

                DocName.setText(m_arrayList.get(position).m_strDocName);

                // 화이트보드 페이지는 delete button 을 감춘다.
                if (m_arrayList.get(position).m_bWBPage == true)
                {
                    btn.setVisibility(View.INVISIBLE);
                }
                else
                {
                    btn.setVisibility(View.VISIBLE);

                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The position is captured anew on each bind, so a click reports the
                            // row's current position.
                            m_Parent.OnDeleteButtonCliecked(position);
                        }
                    });
                }
                
                break;
        	}     
            case    WBPageItem.PAGE_TYPE_SLIDE:
	        {
	            final TextView WhiteboardName = (TextView) convertView.findViewById(R.id.document_name);
	            int nPageCount = 0;      

	            WhiteboardName.setText(m_arrayList.get(position).m_strPageName);

	            // The page count stays 0 when the socket thread or the document info is missing,
	            // which hides the button on a whiteboard page.
	            if (Global.g_pSocketWBThread != null)
	            {
		            PacketMDDIB tMDDIB = Global.g_pSocketWBThread.GetDocInfo(m_arrayList.get(position).m_nDocID);
		
		            if (tMDDIB != null)
		            	nPageCount = tMDDIB.tblPageInfo.size();
	            }
	            
	            // 화이트보드의 마지막 페이지는 delete button 을 감춘다.
	            if (m_arrayList.get(position).m_bWBPage && nPageCount <= 1)
	            {
	                // Example: a whiteboard document with one page gives count 1 and hides the
	                // button; with two pages it stays visible.
	                btn.setVisibility(View.INVISIBLE);
	            }
	            else 
	            {
	                btn.setVisibility(View.VISIBLE);
	                btn.setOnClickListener(new View.OnClickListener() 
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                    	m_Parent.OnDeleteButtonCliecked(position);
	                    }
	                });
	            }

	            // Highlight is set only when both page ids are positive. Otherwise the background
	            // is cleared.
	            if (WBGlobal.g_nCurrPageID > 0 && m_arrayList.get(position).m_nPageID > 0)
                {
                    // The slide row's root is cast to RelativeLayout to set its background. Other
                    // rows are reset to transparent so a recycled row drops an old highlight.
                    RelativeLayout pageLayout  = (RelativeLayout) convertView;

                    if (pageLayout != null)
                    {
                        if (m_arrayList.get(position).m_nPageID == WBGlobal.g_nCurrPageID)
                            pageLayout.setBackgroundResource(R.drawable.list_item_bg_selected);
                        else
                            pageLayout.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                else
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                
                break;
	        }
        }

        return convertView;
 	}
}
