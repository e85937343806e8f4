package com.selvevo.VideoOffice.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionSwitchRecycleTest {

	/** A recycled row is set to the new item before its new listener is attached: the old item must keep its value. */
	@Test
	public void rebindingARowLeavesThePreviousItemAloneAndATapChangesTheNewOne() {
		AuthorityItem first = new AuthorityItem(0, "Share mode", "", true, true);
		AuthorityItem second = new AuthorityItem(1, "Video mode", "", false, false);
		final ArrayList<Integer> reported = new ArrayList<>();
		AuthorityPermissionRecyclerAdapter adapter = new AuthorityPermissionRecyclerAdapter(RuntimeEnvironment.getApplication(),
				new ArrayList<>(Arrays.asList(first, second)), position -> reported.add(position));

		AuthorityPermissionRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
		adapter.onBindViewHolder(holder, 0);
		adapter.onBindViewHolder(holder, 1);
		assertTrue(first.m_bSpeaker);
		assertTrue(first.m_bGeneral);
		assertTrue(reported.isEmpty());

		holder.m_switchSpeaker.performClick();
		assertTrue(second.m_bSpeaker);
		assertFalse(second.m_bGeneral);
		assertEquals(Arrays.asList(1), reported);
	}
}
