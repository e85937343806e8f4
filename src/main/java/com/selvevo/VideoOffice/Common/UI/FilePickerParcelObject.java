package com.selvevo.VideoOffice.Common.UI;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Result of FilePickerActivity, put in the result intent under this class's canonical name.
 * m_strPath is the folder of the selection and ends with a separator, so m_strPath + a name of
 * m_arrNames is the full path of a picked file. m_nCount is the number of picked names.
 */
public class FilePickerParcelObject implements Parcelable {

	public String m_strPath = null;
	public ArrayList<String> m_arrNames = null;
	public int m_nCount = 0;

	public FilePickerParcelObject(String strPath, ArrayList<String> arrNames, int nCount) {
		m_strPath = strPath;
		m_arrNames = arrNames;
		m_nCount = nCount;
	}

	private FilePickerParcelObject(Parcel in) {
		m_strPath = in.readString();
		m_arrNames = in.createStringArrayList();
		m_nCount = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_strPath);
		dest.writeStringList(m_arrNames);
		dest.writeInt(m_nCount);
	}

	public static final Parcelable.Creator<FilePickerParcelObject> CREATOR = new Parcelable.Creator<FilePickerParcelObject>() {
		@Override
		public FilePickerParcelObject createFromParcel(Parcel in) {
			return new FilePickerParcelObject(in);
		}

		@Override
		public FilePickerParcelObject[] newArray(int size) {
			return new FilePickerParcelObject[size];
		}
	};
}
