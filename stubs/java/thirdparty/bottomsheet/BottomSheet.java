/*
 * Stand-in for the vendored bottom sheet (thirdparty.bottomsheet, not served by the registries
 * reachable here). A dialog at the bottom of the screen with a title and the visible items of a
 * menu resource, one row each (icon and title). A tap on a row reports the MenuItem to the
 * BottomSheetListener and closes the sheet; back or a tap outside closes it without a choice.
 */
package thirdparty.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

public class BottomSheet extends Dialog {

	public static final int DISMISS_EVENT_MANUAL = 0;
	public static final int DISMISS_EVENT_ITEM_SELECTED = 1;

	private final BottomSheetListener m_Listener;
	private int m_nDismissType = DISMISS_EVENT_MANUAL;

	private BottomSheet(Context context, String strTitle, Menu menu, BottomSheetListener listener) {
		super(context);
		m_Listener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int nPad = DipToPixels(context, 16);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xFFFFFFFF);
		content.setPadding(0, nPad / 2, 0, nPad / 2);

		if (strTitle != null && !strTitle.isEmpty()) {
			TextView title = new TextView(context);
			title.setText(strTitle);
			title.setTextColor(0xFF757575);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			title.setPadding(nPad, nPad / 2, nPad, nPad / 2);
			content.addView(title);
		}

		int nIconSize = DipToPixels(context, 24);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible()) continue;

			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextColor(item.isEnabled() ? 0xFF212121 : 0xFF9E9E9E);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinHeight(DipToPixels(context, 48));
			row.setPadding(nPad, 0, nPad, 0);
			Drawable icon = item.getIcon();
			if (icon != null) {
				icon.setBounds(0, 0, nIconSize, nIconSize);
				row.setCompoundDrawables(icon, null, null, null);
				row.setCompoundDrawablePadding(nPad * 2);
			}
			row.setEnabled(item.isEnabled());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_nDismissType = DISMISS_EVENT_ITEM_SELECTED;
					if (m_Listener != null) m_Listener.onSheetItemSelected(BottomSheet.this, item);
					dismiss();
				}
			});
			content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		ScrollView scroll = new ScrollView(context);
		scroll.addView(content);
		setContentView(scroll);

		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (m_Listener != null) m_Listener.onSheetShown(BottomSheet.this);
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (m_Listener != null) m_Listener.onSheetDismissed(BottomSheet.this, m_nDismissType);
			}
		});
	}

	private static int DipToPixels(Context context, float fDip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDip, context.getResources().getDisplayMetrics());
	}

	public static class Builder {
		private final Context m_Context;
		private String m_strTitle = null;
		private int m_nMenuRes = 0;
		private BottomSheetListener m_Listener = null;

		public Builder(Context context) {
			m_Context = context;
		}

		public Builder setTitle(String strTitle) {
			m_strTitle = strTitle;
			return this;
		}

		/** The menu resource whose items the sheet lists. */
		public Builder setSheet(int nMenuRes) {
			m_nMenuRes = nMenuRes;
			return this;
		}

		public Builder setListener(BottomSheetListener listener) {
			m_Listener = listener;
			return this;
		}

		public BottomSheet show() {
			// A PopupMenu only serves to inflate the menu resource into real MenuItems.
			PopupMenu holder = new PopupMenu(m_Context, new View(m_Context));
			if (m_nMenuRes != 0) holder.getMenuInflater().inflate(m_nMenuRes, holder.getMenu());
			BottomSheet sheet = new BottomSheet(m_Context, m_strTitle, holder.getMenu(), m_Listener);
			sheet.show();
			return sheet;
		}
	}
}
