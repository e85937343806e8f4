package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videoschool.standard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  Common base Activity
 *  <ol>
 *  <li>Notice dialogs and toast messages
 *  <li>Image selection, cropping and resizing
 *  <li>Common functions (locale, restart, volume keys)
 *  </ol>
 */
public class VideoOfficeActivity extends AppCompatActivity {

	private static VideoOfficeActivity m_pThis;

	private View m_btnGallery = null, m_btnCamera = null, m_btnCancel = null;

	private Dialog mSelectDialog;
	
	private String m_strTempDirectory = null;
	private String m_strFileName = null;
	private int m_nFileIndex = 1;
	
	protected int m_nContextTheme = R.style.DefaultMaterialAlertDialog;

	protected boolean mCropRequested = false;

	private int mCropAspectWidth = 1, mCropAspectHeight = 1;

	// Activity Request Code
	public static int REQ_CODE_PICK_SCREENRECORD = 1001, REQ_CODE_PICK_MYDESKTOPSHARE = 1002, REQ_CODE_PICK_GALLERY = 1003,
			REQ_CODE_PICK_CAMERA = 1004, REQ_CODE_PICK_CROP = 1005, REQ_CODE_PICK_VIDEO = 1006, REQ_CODE_PICK_FILE = 1007,
			REQ_CODE_PICK_FILE_VIDEO = 1008, REQ_CODE_PICK_FILE_AUDIO = 1009, REQ_CODE_PICK_FILE_PDF = 1010,
			REQ_CODE_PICK_FILE_SHARE = 1011, REQ_CODE_PICK_FILE_SHARE_NEW = 1012, REQ_CODE_PICK_CHANGE_NOCAMERA = 1013;

	/**
	 * check SDCard availability
	 * @return availablility of SD Card
	 */
	private boolean checkSDisAvailable() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	/**
	 * permission of write to SDCard
	 * @return the availability of permission of write to SDCard
	 */
	private boolean checkWriteExternalPermission() {
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		int res = checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		return false;
	}

	/**
	 * get this-object of this class
	 * @return this object
	 */
	public static VideoOfficeActivity getInstance() {
		return m_pThis;
	}

