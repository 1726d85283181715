/*
 * Downloads an XML listing of files on a background thread, saves it as RootFile.xml in app
 * storage, parses each file entry into an instance, and sets a preference flag so later calls skip
 * the download. Its state is static and shared: one thread reference allows at most one download
 * at a time, itemArray holds the last parsed list, and the totals are sums taken over that list.
 * The caller passes one object that is both a Context and a RootFileInterface, and the callbacks
 * run on the worker thread. FetchSize only gives non-zero totals after Parse has filled itemArray.
 */
package com.calvotor.monkeyball.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RootXMLData {

public String mName;
public long mUnZipSize;
public long mZipSize;
public long mtotalFiles;

/**
 * Filled only by FetchSize, which resets them to zero first.
 */
public static long unZipSize = 0;
public static long zipSize = 0;
public static long totalFiles = 0;

/**
 * Raw list of RootXMLData, replaced by each call to Parse.
 */
public static ArrayList itemArray;

public static final String SETTINGS_FILE = "com.calvotor.monkeyball.settings";
public static final String ROOT_XML_DONE = "com.calvotor.monkeyball.root.xml.done";
/**
 * Points at the running download thread; null when none is running.
 */
private static Thread rootDownloader = null;

/**
 * Gives false when the flag has never been written.
 */
public static boolean isRootDownloaded(Context mainActivity) {
	return mainActivity.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getBoolean(ROOT_XML_DONE, false);
}

/**
 * The argument is cast to Context, so it must be a Context as well as a RootFileInterface, or the
 * cast throws in the caller.
 */
public static void GetRootXML(final RootFileInterface mainActivity, final String root_url) {
	// Starts at most one download. It is skipped if the flag is already set or a thread is still
	// running.
	if(!isRootDownloaded((Context)mainActivity) && rootDownloader==null)
	{
		Log.d("STARTN", "ROOT DOWNLOAD");
		rootDownloader = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread t = Thread.currentThread();
				boolean isInteruppted = false;
				
				String destinationFilePath = ((Context)mainActivity).getFilesDir().getAbsolutePath() + "/" + "RootFile.xml";
				File parseFileRef = new File(destinationFilePath);
				
				try {
						// Opened without append, so the written bytes replace any earlier
						// RootFile.xml content.
						FileOutputStream fos = new FileOutputStream(destinationFilePath, false);
					    URL myFileUrl =null; 
					    // The file name is appended directly, so root_url must already end with a
					    // slash.
					    myFileUrl = new URL(root_url + "RootFile.xml");
					    URLConnection ucon = myFileUrl.openConnection();
					    InputStream is = ucon.getInputStream();
					    BufferedInputStream bis = new BufferedInputStream(is);
					    
					    BufferedReader in = new BufferedReader(new InputStreamReader(myFileUrl.openStream()));
				        String line;
				        StringBuffer mainStr = new StringBuffer();
				        
				        // readLine drops line breaks, so each line gets one back before the lines
				        // are stored together.
				        while(null != (line = in.readLine()))
				        { 
				            mainStr.append(line).append("\n");
				            
				            // Thread.interrupted clears the interrupt status and is checked once
				            // per line. A stop therefore ends the loop after the current line, and
				            // then nothing is written, no flag is set and no callback is made.
				            if(Thread.interrupted()) {
								isInteruppted = true;
				            	break;
				            }
				        }
				        
				        if(!isInteruppted)
				        {
				        	// getBytes encodes with the platform default charset.
				        	byte[] buffer = mainStr.toString().getBytes();

						    fos.write(buffer);
						    
							// The flag is committed only after the file parses, so a bad file is
							// downloaded again.
							Parse(parseFileRef);
							
							SharedPreferences settings = ((Context)mainActivity).getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							
							editor.putBoolean(ROOT_XML_DONE, true);
							editor.commit();
							
							mainActivity.DownloadedRootFileSuccesfully();
						}
					    
					    in.close();
					    is.close();
					    bis.close();
					    fos.flush();
						fos.close();
				} catch (Exception e) {
					mainActivity.DownloadedRootFileFailedNetwork();
					e.printStackTrace();
				} finally {
					// The reference is cleared only if it still names this thread, so a newer
					// thread started after StopRootDownloading keeps its reference.
					if (rootDownloader == t)
						rootDownloader = null;
				}
			}
		});
		rootDownloader.start();
	}
}

