package com.selvevo.VideoOffice.Common.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.videoschool.standard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

	@Rule
	public TemporaryFolder m_Tmp = new TemporaryFolder();

	private FilePickerActivity Start(Intent intent) {
		return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
	}

	private static ListView List(Activity activity) {
		return (ListView) activity.findViewById(R.id.filepicker_list);
	}

	/** Names as the rows show them (row 0 is the parent folder ".."). */
	private static List<String> Rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.filepicker_name)).getText().toString());
		return names;
	}

	private static void Tap(ListView list, String strRow) {
		int nPos = Rows(list).indexOf(strRow);
		list.performItemClick(list.getAdapter().getView(nPos, null, list), nPos, nPos);
	}

	/** The result as the calling activity gets it: the intent goes through a Parcel. */
	private static FilePickerParcelObject Result(Activity activity) {
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Parcel parcel = Parcel.obtain();
		shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent data = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		data.setExtrasClassLoader(FilePickerParcelObject.class.getClassLoader());
		return data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
	}

	@Test
	public void imagePickerListsFilteredFilesAndReturnsThePickedOne() throws Exception {
		File dir = m_Tmp.newFolder("pics");
		new File(dir, "sub").mkdir();
		new File(dir, "photo.JPG").createNewFile();
		new File(dir, "notes.txt").createNewFile();

		// as DebugDialog opens the image picker
		Intent intent = new Intent();
		intent.putExtra("ViewType", 1);
		intent.putExtra("OnlyOneItem", true);
		intent.putExtra("EnableCancelButton", true);
		intent.putExtra("FilterListed", new String[]{"jpg", "png", "bmp", "gif"});
		intent.putExtra("StartDirectory", dir.getAbsolutePath() + File.separator);
		FilePickerActivity activity = Start(intent);

		ListView list = List(activity);
		assertEquals(Arrays.asList("..", "sub" + File.separator, "photo.JPG"), Rows(list));

		Tap(list, "photo.JPG");
		FilePickerParcelObject result = Result(activity);
		assertEquals(dir.getAbsolutePath() + File.separator, result.m_strPath);
		assertEquals(Arrays.asList("photo.JPG"), result.m_arrNames);
		assertEquals(1, result.m_nCount);
	}
}
