/*
 * Downloads an XML string resource, saves it as language.xml in the temp directory and parses it
 * with SAX. A DataHandler fills the static table DataHandler.m_DataTbl, which getString reads by
 * id. The same handler is reused across calls. Each later call clears the table first, so after a
 * failed call the table is empty or only partly filled. parseResource returns true only when the
 * final response is 200 and the parse completes.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;

import com.selvevo.VideoOffice.Common.StorageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ResourceHandler {
	private DataHandler m_DataHandler = null;
	
	public String getString(int id) {
		// Returns null for an id that is not in the table; the cast expects the stored values to
		// be strings.
		String result = (String) DataHandler.m_DataTbl.get(id);
		return result;
	}
	
	@SuppressLint("DefaultLocale") public boolean parseResource(String resourceUrl) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// DataHandler matches elements by local name, which a parser only reports with namespaces on
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			// External entities in the downloaded file resolve to nothing
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			InputStream input = null;
			
			// Clearing on reuse stops entries from a previous download from surviving into this
			// one.
			if (m_DataHandler == null) {
				m_DataHandler = new DataHandler();
			} else {
				DataHandler.m_DataTbl.clear();
			}
			
			xr.setContentHandler(m_DataHandler);

			boolean bSuccess = true;
			
			String tempDirectory;
			
			try {
				URL url = new URL(resourceUrl);

				HttpURLConnection urlConnection; 

				// Both branches produce an HttpURLConnection; the https branch only adds a cast
				// through HttpsURLConnection.
				if (url.getProtocol().toLowerCase().equals("https")) { 
					HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
					urlConnection = (HttpURLConnection) httpsConn;
				} else {
					urlConnection = (HttpURLConnection) url.openConnection();
				}
				
				int responseCode = 0;
				boolean redirect = false;
				
				// Waits at most 5 s to connect and 10 s between reads.
				urlConnection.setConnectTimeout(5000); 
				urlConnection.setReadTimeout(10000);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				responseCode = urlConnection.getResponseCode();
				
				// Only 301, 302 and 303 count as redirects, and only one hop is followed; any
				// other non-200 status makes the call return false.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					if (	responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						||	responseCode == HttpURLConnection.HTTP_MOVED_PERM
						||	responseCode == HttpURLConnection.HTTP_SEE_OTHER	)
						redirect = true;
				}

				if (redirect) { 
					String newUrl = null;
					// A missing Location header makes new URL throw; the catch below turns that
					// into false.
					newUrl = urlConnection.getHeaderField("Location");

					url = new URL(newUrl);

					if (url.getProtocol().toLowerCase().equals("https")) { 
						 HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
						 urlConnection = (HttpURLConnection) httpsConn;
					} else {
						 urlConnection = (HttpURLConnection) url.openConnection();
					}

					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoInput(true);
					urlConnection.connect();
					responseCode = urlConnection.getResponseCode();
				} 
				
				// After a redirect this is the second response's status, so a 302 followed by a
				// 200 goes on to the download.
				if (responseCode == HttpURLConnection.HTTP_OK) {

					int len = 0;
					input = urlConnection.getInputStream();
					
					tempDirectory = StorageInfo.GetTempDirectory(true);
					
					File f = new File(tempDirectory);
					File file = new File(f, "language.xml");
					
					// Deleting the old file makes the download replace it rather than add to it.
					if (file.exists())
						file.delete();
					FileOutputStream fileoutput = new FileOutputStream(file);
					try {
					byte[] b = new byte[1024];
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((len = input.read(b)) != -1) {
						fileoutput.write(b, 0, len);
					}
					} finally {

					fileoutput.close(); 		

					}
					file = new File(tempDirectory + "language.xml");

					InputStream is = new FileInputStream(file);
					try {
					// The bytes are always decoded as UTF-8, whatever encoding the XML declaration
					// names.
					InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8"); 
					InputSource ds = new InputSource(inputStreamReader);						
					ds.setEncoding("UTF-8");
					
					xr.parse(ds);
					} finally {
						is.close();
					}
				}
				else
					bSuccess = false;

				// Disconnect runs only when no exception was thrown on the way here.
				urlConnection.disconnect();
			} catch(Exception e) {
				bSuccess = false;
				e.printStackTrace();
			} finally {
				// Closes the network stream; each file stream is closed by its own finally block.
				if (input != null) {
					input.close();
				}
			}
			
			if (!bSuccess) {
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
