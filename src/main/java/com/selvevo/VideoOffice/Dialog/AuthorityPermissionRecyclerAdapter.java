/*
 * Shows a list of AuthorityItem rows, each with a title, a detail line and speaker and general
 * switches. onCreateViewHolder inflates a row and ViewHolder caches its views; onBindViewHolder
 * fills them from the item and attaches switch listeners that write the new state back into that
 * item and then tell the PermissionChangeListener which position changed.
 */
package com.selvevo.VideoOffice.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.VideoOffice.Common.UI.SwitchButton;
import com.selvevo.videoschool.standard.R;

import java.util.ArrayList;

public class AuthorityPermissionRecyclerAdapter extends RecyclerView.Adapter<AuthorityPermissionRecyclerAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy, so switch changes are visible to whoever passed it in.
     */
    private ArrayList<AuthorityItem>    m_arrayItemList = null;
    private Context                     m_Context = null;
    private PermissionChangeListener    m_Listener = null;

    // 생성자
    public AuthorityPermissionRecyclerAdapter(Context context, ArrayList<AuthorityItem> arrayItem, PermissionChangeListener listener) {
        m_Context = context;
        m_arrayItemList = arrayItem;
        m_Listener = listener;
    }

    @Override
    public int getItemCount() {
        return m_arrayItemList.size() ;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        final AuthorityItem item = m_arrayItemList.get(position);
        // Listeners are detached before setChecked so that the previous binding's listeners, still
        // attached to a recycled holder, cannot be invoked while this row's values are restored.
        holder.m_switchSpeaker.setOnCheckedChangeListener(null);
        holder.m_switchGeneral.setOnCheckedChangeListener(null);
        if (item != null) {
            holder.m_txtTitle.setText(item.m_strTitile);
            holder.m_txtDetail.setText(item.m_strDetail);
            holder.m_switchSpeaker.setChecked(item.m_bSpeaker);
            holder.m_switchGeneral.setChecked(item.m_bGeneral);
        }

        // The listener captures this bind's item and position, updates the flag first and only
        // then notifies, so the callback sees the new value.
        holder.m_switchSpeaker.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                item.m_bSpeaker = isChecked;
                if (m_Listener != null) {
                    m_Listener.onPermissionChanged(position);
                }
            }
        });

        holder.m_switchGeneral.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
                item.m_bGeneral = isChecked;
                if (m_Listener != null) {
                    m_Listener.onPermissionChanged(position);
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the root element's layout_ attributes from the row XML;
        // the InflateParams lint warning is suppressed for that.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_row_authority_permission, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * Receives the position of a row after one of its switches has written a new flag into its
     * AuthorityItem.
     */
    public interface PermissionChangeListener {
        void onPermissionChanged(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView    m_txtTitle = null;
        TextView    m_txtDetail = null;
        SwitchButton m_switchSpeaker = null;
        SwitchButton m_switchGeneral = null;

        public ViewHolder(View itemView) {
            super(itemView);

            m_txtTitle = (TextView) itemView.findViewById(R.id.text_authority);
            m_txtDetail = (TextView) itemView.findViewById(R.id.text_authority_detail);

            m_switchSpeaker = (SwitchButton) itemView.findViewById(R.id.switch_authority_speaker);
            m_switchGeneral = (SwitchButton) itemView.findViewById(R.id.switch_authority_general);
        }
    }
}
