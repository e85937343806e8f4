/*
 * Stand-in for the vendored bottom sheet's listener (thirdparty.bottomsheet, not served by the
 * registries reachable here): told when the sheet shows, which menu item was chosen, and when the
 * sheet goes away (dismissType: BottomSheet.DISMISS_EVENT_MANUAL or DISMISS_EVENT_ITEM_SELECTED).
 */
package thirdparty.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
	void onSheetShown(BottomSheet bottomSheet);

	void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item);

	void onSheetDismissed(BottomSheet bottomSheet, int dismissType);
}
