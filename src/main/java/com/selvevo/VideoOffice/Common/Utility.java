package com.selvevo.VideoOffice.Common;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.ResourceHandler;
import com.selvevo.VideoOffice.VideoOfficeActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers shared by the whole client. Every method is safe to call from any thread and
 * returns a neutral value (0, "", null or false) instead of throwing on bad input.
 */
public final class Utility
{
	private static final String TAG = "Utility";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Low bits of the page id: a counter, so two new pages in the same second still differ. */
	private static final AtomicInteger m_nPageSerial = new AtomicInteger((int)(System.nanoTime() & 0xFF));

	private Utility()
	{
	}

	/**
	 * The application context, taken from the main activity or, before one exists, from the
	 * process's application object. Null only when neither can be had.
	 */
	static Context getAppContext()
	{
		Context ctx = null;
		try
		{
			VideoOfficeActivity activity = Global.getMainActivity();
			if(activity != null)
				ctx = activity.getApplicationContext();
		}
		catch(Throwable e)
		{
			ctx = null;
		}

		if(ctx == null)
		{
			try
			{
				Class<?> clazz = Class.forName("android.app.ActivityThread");
				ctx = (Context)clazz.getMethod("currentApplication").invoke(null);
			}
			catch(Throwable e)
			{
				ctx = null;
			}
		}
		return ctx;
	}

	// ---------------------------------------------------------------- strings & resources

	/**
	 * Downloaded language strings (Global.g_pResourceHandler) win over the app's own. An id of 0
	 * or an unknown id gives "".
	 */
	public static String getString(int nResId)
	{
		return getString(null, nResId);
	}

