/*
 * Supplies the rows of the user list in UserSelectDialog, one per ChannelInfo, each showing that
 * entry's m_strName in a text view inflated from list_item_user. When the ListView passes back a
 * recycled row it is reused, and only its text is set again.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class UserSelectListAdapter extends BaseAdapter {
  private ArrayList<ChannelInfo> m_MenuListItems = null;

  public UserSelectListAdapter(ArrayList<ChannelInfo> menuListItems) {
    // The list is held by reference, not copied, and must be non-null because getCount calls
    // size() on it.
    m_MenuListItems = menuListItems;
  }

  @Override
  public int getCount() {
    return m_MenuListItems.size();
  }

  @Override
  public Object getItem(int position) {
    return m_MenuListItems.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The row position doubles as the item ID.
    return position;
  }

  @SuppressLint("InflateParams")
@Override
  public View getView(int position, View convertView, ViewGroup parent) {
	String m_strName="";
    View v = convertView;

    if (v == null) {
      // New rows are inflated from the main activity's base context with no parent.
      LayoutInflater vi = (LayoutInflater) Global.getMainActivity()
          .getBaseContext().getSystemService(
              Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.list_item_user, null);
    }

    try {
        // A failure while binding is printed and the row is returned as is, so a recycled row can
        // keep its earlier name.
        m_strName = m_MenuListItems.get(position).m_strName;

      ((TextView) v.findViewById(R.id.text1)).setText(m_strName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return v;

  }
}