	/**
	 * load image that size is so larger than expected size to min image with the calculated sample size
	 * @param imageFile The original file
	 * @param desiredLength the desired length of image
	 * @return the resized image within the desired size
	 */
	private Bitmap loadImageWithSampleSize(File imageFile, double desiredLength) {
		Bitmap bmpRet = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions into o, without allocating pixels, so
			// sampleSize can be chosen before the full decode.
			o.inJustDecodeBounds = true;
			// decode image size
			BitmapFactory.decodeFile(imageFile.getAbsolutePath(), o);

			// If the bounds decode fails, outWidth and outHeight are -1, so sampleSize stays 1 and
			// the second decode returns null.
			double imageLength = Math.max(o.outWidth, o.outHeight);

			int sampleSize = 1;
			if (imageLength > desiredLength) {
				sampleSize = (int) (imageLength / desiredLength);
			}

			// decode the size
			o.inJustDecodeBounds = false;
			// BitmapFactory rounds inSampleSize down to a power of two, so 4000 / 1000 = 4 gives
			// 1000 px, but 3000 / 1000 = 3 decodes as 2 and gives 1500 px. Callers must still
			// scale the result down to the target width.
			o.inSampleSize = sampleSize;
			o.inPurgeable = true;
			o.inDither = false;

			bmpRet = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), o);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmpRet;
	}

	/**
	 * save bitmap image to file
	 * @param bmpImage the bitmap image
	 * @param bmpFile the file
	 * @return the availability of saving bitmap image to file
	 */
	private boolean saveBitmapToFile(Bitmap bmpImage, File bmpFile) {
		boolean bResult = false;
		File bitmapFile = bmpFile;
		// A null target falls back to the current temp image file name.
		if (bmpFile == null) {
			bitmapFile = getTempImageFile(false);
		}

		try {
			// Append is off, so an existing file is overwritten; JPEG quality 100 keeps the
			// maximum quality setting.
			FileOutputStream fOut = new FileOutputStream(bitmapFile, false);
			boolean bSaved = false;
			try {
				bSaved = bmpImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut); // saving
			} finally {
				fOut.close();
			}

			bResult = bSaved;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * button click event
	 */
	private void setButtonsClick() {
		// Gallery button click
		m_btnGallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Gallery and camera handlers assume mSelectDialog has already been built by
				// showSelectDialog.
				mSelectDialog.dismiss();

				showGallery(REQ_CODE_PICK_GALLERY);
			}
		});

		// Camera button click
		m_btnCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mSelectDialog.dismiss();

				showCamera();
			}
		});

		// Cancel button click
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mSelectDialog != null && mSelectDialog.isShowing()) {
					mSelectDialog.dismiss();
				}
			}
		});
	}

	/**
	 * set default button (Show Gallery, Show Camera, Close)
	 */
	private void setDefaultButtons() {
		Button btn1 = new Button(this);
		Button btn2 = new Button(this);
		Button btn3 = new Button(this);

		btn1.setText("Take gallery...");
		btn2.setText("Take picture...");
		btn3.setText("Close");

		m_btnGallery = btn1;
		m_btnCamera = btn2;
		m_btnCancel = btn3;
	}

	/**
	 * show error message
	 * @param message the error message to be shown
	 */
	private void showAlert(String message) {
		// No dialog is shown while the activity is finishing.
		if (!isFinishing()) {
			Context ch = new ContextThemeWrapper(this, m_nContextTheme);
			new AlertDialog.Builder(ch)
					.setTitle("Error")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	/**
	 * show selection dialog (Gallery, Cancel)
	 */
	private void showSelectDialog() {
		// The dialog is built once; buttons set later through setCustomButtons do not change an
		// existing dialog. Only the gallery and cancel buttons are added.
		if (mSelectDialog == null) {
			mSelectDialog = new Dialog(this);
			mSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.VERTICAL);

			linear.addView(m_btnGallery);
			linear.addView(m_btnCancel);

			int nWidth = 0;
			Resources res = getResources();
			int nDefaultWidth = res.getDisplayMetrics().widthPixels / 3;
			if (nDefaultWidth > 700) {
				nWidth = 700;
			} else {
				nWidth = nDefaultWidth;
			}

			mSelectDialog.setContentView(linear, new ViewGroup.LayoutParams(nWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		mSelectDialog.show();
	}

	public Handler m_hShowNoticeFinish = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Marks the close as wanted before the notice appears; PreFinish then runs when OK is
			// pressed.
			Global.g_bWantClose = true;
			// arg1 is the caption string id and arg2 the message string id, both resolved through
			// Utility.getString.
			showNotice(msg.arg1, Utility.getString(getInstance(), msg.arg2), true);

			return true;
		}
	});

	public Handler m_hShowNotice = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			showNotice(msg.arg1, Utility.getString(getInstance(), msg.arg2), false);

			return true;
		}
	});

	public Handler m_hShowNoticeStringMsg = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			// arg2 carries the exit flag as 1 or 0; any non-zero value means exit.
			showNotice(msg.arg1, (String) msg.obj, msg.arg2 != 0);
			return true;
		}
	});

	/**
	 * The object of Android Timer
	 */
	private Timer m_TimeoutTimer = null;

	/**
	 * Does nothing here; called when a notice with the exit flag is confirmed and from
	 * m_hPreFinish.
	 */
	public void PreFinish() {
	}

	public void PreFinish(String url, String token) {
	}

	/**
	 * Handler that calls PreFinish
	 */
	public Handler m_hPreFinish = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			PreFinish();

			return true;
		}
	});

	/**
	 * Function for resizing bitmap, same ratio of width and height
	 * @param bmpSource the source bitmap
	 * @param newHeight the new height
	 * @return the resized bitmap
	 */
	public Bitmap ResizeBitmapWithHeight(Bitmap bmpSource, int newHeight) {
		Bitmap bmpRet = null;

		if( bmpSource == null) {
			return null;
		}

		try {
			// Get Width, Height of source image
			int nWidth, nHeight;
			nHeight = bmpSource.getHeight();;
			nWidth = bmpSource.getWidth();

			// scale width and height
			float flRatio;
			// Height-driven scale keeps the aspect ratio: 800x600 with newHeight 300 gives ratio
			// 0.5 and 400x300. A zero target size makes createScaledBitmap throw, which is caught,
			// and null is returned.
			flRatio = 1.0f * newHeight / nHeight;

			int newWidth = (int)(nWidth * flRatio);
			bmpRet = Bitmap.createScaledBitmap(bmpSource, newWidth, (int)(nHeight * flRatio), true);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return bmpRet;
	}

	/**
	 * Function for resizing bitmap, same ratio of width and height
	 * @param bmpSource the source bitmap
	 * @param newWidth the new width
	 * @return the resized bitmap
	 */
	public Bitmap ResizeBitmapWithWidth(Bitmap bmpSource, double newWidth) {
		Bitmap bmpRet = null;

		if( bmpSource == null) {
			return null;
		}

		try {
			// Get Width, Height of source image
			int nWidth, nHeight;
			nHeight = bmpSource.getHeight();;
			nWidth = bmpSource.getWidth();

			// scale width and height
			double flRatio;
			// Width-driven scale: 2000x1500 with newWidth 1000 gives ratio 0.5 and 1000x750.
			flRatio = 1.0f * newWidth / nWidth;

			int newHeight = (int)(nHeight * flRatio);
			bmpRet = Bitmap.createScaledBitmap(bmpSource, (int)(nWidth * flRatio), newHeight, true);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return bmpRet;
	}

	/**
	 * Function for resizing image by max width
	 * @param bmpSource the source bitmap
	 * @param maxWidth the max width
	 * @return the resized bitmap, or the source if it is not wider than maxWidth
	 */
	public Bitmap ResizeImageWithinBoundary(Bitmap bmpSource, double maxWidth) {
		Bitmap bmpRet = null;

		// Image will resize by new width
		if( bmpSource.getWidth() > maxWidth) {
			bmpRet = ResizeBitmapWithWidth(bmpSource, maxWidth);
		} else {
			bmpRet = bmpSource;
		}

		return bmpRet;
	}

	/**
	 * Restart the application after the delayed time.
	 * @param delayed the delayed time
	 */
	public void Restart(int delayed) {
		Intent mStartActivity = new Intent(getIntent());
		int mPendingIntentId = 0;
		// The alarm relaunches the current intent after delayed milliseconds; System.exit then
		// kills this process so the relaunch starts fresh.
		PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), mPendingIntentId, mStartActivity,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake a sleeping device, so the restart may fire
		// later than requested.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayed, mPendingIntent);
		System.exit(2);
	}

	/**
	 * set display metrics
	 * @param densityDpi the value of density dpi
	 */
	@SuppressLint("NewApi")
	public void SetDisplayMetrics(int densityDpi) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Resources res = this.getResources();

			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			dm.densityDpi = densityDpi;
			conf.densityDpi = densityDpi;
			res.updateConfiguration(conf, dm);
		}
	}

	/**
	 * set locale, language
	 * @param strLang the language
	 * @param strCountry the country
	 */
	@SuppressLint("DefaultLocale")
	public void SetLocale(String strLang, String strCountry) {
		try {
			Resources res = getResources();
			// Change locale settings in the app.
			DisplayMetrics dm = res.getDisplayMetrics();
			android.content.res.Configuration conf = res.getConfiguration();
			// Only the language is lower-cased; a null country becomes an empty one. A null
			// strLang throws, and that is caught below.
			conf.locale = new Locale(strLang.toLowerCase(), strCountry != null ? strCountry : "");
			res.updateConfiguration(conf, dm);

			Global.g_strDispLanguage = strLang;

			if (strCountry != null && !strCountry.isEmpty()) {
				// Language and country are joined with no separator: "en" and "US" give "enUS" and
				// the file strings_enUS.xml.
				Global.g_strDispLanguage += strCountry;
			}

			if (Global.g_pResourceHandler != null) {
				String strResourceFileURL = String.format("%s/strings_%s.xml", Global.g_pStartupParam.languageURL, Global.g_strDispLanguage);
				if (!Global.g_pResourceHandler.parseResource(strResourceFileURL)) {
					// A failed parse drops the handler entirely.
					Global.g_pResourceHandler = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clear the temporary directory
	 */
	public void clearTempDirectory() {
		try {
			File fPath = new File(getTempDirectory());
			if (fPath.exists()) {
				StorageInfo.ClearApplicationData(getTempDirectory());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * copy the Uri to file
	 * @param uriSource the uri
	 * @param targetFile the target file
	 * @return the result of copy
	 */
	protected boolean copyUriToFile(Uri uriSource, File targetFile) {
		boolean bRet = false;
		
		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel inChannel = null, outChannel = null;
		try {
			ContentResolver cr = getContentResolver();
			in = (FileInputStream)cr.openInputStream(uriSource);
			out = new FileOutputStream(targetFile);
			
			inChannel = in.getChannel();
			outChannel = out.getChannel();
			// Any failure, including a stream that is not a FileInputStream, ends in the catch
			// block and returns false.
			inChannel.transferTo(0, inChannel.size(), outChannel);

			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Channels are closed before their streams, and each close has its own try so one
			// failure does not skip the rest.
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException ex2) {
					ex2.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex3) {
					ex3.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex4) {
					ex4.printStackTrace();
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Crop function
	 * @param targetUri The target uri
	 * @return The result of crop function
	 */
	protected boolean cropImage(Uri targetUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );
		int size = list.size();
		// If no crop activity is installed, the picked image is resized to DOCSERVERPAGE_WIDTH
		// directly. Passing null as the name generates the next image_NNN.jpg.
		if (size == 0) {
			File fileTarget = getTempImageFile(targetUri, null);
			
			if (!copyUriToFile(targetUri, fileTarget)) {
				return false;
			}
			return doFinalProcess(fileTarget, StartupParam.DOCSERVERPAGE_WIDTH);
		} else {
			if (targetUri != null) {
				intent.setData(targetUri);

				intent.putExtra("aspectX", mCropAspectWidth);
				intent.putExtra("aspectY", mCropAspectHeight);
				// Output goes to the same Uri, so the cropped image replaces the input.
				intent.putExtra("output", targetUri);

				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				// The first matching crop activity is targeted explicitly instead of showing a
				// chooser.
				i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				
				Global.g_bOpenOtherActivity = true;

				startActivityForResult(i, REQ_CODE_PICK_CROP);
			}
		}

		// Returns true when a crop activity exists, including a null targetUri, where nothing
		// is started.
		return true;
	}

	/**
	 * final process : resize image image size
	 * @param fileTarget the target file
	 * @param maxWidth the max width you want
	 * @return the result of resizing image size
	 */
	protected boolean doFinalProcess(File fileTarget, double maxWidth) {
		boolean bResult = false;

		File bitmapFile = fileTarget;
		if (bitmapFile == null) {
			bitmapFile = getTempImageFile(false);
		}

		Bitmap bmp = loadImageWithSampleSize(bitmapFile, maxWidth);
		if (bmp == null) {
			return bResult;
		}

		// The result overwrites the input file in place, at most maxWidth wide.
		Bitmap newbmp = this.ResizeImageWithinBoundary(bmp, maxWidth);
		if (newbmp == null) {
			return bResult;
		}

		bResult = saveBitmapToFile(newbmp, bitmapFile);

		return bResult;
	}

	/**
	 * do Image Resize Process
	 * @param fileSource the source file
	 * @param strFileName the file name
	 * @return the result of this function
	 */
	public boolean doImageResizeProcess(File fileSource, String strFileName) {
		boolean bResult = false;

		Bitmap bmp = loadImageWithSampleSize(fileSource, StartupParam.DOCSERVERPAGE_WIDTH);
		if (bmp == null) {
			return bResult;
		}

		Bitmap newbmp = this.ResizeImageWithinBoundary(bmp, StartupParam.DOCSERVERPAGE_WIDTH);
		if (newbmp == null) {
			return bResult;
		}

		// Output goes to the temp directory under the given name and leaves fileSource untouched.
		File fileTarget = new File(StorageInfo.GetTempDirectory(true), strFileName);

		bResult = saveBitmapToFile(newbmp, fileTarget);

		return bResult;
	}

	/**
	 * get the image file in the given directory
	 * @return the file
	 */
	protected File getImageFile(Uri uri, String strFilePath, String strTempFileName) {
		File file = null;

		try {
			File baseDirectory = new File(strFilePath);
			boolean bExists = baseDirectory.exists();
			// Returns null if the directory is missing and cannot be created.
			if (bExists == false) {
				bExists = baseDirectory.mkdirs();
			}

			if (bExists) {
				// Create image file name
				if (strTempFileName == null) {
					String strFileName = Utility.getRealPathFromURI(this, uri);
					if (strFileName != null) {
						File fSrc = new File(strFileName);
						m_strFileName = fSrc.getName();
					}

					// Generated names count up from the current m_nFileIndex, e.g. image_002.jpg,
					// then image_003.jpg; past 999 the name simply grows to four digits.
					m_strFileName = String.format("image_%03d.jpg", m_nFileIndex++);
				} else {
					m_strFileName = strTempFileName;
				}

				if (m_strFileName != null) {
					file = new File(baseDirectory, m_strFileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * get selected image file
	 * @return the file
	 */
	public File getSelectedImageFile() {
		return getTempImageFile(false);
	}

	/**
	 * get temporary directory
	 * @return the directory
	 */
	public String getTempDirectory() {
		return m_strTempDirectory;
	}

	/**
	 * get the temporary image file
	 * @param uri the uri
	 * @param strTempFileName the file name
	 * @return the file
	 */
	protected File getTempImageFile(Uri uri, String strTempFileName) {
		return getImageFile(uri, getTempDirectory(), strTempFileName);
	}

	/**
	 * get the temp image file
	 * @param bCreateNew The create new flag
	 * @return the file path
	 */
	public File getTempImageFile(boolean bCreateNew) {
		File fPath = new File(getTempDirectory());
		if(!fPath.exists()) {
			fPath.mkdirs();
		}

		if (bCreateNew) {
			// Names have one-second resolution, so two captures in the same second get the same
			// file name.
			SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			m_strFileName = String.format("%s.jpg", sdfDateFormat.format(new Date()));
		}

		// With bCreateNew false this reuses the last name stored in m_strFileName. That name is
		// shared by camera capture, cropping and getSelectedImageFile.
		return new File(fPath, m_strFileName);
	}

	/**
	 * get the temp image url
	 * @param tempImageFile the file
	 * @return the uri
	 */
	public Uri getTempImageFileUri(File tempImageFile) {
		Uri uri = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "com.selvevo.videoschool.standard.fileprovider", tempImageFile);
		} else {
			uri = Uri.fromFile(tempImageFile);
		}

		return uri;
	}

	public boolean isHasNavBar(Context context) {
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Resources resources = context.getResources();
			// Uses the platform's own config_showNavigationBar flag when it exists. Otherwise it
			// assumes a software bar only when the device has neither a hardware menu key nor a
			// back key.
			int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
			if (identifier > 0)
			{
				flag = resources.getBoolean(identifier);
				return flag;
			} else {
				boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
				boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
				if ((!hasMenuKey) && (!hasBackKey))
				{
					flag = true;
					return flag;
				} else {
					flag = false;
					return flag;
				}
			}
		} else {
			flag = false;
			return flag;
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so getInstance() already returns this activity during the base
		// class's creation callbacks. The static holds the most recently created instance.
		m_pThis = this;

		super.onCreate(savedInstanceState);

		// This takes index 1, so the first generated name is image_001.jpg and the next one from
		// getImageFile is image_002.jpg.
		m_strFileName = String.format("image_%03d.jpg", m_nFileIndex++);
		// Every temp-file helper builds on this path and throws on null, so none of them may run
		// before onCreate.
		m_strTempDirectory = StorageInfo.GetTempDirectory(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed so the system volume does not change; they go to the app's
		// audio device manager when one exists.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (Global.g_pAudioDeviceManager != null)
			{
				Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (Global.g_pAudioDeviceManager != null)
			{
				Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
			}
			return true;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Key-up for volume keys is also consumed, matching onKeyDown and onKeyLongPress.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Keys must match onSaveInstanceState. Missing keys give false and 0, and 0 would then be
		// passed as the crop aspect.
		mCropRequested = inState.getBoolean("CropRequested");
		mCropAspectWidth = inState.getInt("CropAspectWidth");
		mCropAspectHeight = inState.getInt("CropAspectHeight");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("CropRequested", mCropRequested);
		outState.putInt("CropAspectWidth", mCropAspectWidth);
		outState.putInt("CropAspectHeight", mCropAspectHeight);
	}

	/**
	 * set cropping option
	 * @param aspectWidth the width of aspect
	 * @param aspectHeight the height of aspect
	 */
	public void setCropOption(int aspectWidth, int aspectHeight) {
		// Values are kept across recreation through onSaveInstanceState.
		mCropRequested = true;
		mCropAspectWidth = aspectWidth;
		mCropAspectHeight = aspectHeight;
	}

	/**
	 * set selected images button
	 * @param btnGallery the gallery button
	 * @param btnCamera the camera button
	 * @param btnCancel the cancel button
	 */
	public void setCustomButtons(View btnGallery, View btnCamera, View btnCancel) {
		// All three views are required; on null the previous buttons are kept and an alert is
		// shown.
		if (btnGallery == null || btnCamera == null || btnCancel == null) {
			showAlert("All buttons should not null.");
			return;
		}

		m_btnGallery = btnGallery;
		m_btnCamera = btnCamera;
		m_btnCancel = btnCancel;
	}

	/**
	 * show camera screen
	 */
	public void showCamera() {
		File capturedImage = getTempImageFile(true);
		Uri uriCapture = getTempImageFileUri(capturedImage);
		if (uriCapture != null) {
			Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full image to the temp file Uri.
			imageCaptureIntent.putExtra("output", uriCapture);
			imageCaptureIntent.putExtra("return-data", true);
			
			// Set before leaving so the app can tell this pause comes from its own request.
			Global.g_bOpenOtherActivity = true;
			
			startActivityForResult(imageCaptureIntent, REQ_CODE_PICK_CAMERA);
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * show gallery
	 * @param nRequestCode the request code
	 */
	@SuppressLint("IntentReset")
	public void showGallery(int nRequestCode) {
		Intent it;

		it = new Intent(Intent.ACTION_PICK);
		it.setType("vnd.android.cursor.dir/image");
		it.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		Global.g_bOpenOtherActivity = true;
		
		startActivityForResult(it, nRequestCode);
		overridePendingTransition(0, 0);
	}

	// to toast message in this activity
	// default duration is Toast.LENGTH_SHORT
	public void toastMsg(String msg, int nType, boolean isLong) {
		// Only the newest toast queued within the 50 ms delay is shown; an earlier pending one is
		// dropped.
		if (m_hShowToastMsgHandler.hasMessages(0)) {
			m_hShowToastMsgHandler.removeMessages(0);
		}
		if (Global.g_bNotificationOn)
		{
			Message message = m_hShowToastMsgHandler.obtainMessage();
			message.what = 0;
			message.obj = msg;
			message.arg1 = nType;
			// arg2 becomes the Toast duration, where 0 is LENGTH_SHORT and 1 is LENGTH_LONG.
			if (isLong)
				message.arg2 = 1;
			else
				message.arg2 = 0;
			m_hShowToastMsgHandler.sendMessageDelayed(message, 50);
		}
	}
	
	public void toastMsgInformation(String msg) {
		if (Global.g_bNotificationOn)
		{
			Message message = m_hShowToastMsgHandler.obtainMessage();
			message.what = 0;
			message.obj = msg;
			message.arg1 = 3;
			message.arg2 = 0;
			m_hShowToastMsgHandler.sendMessageDelayed(message, 50);
		}
	}	

	/**
	 * showNotice
	 * @param nStringCaptionID The string caption id
	 * @param strMessage The string message
	 * @param bExit The exit flag
	 */
	public void showNotice(int nStringCaptionID, String strMessage, final boolean bExit) {
		if (!isFinishing()) {
			Context ch = new ContextThemeWrapper(this, m_nContextTheme);
			new AlertDialog.Builder(ch).setTitle(Utility.getString(this, nStringCaptionID)).setMessage(strMessage).setCancelable(false)
					.setPositiveButton(Utility.getString(this, R.string.MLMSG_OK), new Dialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (bExit == true) {
								PreFinish();
							}
						}
					}).show();
		}
	}

	/**
	 * showNotice
	 * @param strTitle The string of title
	 * @param strMessage The string message
	 * @param bExit The exit flag
	 */
	public void showNotice(String strTitle, String strMessage, final boolean bExit) {
		if (!isFinishing()) {

			Context ch = new ContextThemeWrapper(this, m_nContextTheme);
			AlertDialog alert = new AlertDialog.Builder(ch)
					.setTitle(strTitle)
					.setMessage(strMessage).setCancelable(false)
					.setPositiveButton(Utility.getString(this, R.string.MLMSG_OK), new Dialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (bExit == true) {
								PreFinish();
							}
						}
					}).create();
			alert.setOnShowListener(dialog -> {
				// Buttons exist only after the dialog is shown, so the bold 16-size styling is
				// applied in the show listener.
				Button btnPositive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				btnPositive.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				btnPositive.setTextSize(16);
			});
			alert.show();
		}
	}

	/**
	 * To show a dialog with auto-hide. When the popup is shown and does nothing within setting time, the popup is
	 * closed and, if bExit is set, PreFinish is called
	 *
	 * @param nStringCaptionID String caption identifier
	 * @param strMessage Popup message
	 * @param bExit Call PreFinish when the popup is closed
	 * @param nTimeoutMilisecond Timeout duration
	 */
	public void showNoticeAutoHide(int nStringCaptionID, String strMessage, final boolean bExit, int nTimeoutMilisecond) {
		if (!isFinishing()) {
			Context ch = new ContextThemeWrapper(this, m_nContextTheme);
			final AlertDialog dlg = new AlertDialog.Builder(ch).setTitle(Utility.getString(this, nStringCaptionID)).setMessage(strMessage)
					.setCancelable(false)
					.setPositiveButton(Utility.getString(this, R.string.MLMSG_OK), new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Pressing OK cancels the pending timeout so the auto-hide path never
							// runs after a manual close.
							if (m_TimeoutTimer != null) {
								m_TimeoutTimer.cancel();
								m_TimeoutTimer = null;
							}

							if (bExit) {
								PreFinish();
							}
						}
					}).show();

			// A timeout of zero or less leaves the dialog open until OK is pressed.
			if (nTimeoutMilisecond > 0) {
				final Timer timer = new Timer();
				m_TimeoutTimer = timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dlg.dismiss();
						timer.cancel();
						if (m_TimeoutTimer == timer) {
							m_TimeoutTimer = null;
						}

						if (bExit) {
							// TimerTask runs on the Timer's own thread, so PreFinish is posted
							// through m_hPreFinish to run on the handler's thread.
							m_hPreFinish.sendEmptyMessage(0);
						}
					}
				}, nTimeoutMilisecond);
			}
		}
	}
	
	public void showNoticeHandler(int nStringCaptionID, String strMessage, boolean bExit) {
        // Posting through the handler lets callers on any thread show a notice; arg2 carries bExit
        // as 1 or 0.
        Message message = m_hShowNoticeStringMsg.obtainMessage();
        message.arg1 = nStringCaptionID;
		message.obj = strMessage;
		message.arg2 = bExit ? 1 : 0;

        m_hShowNoticeStringMsg.sendMessage(message);
	}

	/**
	 * show notice select
	 * @param nStringCaptionID the string caption id
	 * @param strMessage the string of message
	 * @param bExit The exit flag
	 */
	public void showNoticeSelect(int nStringCaptionID, String strMessage, final boolean bExit) {
		if (!isFinishing()) {
			Context ch = new ContextThemeWrapper(this, m_nContextTheme);
			new AlertDialog.Builder(ch).setTitle(Utility.getString(this, nStringCaptionID)).setMessage(strMessage)
					.setPositiveButton(Utility.getString(this, R.string.select_yes), new Dialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (bExit == true) {
								PreFinish();
							}
						}
					}).setNegativeButton(Utility.getString(this, R.string.select_no), null).show();
		}
	}

	public void showNetworkWarning() {
		if (m_hShowNetworkWarningMsgHandler.hasMessages(0)) {
			m_hShowNetworkWarningMsgHandler.removeMessages(0);
		}
		// The warning appears at most once per 5000 units of Global.GetTickCount, counted from the
		// last time it was shown. Calls inside that window are ignored, and a pending one is
		// replaced.
		long dwTimeDiff = Global.GetTickCount() - m_dwLastNetworkWarningShowTime;
		if (dwTimeDiff > 5000) {
			m_hShowNetworkWarningMsgHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Show the dialog for Network crash restart
	 */
	public Handler m_hShowNetworkCrashRestartDialog = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The flags are set before PreFinish so it sees a wanted close and not a system exit.
			Global.g_bSystemExit = false;
			Global.g_bWantClose = true;
			PreFinish();

			Intent newIntent = new Intent(VideoOfficeActivity.getInstance(), NetworkDisconnectRestartPromtDialog.class);
			// Started in a new task.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent intent = VideoOfficeActivity.getInstance().getIntent();
			Uri uri = intent.getData();
			if(uri != null){
				// The original launch data is forwarded so the restart prompt gets the same
				// parameters.
				newIntent.putExtra("Parameters", uri.toString());
			}

			startActivity(newIntent);

			return true;
		}

	});

	/**
	 * get the screenshot
	 * @param v the view
	 * @return the screenshot without the status bar area
	 */
	public Bitmap takeScreenShot(View v) {
		Bitmap bmpRet = null;
		try {
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();

			bmpRet = v.getDrawingCache();
			Rect frame = new Rect();
			v.getWindowVisibleDisplayFrame(frame);
			// The visible frame's top is the status bar height, and those rows are cut off. For a
			// 1080x1920 display with a 63 px bar, the result is 1080x1857.
			int statusBarHeight = frame.top;
			Point size = new Point(0, 0);
			getWindowManager().getDefaultDisplay().getSize(size);
			bmpRet = Bitmap.createBitmap(bmpRet, 0, statusBarHeight, Math.min(size.x, bmpRet.getWidth()),
					Math.min(size.y, bmpRet.getHeight())-statusBarHeight);
		} catch(Exception e) {
			bmpRet = null;
			e.printStackTrace();
		} finally {
			v.destroyDrawingCache();
		}

		return bmpRet;
	}

	/**
	 * Handler for showing warning message on Network status
	 */
	private long m_dwLastNetworkWarningShowTime = 0;
	private Handler m_hShowNetworkWarningMsgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// type 1: warning toast
				toastMsg(Utility.getString(getInstance(), R.string.err_msg_netstate1_message), 1, false);
				// Timestamp is taken only after the toast is queued, which is what rate-limits
				// showNetworkWarning.
				m_dwLastNetworkWarningShowTime = Global.GetTickCount();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
	});

	/**
	 * show toast message
	 * (arg1 type: 1 warning, 2 error, 3 information, 4 chat)
	 */
	private Handler m_hShowToastMsgHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				String msgContent = (String) msg.obj;
				
				if (msgContent != null) {
					View layout = null;
					LayoutInflater inflater = getLayoutInflater();

					// arg1 selects the layout: 1 warning, 2 error, 3 information, 4 chat. Any
					// other value inflates nothing and no toast appears.
					if (msg.arg1 == 1) {
						layout = inflater.inflate(
								R.layout.toast_warning,
								(ViewGroup) findViewById(R.id.custom_toast_layout_id));
					} else if (msg.arg1 == 2) {
						layout = inflater.inflate(
								R.layout.toast_error,
								(ViewGroup) findViewById(R.id.custom_toast_layout_id));
					} else if (msg.arg1 == 3) {
						layout = inflater.inflate(
								R.layout.toast_information,
								(ViewGroup) findViewById(R.id.custom_toast_layout_id));
					} else if (msg.arg1 == 4) {
						layout = inflater.inflate(
								R.layout.toast_chat,
								(ViewGroup) findViewById(R.id.custom_toast_layout_id));
					}
					
					if (layout != null) {
						TextView text = (TextView) layout
								.findViewById(R.id.text);
						text.setText(msgContent);

						Toast toast = new Toast(getApplicationContext());
						// arg2 is passed straight through as the Toast duration: 0 is short, 1 is
						// long.
						toast.setDuration(msg.arg2);
						toast.setView(layout);
						toast.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
	});	
}
