package com.selvevo.VideoOffice.Common.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvevo.videoschool.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Lets the user browse the folders from StartDirectory (external storage when absent or not a
 * folder) and pick one file: a tap on a file returns it at once. Cancel or Back returns nothing.
 * Extras (every caller also asks for "OnlyOneItem" and "EnableCancelButton", which is all this
 * picker does, and for no new-folder or sort button, which it has not):
 * "FilterListed" - extensions without the dot (case ignored); other files are not listed. Folders always are.
 * "ViewType" - 1 shows the size and date of each entry under its name.
 * Result: RESULT_OK with a FilePickerParcelObject under FilePickerParcelObject.class.getCanonicalName(),
 * or RESULT_CANCELED.
 */
public class FilePickerActivity extends AppCompatActivity {

	private File m_CurrentDir = null;
	private int m_nViewType = 0;
	private String[] m_arrFilter = null;

	private final ArrayList<File> m_arrEntries = new ArrayList<File>();
	private boolean m_bHasParentEntry = false;

	private TextView m_PathText = null;
	private ListView m_ListView = null;
	private TextView m_EmptyText = null;
	private EntryAdapter m_Adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filepicker_activity);

		Intent intent = getIntent();
		m_nViewType = intent.getIntExtra("ViewType", 0);
		m_arrFilter = intent.getStringArrayExtra("FilterListed");

		m_PathText = (TextView) findViewById(R.id.filepicker_path);
		m_EmptyText = (TextView) findViewById(R.id.filepicker_empty);
		m_ListView = (ListView) findViewById(R.id.filepicker_list);
		m_Adapter = new EntryAdapter(this);
		m_ListView.setAdapter(m_Adapter);
		m_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OnEntryClicked(position);
			}
		});

		Button cancelButton = (Button) findViewById(R.id.filepicker_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		File startDir = null;
		String strStart = intent.getStringExtra("StartDirectory");
		if (strStart != null && !strStart.isEmpty()) startDir = new File(strStart);
		if (startDir == null || !startDir.isDirectory()) startDir = Environment.getExternalStorageDirectory();

		ShowFolder(startDir);
	}

	private void OnEntryClicked(int nPosition) {
		File entry = m_arrEntries.get(nPosition);
		if (IsParentEntry(nPosition) || entry.isDirectory()) {
			ShowFolder(entry);
		} else {
			ArrayList<String> arrNames = new ArrayList<String>();
			arrNames.add(entry.getName());
			ReturnResult(arrNames);
		}
	}

	/**
	 * Lists a folder: the parent entry (when there is a readable parent), then the folders, then
	 * the files the filter lets through, each group by name. Hidden entries are not listed.
	 */
	private void ShowFolder(File dir) {
		m_CurrentDir = dir;
		m_PathText.setText(dir.getAbsolutePath());

		ArrayList<File> arrFolders = new ArrayList<File>();
		ArrayList<File> arrFiles = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.getName().startsWith(".")) continue;
				if (child.isDirectory()) arrFolders.add(child);
				else if (IsListed(child.getName())) arrFiles.add(child);
			}
		}
		Comparator<File> byName = new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		Collections.sort(arrFolders, byName);
		Collections.sort(arrFiles, byName);

		m_arrEntries.clear();
		File parent = dir.getParentFile();
		m_bHasParentEntry = parent != null && parent.canRead();
		if (m_bHasParentEntry) m_arrEntries.add(parent);
		m_arrEntries.addAll(arrFolders);
		m_arrEntries.addAll(arrFiles);
		m_Adapter.notifyDataSetChanged();

		boolean bEmpty = arrFolders.isEmpty() && arrFiles.isEmpty();
		m_EmptyText.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
	}

	private boolean IsParentEntry(int nPosition) {
		return m_bHasParentEntry && nPosition == 0;
	}

	private boolean IsListed(String strName) {
		if (m_arrFilter == null || m_arrFilter.length == 0) return true;
		int nDot = strName.lastIndexOf('.');
		if (nDot < 0) return false;
		String strExt = strName.substring(nDot + 1);
		for (String strFilter : m_arrFilter) {
			if (strExt.equalsIgnoreCase(strFilter)) return true;
		}
		return false;
	}

	private void ReturnResult(ArrayList<String> arrNames) {
		String strPath = m_CurrentDir.getAbsolutePath();
		if (!strPath.endsWith(File.separator)) strPath += File.separator;

		Intent data = new Intent();
		data.putExtra(FilePickerParcelObject.class.getCanonicalName(), new FilePickerParcelObject(strPath, arrNames, arrNames.size()));
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 1536 gives "1.50 KB" with the units B, KB, MB, ... of R.array.filepicker_size_units.
	 */
	private String GetSizeText(long nSize) {
		String[] arrUnits = getResources().getStringArray(R.array.filepicker_size_units);
		int i = 0;
		double fSize = nSize;
		while (fSize >= 1024 && i < arrUnits.length - 1) {
			fSize /= 1024;
			i++;
		}
		if (i == 0) return nSize + " " + arrUnits[0];
		return String.format(Locale.getDefault(), "%.2f %s", fSize, arrUnits[i]);
	}

	private class EntryAdapter extends ArrayAdapter<File> {

		EntryAdapter(Context context) {
			super(context, 0, m_arrEntries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.filepicker_item, parent, false);

			File entry = m_arrEntries.get(position);
			boolean bParent = IsParentEntry(position);
			boolean bFolder = bParent || entry.isDirectory();

			TextView nameText = (TextView) row.findViewById(R.id.filepicker_name);
			TextView detailText = (TextView) row.findViewById(R.id.filepicker_detail);

			if (bParent) nameText.setText(R.string.filepicker_parent);
			else nameText.setText(bFolder ? entry.getName() + File.separator : entry.getName());

			if (m_nViewType == 1 && !bParent) {
				String strDate = DateFormat.format("yyyy-MM-dd HH:mm", entry.lastModified()).toString();
				String strKind = bFolder ? getString(R.string.filepicker_folder) : GetSizeText(entry.length());
				detailText.setText(strKind + "  " + strDate);
				detailText.setVisibility(View.VISIBLE);
			} else {
				detailText.setVisibility(View.GONE);
			}
			return row;
		}
	}
}