/**
 * Acts only while the flag is unset and a thread exists. The thread sees the interrupt at its next
 * line check, not at once.
 */
public static void StopRootDownloading(Context mainActivity) {
	SharedPreferences settings = mainActivity.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
	boolean isXMLDownloaded = settings.getBoolean(ROOT_XML_DONE, false);
	
	if(!isXMLDownloaded && rootDownloader != null) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ROOT_XML_DONE, false);
		editor.commit();
		rootDownloader.interrupt();
		rootDownloader = null;
	}
}

/**
 * Builds entries from the children of the first OoiDownloader element, and each child named "file"
 * in any letter case becomes one entry. The zipSize, unZipSize and filecount attributes must be
 * decimal longs, or Long.parseLong throws. The list returned is the same object as itemArray.
 */
public static ArrayList Parse(File fileRef)
{
	// The list is replaced before parsing, so a failed parse leaves it empty, not holding the old
	// entries.
	itemArray = new ArrayList();
	Document document = null;
	
	DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	// The file comes from the network; refuse DOCTYPE declarations where the parser supports it.
	try {
		// Parsers that lack this feature throw, and the exception is caught so that parsing goes
		// ahead without it.
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	}
	DocumentBuilder documentBuilder;
	try {
		documentBuilder = documentBuilderFactory.newDocumentBuilder();
		document = documentBuilder.parse(fileRef);
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}

	document.getDocumentElement().normalize();

	String nodeName, name;

	Node child;
	NodeList nodeList = document.getElementsByTagName("OoiDownloader");

	Node node = nodeList.item(0);

	// Child nodes include whitespace text nodes, and the name check skips them.
	for (int i = 0; i < node.getChildNodes().getLength(); i++) {
		child = node.getChildNodes().item(i);
		nodeName = child.getNodeName();

		if (nodeName.equalsIgnoreCase("file")) {
			Element elementVal = (Element) child;
			long zipSize = Long.parseLong(elementVal.getAttribute("zipSize"));
			long unZipSize = Long.parseLong(elementVal.getAttribute("unZipSize"));
			long fileCount = Long.parseLong(elementVal.getAttribute("filecount"));
			name = elementVal.getAttribute("name");
			
			RootXMLData entry = new RootXMLData(name,zipSize,unZipSize,fileCount);
			itemArray.add(entry);
		}
	}

	return GetFileList();
}

/**
 * Arguments come in the order zipSize then unZipSize, which differs from the order the fields are
 * assigned.
 */
public RootXMLData(String fileName, long zipSize, long unZipSize, long fileCount) {
	super();
	mName = fileName;
	mUnZipSize = unZipSize;
	mZipSize = zipSize;
	mtotalFiles = fileCount;
}

/**
 * Sums the fields of every parsed entry; for example, two entries with zip sizes 100 and 250 give
 * zipSize 350.
 */
public static void FetchSize()
{
	unZipSize = 0;
	zipSize = 0;
	totalFiles = 0;
	
    // With no list yet, the totals stay zero.
    if(itemArray!=null )
        for(int i=0; i<itemArray.size(); i++)
        {
        	RootXMLData entry = (RootXMLData)itemArray.get(i);
        	
        	unZipSize+=entry.mUnZipSize;
        	zipSize+=entry.mZipSize;
        	totalFiles+=entry.mtotalFiles;
        }

}

public static ArrayList GetFileList()
{
	return itemArray;
}
}