	public static String getString(Context ctx, int nResId)
	{
		if(nResId == 0)
			return "";

		try
		{
			ResourceHandler handler = Global.g_pResourceHandler;
			if(handler != null)
			{
				String strRemote = handler.getString(nResId);
				if(strRemote != null)
					return strRemote;
			}
		}
		catch(Throwable e)
		{
			// fall back to the app resource
		}

		if(ctx == null)
			ctx = getAppContext();
		if(ctx == null)
			return "";

		try
		{
			return ctx.getResources().getString(nResId);
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public static void TextView_SetText(View root, int nViewId, int nStrResId)
	{
		if(root == null)
			return;
		View view = root.findViewById(nViewId);
		if(view instanceof TextView)
			((TextView)view).setText(getString(root.getContext(), nStrResId));
	}

	public static void Button_SetText(View root, int nViewId, int nStrResId)
	{
		if(root == null)
			return;
		View view = root.findViewById(nViewId);
		if(view instanceof Button)
			((Button)view).setText(getString(root.getContext(), nStrResId));
	}

	/**
	 * A ToggleButton shows textOn/textOff, so those are set too.
	 */
	public static void ToggleButton_SetText(View root, int nViewId, int nStrResId)
	{
		if(root == null)
			return;
		View view = root.findViewById(nViewId);
		if(view instanceof ToggleButton)
		{
			String str = getString(root.getContext(), nStrResId);
			ToggleButton button = (ToggleButton)view;
			button.setTextOn(str);
			button.setTextOff(str);
			button.setText(str);
		}
	}

	public static void RadioButton_SetText(View root, int nViewId, int nStrResId)
	{
		if(root == null)
			return;
		View view = root.findViewById(nViewId);
		if(view instanceof RadioButton)
			((RadioButton)view).setText(getString(root.getContext(), nStrResId));
	}

	public static void CheckBox_SetText(View root, int nViewId, int nStrResId)
	{
		if(root == null)
			return;
		View view = root.findViewById(nViewId);
		if(view instanceof CheckBox)
			((CheckBox)view).setText(getString(root.getContext(), nStrResId));
	}

	public static void EditText_SetHint(View root, int nViewId, int nStrResId)
	{
		if(root == null)
			return;
		View view = root.findViewById(nViewId);
		if(view instanceof EditText)
			((EditText)view).setHint(getString(root.getContext(), nStrResId));
	}

	/**
	 * JavaScript unescape(): %XX and %uXXXX sequences become characters, everything else is kept.
	 */
	public static String unescape(String str)
	{
		if(str == null)
			return null;

		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		int nLen = str.length();
		while(i < nLen)
		{
			char ch = str.charAt(i);
			if(ch == '%')
			{
				if(i + 1 < nLen && (str.charAt(i + 1) == 'u' || str.charAt(i + 1) == 'U'))
				{
					int nCode = parseHex(str, i + 2, 4);
					if(nCode >= 0)
					{
						sb.append((char)nCode);
						i += 6;
						continue;
					}
				}
				{
					int nCode = parseHex(str, i + 1, 2);
					if(nCode >= 0)
					{
						sb.append((char)nCode);
						i += 3;
						continue;
					}
				}
			}
			sb.append(ch);
			i++;
		}
		return sb.toString();
	}

	private static int parseHex(String str, int nStart, int nCount)
	{
		if(nStart + nCount > str.length())
			return -1;
		int nValue = 0;
		for(int i = nStart; i < nStart + nCount; i++)
		{
			int nDigit = Character.digit(str.charAt(i), 16);
			if(nDigit < 0)
				return -1;
			nValue = (nValue << 4) | nDigit;
		}
		return nValue;
	}

	/**
	 * Compares dotted versions part by part as numbers ("6.10.0" > "6.9.1"); missing parts count as
	 * 0. Returns <0, 0 or >0.
	 */
	public static int compareVersions(String strVer1, String strVer2)
	{
		String[] arr1 = (strVer1 == null) ? new String[0] : strVer1.trim().split("\\.");
		String[] arr2 = (strVer2 == null) ? new String[0] : strVer2.trim().split("\\.");
		int nCount = Math.max(arr1.length, arr2.length);
		for(int i = 0; i < nCount; i++)
		{
			long n1 = (i < arr1.length) ? leadingNumber(arr1[i]) : 0;
			long n2 = (i < arr2.length) ? leadingNumber(arr2[i]) : 0;
			if(n1 != n2)
				return (n1 < n2) ? -1 : 1;
		}
		return 0;
	}

	private static long leadingNumber(String str)
	{
		long nValue = 0;
		String s = str.trim();
		for(int i = 0; i < s.length() && i < 18; i++)
		{
			char ch = s.charAt(i);
			if(ch < '0' || ch > '9')
				break;
			nValue = nValue * 10 + (ch - '0');
		}
		return nValue;
	}

	// ---------------------------------------------------------------- number / boolean parsing

	/**
	 * Integer.parseInt that never throws: null, empty or non-numeric text gives 0. Surrounding
	 * white space (and a trailing tab) is ignored.
	 */
	public static int parseInt(String str)
	{
		if(str == null)
			return 0;
		try
		{
			return Integer.parseInt(str.trim());
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	public static long parseLong(String str)
	{
		if(str == null)
			return 0;
		try
		{
			return Long.parseLong(str.trim());
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * Decimal text as an unsigned 32-bit value; anything outside 0..4294967295 gives 0.
	 */
	public static long parseUnsignedInt(String str)
	{
		long nValue = parseLong(str);
		if(nValue < 0 || nValue > 0xFFFFFFFFL)
			return 0;
		return nValue;
	}

	/**
	 * Authority flags are written as 'T'/'F'; '1' and 'Y' also mean true.
	 */
	public static boolean charToBoolean(char ch)
	{
		switch(ch)
		{
		case 'T':
		case 't':
		case 'Y':
		case 'y':
		case '1':
			return true;
		default:
			return false;
		}
	}

	// ---------------------------------------------------------------- Base64 / URL / HTTP

	/**
	 * Base64 of the UTF-8 bytes, on one line (a line break would split a packet field).
	 */
	public static String base64Encoding(String str)
	{
		if(str == null)
			return "";
		return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
	}

	/**
	 * Base64 to UTF-8 text. White space and missing padding are tolerated; text that is not Base64
	 * is returned unchanged.
	 */
	public static String base64Decoding(String str)
	{
		if(str == null)
			return null;
		try
		{
			byte[] decoded = Base64.decode(str.trim(), Base64.DEFAULT);
			return new String(decoded, UTF8);
		}
		catch(IllegalArgumentException e)
		{
			return str;
		}
	}

	/**
	 * "k1=v1&k2=v2" with both sides URL-encoded as UTF-8, for a form POST body.
	 */
	public static String getURLQuery(Map<String, String> params)
	{
		StringBuilder sb = new StringBuilder();
		if(params == null)
			return "";
		try
		{
			for(Map.Entry<String, String> entry : params.entrySet())
			{
				if(sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(entry.getKey() == null ? "" : entry.getKey(), "UTF-8"));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		catch(UnsupportedEncodingException e)
		{
			VOALogger.error(TAG, "getURLQuery", e.toString());
		}
		return sb.toString();
	}

	/**
	 * HTTP GET; the body as text, or null on any failure or a status other than 200.
	 */
	public static String getHttpConnect(String strUrl)
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(strUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int nRead;
			while((nRead = in.read(buf)) > 0)
				out.write(buf, 0, nRead);
			in.close();
			return new String(out.toByteArray(), UTF8);
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "getHttpConnect", e.toString());
			return null;
		}
		finally
		{
			if(connection != null)
				connection.disconnect();
		}
	}

	// ---------------------------------------------------------------- byte order (media headers)

	/**
	 * Writes nValue low byte first into pBuf[nOffset..nOffset+3].
	 */
	public static void getLittleEndian(int nValue, byte[] pBuf, int nOffset)
	{
		pBuf[nOffset] = (byte)(nValue & 0xFF);
		pBuf[nOffset + 1] = (byte)((nValue >>> 8) & 0xFF);
		pBuf[nOffset + 2] = (byte)((nValue >>> 16) & 0xFF);
		pBuf[nOffset + 3] = (byte)((nValue >>> 24) & 0xFF);
	}

	/**
	 * Turns the wire's little-endian bytes into a host int: the inverse of getLittleEndian.
	 */
	public static int getBigEndian(byte[] pBuf, int nOffset)
	{
		return (pBuf[nOffset] & 0xFF)
				| ((pBuf[nOffset + 1] & 0xFF) << 8)
				| ((pBuf[nOffset + 2] & 0xFF) << 16)
				| ((pBuf[nOffset + 3] & 0xFF) << 24);
	}

	/**
	 * Same four bytes as getBigEndian, unsigned.
	 */
	public static long getBigEndianDWORD(byte[] pBuf, int nOffset)
	{
		return getBigEndian(pBuf, nOffset) & 0xFFFFFFFFL;
	}

	// ---------------------------------------------------------------- threading

	public static void Sleep(int nMilliseconds)
	{
		try
		{
			Thread.sleep(nMilliseconds);
		}
		catch(InterruptedException e)
		{
			// the caller's loop decides whether to go on
		}
	}

	/**
	 * Waits on pObject's monitor, so a notify() on it ends the sleep early and a monitor the caller
	 * holds on it is released meanwhile.
	 */
	public static void Sleep(Object pObject, int nMilliseconds)
	{
		if(pObject == null || nMilliseconds <= 0)
		{
			Sleep(nMilliseconds);
			return;
		}
		synchronized(pObject)
		{
			try
			{
				pObject.wait(nMilliseconds);
			}
			catch(InterruptedException e)
			{
				// as above
			}
		}
	}

	// ---------------------------------------------------------------- display / device

	private static DisplayMetrics getDisplayMetrics()
	{
		Context ctx = getAppContext();
		if(ctx != null)
			return ctx.getResources().getDisplayMetrics();
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int dipToPixels(float fDip)
	{
		return (int)(fDip * getDisplayMetrics().density + 0.5f);
	}

	/**
	 * True when the smallest screen width is 600dp or more.
	 */
	public static boolean isTabletDevice()
	{
		Context ctx = getAppContext();
		Configuration config = (ctx != null) ? ctx.getResources().getConfiguration() : Resources.getSystem().getConfiguration();
		if(config.smallestScreenWidthDp != Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED)
			return config.smallestScreenWidthDp >= 600;
		int nLayout = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return nLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getScreenDensity(Activity activity)
	{
		if(activity == null)
			return getDisplayMetrics().densityDpi;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}

	public static int getHeight(Activity activity)
	{
		if(activity == null)
			return getDisplayMetrics().heightPixels;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Draws the main activity's window into a PNG in the record directory. Returns the file name
	 * alone, or null when nothing was captured.
	 */
	public static String screenCapture()
	{
		try
		{
			Activity activity = Global.getMainActivity();
			if(activity == null || activity.getWindow() == null)
				return null;
			View root = activity.getWindow().getDecorView().getRootView();
			if(root.getWidth() <= 0 || root.getHeight() <= 0)
				return null;

			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));

			String strName = "Capture_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
			File file = new File(StorageInfo.GetRecordDirectory(true), strName);
			FileOutputStream out = new FileOutputStream(file);
			boolean bOK = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			bitmap.recycle();
			return bOK ? strName : null;
		}
		catch(Throwable e)
		{
			VOALogger.error(TAG, "screenCapture", e.toString());
			return null;
		}
	}

	// ---------------------------------------------------------------- bitmaps / geometry / colour

	/**
	 * Scales srcW x srcH keeping its aspect ratio: with bFit the largest size inside the target,
	 * otherwise the smallest size covering it (1280x720 into 640x480 gives 853x480). The rect
	 * starts at 0,0.
	 */
	public static Rect ResizeRectWithAspectRatio(int nTargetWidth, int nTargetHeight, int nSrcWidth, int nSrcHeight, boolean bFit)
	{
		if(nSrcWidth <= 0 || nSrcHeight <= 0)
			return new Rect(0, 0, nTargetWidth, nTargetHeight);

		double dScaleW = (double)nTargetWidth / nSrcWidth;
		double dScaleH = (double)nTargetHeight / nSrcHeight;
		double dScale = bFit ? Math.min(dScaleW, dScaleH) : Math.max(dScaleW, dScaleH);

		int nWidth = (int)(nSrcWidth * dScale);
		int nHeight = (int)(nSrcHeight * dScale);
		return new Rect(0, 0, nWidth, nHeight);
	}

	/**
	 * A new nWidth x nHeight bitmap filled from the centre of src after scaling it to cover that
	 * size. src itself is left alone.
	 */
	public static Bitmap cropCenterBitmap(Bitmap src, int nWidth, int nHeight)
	{
		if(src == null || nWidth <= 0 || nHeight <= 0)
			return null;

		Rect rcCover = ResizeRectWithAspectRatio(nWidth, nHeight, src.getWidth(), src.getHeight(), false);
		int nScaledW = Math.max(rcCover.width(), nWidth);
		int nScaledH = Math.max(rcCover.height(), nHeight);

		Bitmap result = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int nLeft = (nWidth - nScaledW) / 2;
		int nTop = (nHeight - nScaledH) / 2;
		canvas.drawBitmap(src, null, new Rect(nLeft, nTop, nLeft + nScaledW, nTop + nScaledH), null);
		return result;
	}

	public static Bitmap imgRotate(Bitmap src, int nAngle)
	{
		if(src == null || (nAngle % 360) == 0)
			return src;
		Matrix matrix = new Matrix();
		matrix.postRotate(nAngle);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public static int RGBtoARGB(int nRGB)
	{
		return 0xFF000000 | (nRGB & 0x00FFFFFF);
	}

	public static int ARGBtoRGB(int nARGB)
	{
		return nARGB & 0x00FFFFFF;
	}

	// ---------------------------------------------------------------- files / URIs

	public static boolean saveToFile(String strPath, byte[] pData, int nLen)
	{
		if(strPath == null || pData == null)
			return false;
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(strPath, false);
			out.write(pData, 0, Math.min(nLen, pData.length));
			out.flush();
			return true;
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "saveToFile", e.toString());
			return false;
		}
		finally
		{
			if(out != null)
			{
				try { out.close(); } catch(Exception e) { }
			}
		}
	}

	public static boolean isFileExist(String strPath)
	{
		return strPath != null && new File(strPath).exists();
	}

	public static boolean deleteFile(String strPath)
	{
		try
		{
			if(strPath == null)
				return false;
			File file = new File(strPath);
			return file.exists() && file.delete();
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Extension without the dot, lower case; "" when there is none.
	 */
	public static String getFileExtension(String strName)
	{
		if(strName == null)
			return "";
		int nDot = strName.lastIndexOf('.');
		int nSep = Math.max(strName.lastIndexOf('/'), strName.lastIndexOf('\\'));
		if(nDot < 0 || nDot < nSep || nDot == strName.length() - 1)
			return "";
		return strName.substring(nDot + 1).toLowerCase(Locale.US);
	}

	public static String getMimeType(String strPath)
	{
		String strExt = getFileExtension(strPath);
		if(strExt.length() == 0)
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(strExt);
	}

	/**
	 * File path behind a file: or content: URI (MediaStore's _data column), or null.
	 */
	public static String getRealPathFromURI(Context ctx, Uri uri)
	{
		if(uri == null)
			return null;
		if("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if(ctx == null)
			return null;
		return getDataColumn(ctx, uri, null, null);
	}

	/**
	 * Like getRealPathFromURI, but also resolves document URIs of the external-storage, downloads
	 * and media providers.
	 */
	public static String getFilePath(Context ctx, Uri uri)
	{
		if(uri == null || ctx == null)
			return null;
		try
		{
			if(DocumentsContract.isDocumentUri(ctx, uri))
			{
				String strDocId = DocumentsContract.getDocumentId(uri);
				String strAuthority = uri.getAuthority();
				if("com.android.externalstorage.documents".equals(strAuthority))
				{
					String[] split = strDocId.split(":");
					if(split.length > 1 && "primary".equalsIgnoreCase(split[0]))
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					return null;
				}
				if("com.android.providers.downloads.documents".equals(strAuthority))
				{
					if(strDocId.startsWith("raw:"))
						return strDocId.substring(4);
					try
					{
						Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(strDocId));
						return getDataColumn(ctx, contentUri, null, null);
					}
					catch(NumberFormatException e)
					{
						return null;
					}
				}
				if("com.android.providers.media.documents".equals(strAuthority))
				{
					String[] split = strDocId.split(":");
					Uri contentUri = null;
					if("image".equals(split[0]))
						contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					else if("video".equals(split[0]))
						contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					else if("audio".equals(split[0]))
						contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					if(contentUri == null || split.length < 2)
						return null;
					return getDataColumn(ctx, contentUri, "_id=?", new String[] { split[1] });
				}
				return null;
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "getFilePath", e.toString());
			return null;
		}
		return getRealPathFromURI(ctx, uri);
	}

	private static String getDataColumn(Context ctx, Uri uri, String strSelection, String[] selectionArgs)
	{
		Cursor cursor = null;
		try
		{
			cursor = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, strSelection, selectionArgs, null);
			if(cursor != null && cursor.moveToFirst())
			{
				int nIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if(nIndex >= 0)
					return cursor.getString(nIndex);
			}
		}
		catch(Exception e)
		{
			VOALogger.error(TAG, "getDataColumn", e.toString());
		}
		finally
		{
			if(cursor != null)
				cursor.close();
		}
		return null;
	}

	// ---------------------------------------------------------------- whiteboard id

	/**
	 * A new page id that fits in 32 unsigned bits: the low 24 bits of the current second, above 8
	 * bits of a per-process counter mixed with the page number. Never 0.
	 */
	public static long newPageID(int nPageNo)
	{
		long nSeconds = (System.currentTimeMillis() / 1000L) & 0xFFFFFFL;
		int nLow = (m_nPageSerial.incrementAndGet() + nPageNo * 31) & 0xFF;
		long nID = ((nSeconds << 8) | nLow) & 0xFFFFFFFFL;
		return (nID == 0) ? 1 : nID;
	}
}
