/*
 * Installs game assets in a resumable two-phase flow: it fetches a root list of zip archives,
 * settles on internal or external storage, downloads each archive on one worker thread, extracts
 * them on another, deletes the archives and launches SharkWrapper. Progress survives process death
 * through SharedPreferences keys for status, next file index, byte and file counts, storage choice
 * and base URL, plus start and end marker files written around extraction. onResume reads this
 * state to pick a branch, and onPause interrupts the running worker and saves a paused status.
 * Workers reach the UI and error dialogs only through mHandler posts.
 */
package com.calvotor.monkeyball.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotor.monkeyball.R;
import com.calvotor.monkeyball.SharkWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;

/**
 * 
 *         This class will contain all the code related to downloading and
 *         unzipping. It contains the code related to GUI also.
 */
public class AssetDownloaderActivity extends Activity implements ZipClassInterface,RootFileInterface
{

	/*************************************************************
	 *                                                            *
	 *                           Constants *
	 *************************************************************/

	/**
	 * Current operation start
	 */
	private final static int OPERATION_START = 0;

	/**
	 * Current operation downloading
	 */
	private final static int OPERATION_DOWNLOADING = 1;

	/**
	 * Current operation unzipping
	 */
	private final static int OPERATION_UNZIPPING = 2;

	/**
	 * Current operation unzipping done
	 */
	private final static int OPERATION_UNZIPPING_DONE = 3;

	/**
	 * Current operation downloading done
	 */
	private final static int OPERATION_DOWNLOADING_DONE = 4;

	/**
	 * Current operation unzipping pause
	 */
	private final static int OPERATION_UNZIP_PAUSED = 5;

	/**
	 * Current operation down pause
	 */
	private final static int OPERATION_DOWNLOAD_PAUSED = 6;

	/**
	 * Input Start unzip filename
	 */
	private final static String startFileUnzipName = ".startUnZip";

	/**
	 * Input End unzip filename
	 */
	private final static String endFileUnzipName = ".endUnZip";

	/**
	 * Storage type select none
	 */
	public final static int STORAGE_TYPE_NONE = 0;

	/**
	 * Storage type select internal
	 */
	public final static int STORAGE_TYPE_INTERNAL = 1;

	/**
	 * Storage type select sdcard
	 */
	public final static int STORAGE_TYPE_SDCARD = 2;

	/*************************************************************
	*                                                            *
	*                           Variables *
	*************************************************************/

	/**
	 * This instance is used to update the output log
	 */
	public static File logFile = null;

	/**
	 * Static stream onto the log file. It is null before OpenLog, after CloseLog or when opening
	 * failed, and EnterLog skips writing while it is null. Being static, it outlives a single
	 * activity instance within the process.
	 */
	public static FileOutputStream logFileOutput = null;

	/**
	 * Store the base URL
	 */
	public static String baseURL = null;

	/**
	 * Currently shown error dialog
	 */
	AlertDialog errorDialog;

	/**
	 * Storage choice dialog from ShowSelectionDialog, kept so onPause can dismiss it; null while
	 * none is showing.
	 */
	AlertDialog storageSelectionDialog;

	/**
	 * Display the asset individual processing
	 */
	TextView mTextViewIndividual;

	/**
	 * Display the asset individual processing progress
	 */
	ProgressBar mProgressIndividual;

	/**
	 * Display the asset Global processing
	 */
	TextView mTextViewCurrentOperation;

	/**
	 * Display the asset Global processing progress
	 */
	ProgressBar mProgressGlobal;

	/**
	 * Root layout, looked up in onResume and made visible only on the paths that still have
	 * downloading or unzipping to do.
	 */
	RelativeLayout mainLayout = null;

	/**
	 * Handle the UI related work on the main thread
	 */
	private Handler mHandler = new Handler();

	/**
	 * Total Downloaded length
	 */
	private long bytesDownloaded;

	/**
	 * Total file to download length
	 */
	private long bytesToDownload;

	/**
	 * Total UncompressedData length
	 */
	private long bytesUncompressed;

	/**
	 * All files unzipped so far.
	 */
	private long filesUnzipped;

	/**
	 * Total files to unzip.
	 */
	private long filesToUnzip;

	/**
	 * Sum of the entry sizes in the archive being extracted, reset to zero for each archive by the
	 * unzip thread. ZipEntry.getSize reports -1 for an unknown size, so entries without a recorded
	 * size lower the sum.
	 */
	private long unCompressedTotalSize;

	/**
	 * Preference key for the index of the next archive to extract, saved as the finished index
	 * plus one. It is read only when resuming from OPERATION_UNZIP_PAUSED and reset to 0 once
	 * every archive is done.
	 */
	public final static String UNZIP_FINISHED_INDEX = "com.calvotor.monkeyball.unzip.status";

	/**
	 * Preference key for the index of the next archive to download, saved as i + 1 after each
	 * complete file; canRestartDownload checks that every file below it still exists before a
	 * resume.
	 */
	public final static String DOWNLOAD_FINISHED_INDEX = "com.calvotor.monkeyball.download.current.index";

	/**
	 * Preference key for the bytes of fully downloaded archives, so the global bar resumes at the
	 * right fraction. Bytes of a file that was cut off are never added to it.
	 */
	public final static String BYTES_DOWNLOADED = "com.calvotor.monkeyball.bytes.downloaded";

	/**
	 * Preference key for the number of entries extracted from finished archives; onPause saves it
	 * and onResume reloads it for the global unzip bar.
	 */
	public final static String FILES_UNZIPPED = "com.calvotor.monkeyball.files.unzipped";

	/**
	 * Downloading file base URL
	 */
	public final static String DOWNLOAD_BASE_URL = "com.calvotor.monkeyball.download.base.url";

	/**
	 * Name of the private preferences file holding every key in this class.
	 */
	public final static String SETTINGS_FILE = "com.calvotor.monkeyball.settings";

	/**
	 * Key for the OPERATION_* value that drives the branches in onResume and onResumeFunction; a
	 * missing key reads as OPERATION_START.
	 */
	public final static String CURRENT_OPERATION_STATUS = "com.calvotor.monkeyball.current.operation.status";

	/**
	 * Key for the STORAGE_TYPE_* value deciding whether archives and extracted files go under
	 * getFilesDir() or under the app's folder in external storage.
	 */
	public final static String STORAGE_TYPE_SELECTED = "com.calvotor.monkeyball.storage.type.selected";

	/**
	 * Worker running the download loop. onPause interrupts it and clears the field; the loop
	 * checks the interrupt flag after each buffer it writes.
	 */
	Thread downloadThread = null;

	/**
	 * Worker running the extraction loop, interrupted by onPause the same way and checked after
	 * each buffer written.
	 */
	Thread zipThread = null;

	/**
	 * Stores the Context 
	 */
	AssetDownloaderActivity	tmpContext;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//lock the orientation in landscape mode and fullscreen
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// requestWindowFeature has to run before setContentView, otherwise the platform throws
		// when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on during long transfers, because the screen turning off pauses the
		// activity and onPause interrupts the workers.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		// Kept so anonymous Runnables and dialog listeners can reach the activity and pass it to
		// the static log helpers.
		tmpContext = this;
		// Starts with no tracked dialogs so onPause has nothing stale to dismiss.
		errorDialog = null;
		storageSelectionDialog = null;
		// Opens the log before anything calls EnterLog; in a fresh process the first open
		// truncates the old log.
		OpenLog(this);
		Log.d("EVENT", "ONCREATE");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.d("EVENT", "onStart");
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		Log.d("EVENT", "onRestart");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("EVENT", "onResume");
		
		// Views are resolved on every resume; worker threads and posted Runnables write through
		// these fields.
		mainLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
		mTextViewIndividual = (TextView) findViewById(R.id.textView1);
		mProgressGlobal = (ProgressBar) findViewById(R.id.progressBar1);
		mTextViewCurrentOperation = (TextView) findViewById(R.id.textView2);
		mProgressIndividual = (ProgressBar) findViewById(R.id.progressBar2);
		
		// Both bars hold whole percentages from 0 to 100, filled by FinishedWritingData and
		// FinishedUnzippingFile.
		mProgressIndividual.setProgress(0);
		mProgressGlobal.setProgress(0);

		// Reopens the log after onPause closed it; logFile is already set, so OpenLog appends
		// instead of truncating. Right after onCreate the stream is still open and this call does
		// nothing.
		OpenLog(this);
		//check to see all state data
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		//the download bytes are updated also when the exception is thrown.
		//this variable need to know how much matrix for the total progress need to update
		bytesDownloaded = settings.getLong(BYTES_DOWNLOADED, 0);
		//just like download bytes, much files had been done unzipping
		//this variable need to know how much matrix for the total progress need to update
		filesUnzipped = settings.getLong(FILES_UNZIPPED, 0);
		
		//check if previous data is unzipped in any of the storage
		E_StorageType tmpStorageType = AssetDownloaderActivity
				.whereDataUnZipped(this);

		//current status
		int currentStatusTmp = settings.getInt(CURRENT_OPERATION_STATUS,
				OPERATION_START);
		// One editor gathers the status changes below; it is committed only on the path where the
		// root list is already on disk.
		SharedPreferences.Editor editor = settings.edit();
		//data present
		if (tmpStorageType != E_StorageType.E_NONE)
		{
			//start the game unless isURLSame reports a match
			if (!isURLSame(tmpStorageType))
				onComplete();
		}
		//no data unzipp present
		else
		{
			//check if root file is downloaded
			if(RootXMLData.isRootDownloaded(this))
			{
				// Shows the progress UI because a download or extraction follows on this path.
				mainLayout.setVisibility(View.VISIBLE);
				//start fresh download
				if (currentStatusTmp == OPERATION_UNZIPPING_DONE)
				{
					//all status to start
					editor.putInt(AssetDownloaderActivity.CURRENT_OPERATION_STATUS, OPERATION_START);
					// A finished cycle whose extracted data can no longer be found: status, both
					// indexes and both counters in preferences go back to zero so the next steps
					// run a complete fresh install.
					editor.putInt(AssetDownloaderActivity.DOWNLOAD_FINISHED_INDEX, 0);
					editor.putInt(AssetDownloaderActivity.UNZIP_FINISHED_INDEX, 0);
					editor.putLong(AssetDownloaderActivity.FILES_UNZIPPED, 0);
					editor.putLong(AssetDownloaderActivity.BYTES_DOWNLOADED, 0);
				}
				//unzipping paused
				else if (currentStatusTmp == OPERATION_UNZIPPING)
				{
					// An extraction still marked running was stopped without onPause saving it;
					// marking it paused makes StoreDataInMemory read UNZIP_FINISHED_INDEX instead
					// of starting at archive 0.
					currentStatusTmp = OPERATION_UNZIP_PAUSED;
					editor.putInt(CURRENT_OPERATION_STATUS, currentStatusTmp);
				}
				//download paused
				else if (currentStatusTmp == OPERATION_DOWNLOADING)
				{
					// Same for a download: only OPERATION_DOWNLOAD_PAUSED makes onResumeFunction
					// read DOWNLOAD_FINISHED_INDEX and check the earlier files, while a plain
					// running status would restart from index 0.
					currentStatusTmp = OPERATION_DOWNLOAD_PAUSED;
					editor.putInt(CURRENT_OPERATION_STATUS, currentStatusTmp);
				}

				//save the above data into file
				editor.commit();
				
				// The root list lives at this fixed name in internal storage; it is parsed again
				// on each resume so the file list and sizes are in place before showSelection uses
				// them.
				String destinationFilePath = getFilesDir()
				.getAbsolutePath()
				+ "/RootFile.xml";
				File parseFileRef = new File(destinationFilePath);
				//parse the root file
				RootXMLData.Parse(parseFileRef);
				//calculate the size of root xml file
				RootXMLData.FetchSize();
				//now all variables are there, show the slection
				showSelection();
			}
			else
			{
				//download the root file
				mainLayout.setVisibility(View.VISIBLE);
				// Posted through mHandler, so the label is set after the current lifecycle
				// callback returns.
				mHandler.post(new Runnable() {public void run(){
				mTextViewIndividual.setText(getString(R.string.root_download));
				}});
				
				//check internet connection
				if(!checkInternetConnection())
				{
					// Without a connection nothing is fetched; the dialog's OK button finishes the
					// activity.
					ShowNetworkError();
				}
				else
				{
					// Starts fetching the root list with this activity as listener; the
					// RootFileInterface methods DownloadedRootFileSuccesfully and
					// DownloadedRootFileFailedNetwork below handle the outcome.
					RootXMLData.GetRootXML(this,getBaseURL(this));
				}
			}
		}
	}
	
	/**
	 * Function to check which storage is selected
	 */
	public void showSelection()
	{
		//variables
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int currentStatusTmp = settings.getInt(CURRENT_OPERATION_STATUS,
				OPERATION_START);
		
		//start afresh
		filesToUnzip = RootXMLData.totalFiles;
		// Together with filesToUnzip just above, these totals are the denominators of the global
		// progress bars for extraction and download.
		bytesToDownload = RootXMLData.zipSize;
		// Storage is decided only at the very start; any other status means a choice was already
		// saved, so work resumes directly with it.
		if (currentStatusTmp == OPERATION_START)
		{
			//free space should be greter than unzip size+ zip size
			long totalSize = RootXMLData.unZipSize + RootXMLData.zipSize;
			// A storage must hold the archives and their extracted content at the same time, since
			// archives are deleted only after all extraction. Example: 300 MB zipped plus 700 MB
			// extracted needs more than 1000 MB free; if both storages pass the user chooses, if
			// only one passes it is chosen without asking.
			if ((MemoryStatus.getAvailableInternalMemorySize() > totalSize)
					&& (MemoryStatus.getAvailableExternalMemorySize() > totalSize))
				ShowSelectionDialog(totalSize);
			else
			{
				if (MemoryStatus.getAvailableInternalMemorySize() > totalSize)
				{
					editor.putInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_INTERNAL);
					editor.commit();
					onResumeFunction();
				}
				else if (MemoryStatus.getAvailableExternalMemorySize() > totalSize)
				{
					editor.putInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_SDCARD);
					editor.commit();
					onResumeFunction();
				}
				else
				{
					// Neither storage has room; the dialog states the required size and its OK
					// button finishes the activity.
					ShowNoInternalMemoryError();
				}
			}
		}
		else
		{
			// Resumes with the storage choice saved earlier in preferences.
			onResumeFunction();
		}
	}

	/**
	 * Shows a non-cancelable single-choice dialog listing free internal and external space. Every
	 * tap rewrites the saved choice, OK continues with whatever is saved, and Cancel saves
	 * STORAGE_TYPE_NONE and finishes the activity.
	 */
	public void ShowSelectionDialog(long totalSize)
	{
		String externalMemory = getString(R.string.sdcard_memory_available)
				+ " "
				+ MemoryStatus.formatSize(MemoryStatus
						.getAvailableExternalMemorySize());
		String InternalMemory = getString(R.string.internal_memory_available)
				+ " "
				+ MemoryStatus.formatSize(MemoryStatus
						.getAvailableInternalMemorySize());

		EnterLog("Launching storage selection dialog.", this);
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Internal is saved before the dialog opens because pressing OK without tapping an item
		// never triggers the choice listener, yet the first item appears selected.
		editor.putInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_INTERNAL);
		editor.commit();

		CharSequence[] items =
		{ InternalMemory, externalMemory };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// For a Japanese locale the title uses only the first fragment; otherwise the required
		// size and the second fragment are appended.
		if (Locale.getDefault().getLanguage().startsWith("ja"))
			builder.setTitle(getString(R.string.pop_up_title_1));
		else
			builder.setTitle(getString(R.string.pop_up_title_1) + " "
				+ MemoryStatus.formatSize(totalSize) + " "
				+ getString(R.string.pop_up_title_2));

		// Not cancelable, so the back key cannot close it without OK or Cancel.
		builder.setCancelable(false);

		// Item 0 is internal and item 1 is SD card, following the order of the items array; the
		// initial selection 0 matches the default saved above.
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener()

				{
					public void onClick(DialogInterface dialog, int item)

					{
						if (item == 1)
						{
							SharedPreferences settings = getSharedPreferences(
									AssetDownloaderActivity.SETTINGS_FILE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor
									.putInt(STORAGE_TYPE_SELECTED,
											STORAGE_TYPE_SDCARD);
							editor.commit();
							EnterLog("User selected SDCARD Storage.",
									tmpContext);
						}
						else
						{
							SharedPreferences settings = getSharedPreferences(
									AssetDownloaderActivity.SETTINGS_FILE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt(STORAGE_TYPE_SELECTED,
									STORAGE_TYPE_INTERNAL);
							editor.commit();
							EnterLog("User selected Internal Storage.",
									tmpContext);
						}
					}

				});

		builder.setPositiveButton(getString(R.string.ok_txt),
				new DialogInterface.OnClickListener()

				{
					public void onClick(DialogInterface dialog, int which)

					{
						dialog.dismiss();
						// onResumeFunction reads the storage choice from preferences, not from the
						// dialog, so the last saved tap decides.
						onResumeFunction();
					}

				});
		
		builder.setNegativeButton(getString(R.string.cancel_txt),
				new DialogInterface.OnClickListener()

				{
					public void onClick(DialogInterface dialog, int which)

					{
						SharedPreferences settings = getSharedPreferences(
								AssetDownloaderActivity.SETTINGS_FILE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(STORAGE_TYPE_SELECTED,
								STORAGE_TYPE_NONE);
						editor.commit();
						dialog.dismiss();
						// Exits the downloader; the next launch finds status OPERATION_START with
						// no storage choice and shows the selection again.
						tmpContext.finish();
					}

				});
		
		// Kept in the field so onPause can dismiss it; after a pause the next onResume calls
		// showSelection again and rebuilds the dialog.
		storageSelectionDialog = builder.create();
		storageSelectionDialog.show();
	}

	/**
	 * This function starts initilization when the storage type selected
	 */
	public void onResumeFunction()
	{
		//variable
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int currentStatusTmp = settings.getInt(CURRENT_OPERATION_STATUS,
				OPERATION_START);
		// ResetActivityState returns OPERATION_UNZIPPING_DONE when the marker files show a
		// finished extraction despite a START status, and -1 otherwise; only a real state replaces
		// the stored one.
		int tmpState = ResetActivityState(currentStatusTmp);
		//to give adde layer of protection, check for states where the return value is different.
		if (tmpState != -1)
			currentStatusTmp = tmpState;

		//get the list of files foe download already
		final ArrayList<RootXMLData> fileList = RootXMLData.GetFileList();

		//now check the various states
		switch (currentStatusTmp)
		{
		// Fresh, running and paused downloads share one path; they differ only in the start index
		// and the restart check.
		case (OPERATION_START):
		case (OPERATION_DOWNLOADING):
		case (OPERATION_DOWNLOAD_PAUSED):
			{
				//check for internet connection
				if (!checkInternetConnection())
				{
					ShowNetworkError();
				}
				//there is internet connection, start downloading
				else
				{
					int startIndex = 0;
					//if already partialy downloded
					if (currentStatusTmp == OPERATION_DOWNLOAD_PAUSED)
					{
						EnterLog("Resuming download from paused state.",
								tmpContext);
						// Index of the first file not fully downloaded; every file below it was
						// committed as complete.
						startIndex = settings.getInt(DOWNLOAD_FINISHED_INDEX, 0);
						
						//check if the paused files are there or not
						if (!canRestartDownload(this,startIndex))
						{
							// An earlier archive is missing, so the download cannot continue from
							// the saved index; the status stays paused and the dialog offers a
							// restart from scratch or quitting.
							editor.putInt(CURRENT_OPERATION_STATUS,
									OPERATION_DOWNLOAD_PAUSED);
							editor.commit();
							ShowIncompleteDownloadError();
							// Leaves the switch without starting the worker.
							break;
						}
					}
					else
					{
						EnterLog("Starting a fresh download.", tmpContext);
					}
					// Marked running before the worker starts, so an onPause arriving at any point
					// sees the status and saves a paused state.
					editor.putInt(CURRENT_OPERATION_STATUS,
							OPERATION_DOWNLOADING);//downloading started
					editor.commit();

					mTextViewCurrentOperation
							.setText(getString(R.string.download_txt));
					// Copied into a final local so the anonymous Runnable can capture it.
					final int ThreadStartIndex = startIndex;
					// The worker walks the file list from the start index; i advances only after a
					// file reaches end of stream, so no file is skipped. An exception, a space
					// shortage or an interrupt returns from run, leaving the index committed for
					// the last finished file.
					downloadThread = new Thread(new Runnable()
					{
						public void run()
						{
							//current thread
							final Thread currentThread = Thread
									.currentThread();
							//start from index
							for (int i = ThreadStartIndex; i < fileList.size();)
							{
								try
								{
									//the downloaded writer
									BufferedInputStream bis = null;
									final RootXMLData tmpXMLData = fileList
											.get(i);
									// The storage choice is read again for each file; with no
									// valid choice memSize stays 0, so the space check below
									// always shows the no-memory dialog.
									int strgType = settings
											.getInt(STORAGE_TYPE_SELECTED,
													STORAGE_TYPE_NONE);
									E_StorageType enumVal = E_StorageType.E_NONE;
									String downloadPath = "";
									long memSize = 0;
									if (strgType == STORAGE_TYPE_SDCARD)
									{
										memSize = MemoryStatus
												.getAvailableExternalMemorySize();
										enumVal = E_StorageType.E_SDSTORAGE;
										// Same per-app external folder used by the unzip thread,
										// the marker checks and the archive cleanup.
										downloadPath = Environment
												.getExternalStorageDirectory()
												+ "/Android/data/"
												+ getPackageName() + "/";
									}
									else if (strgType == STORAGE_TYPE_INTERNAL)
									{
										memSize = MemoryStatus
												.getAvailableInternalMemorySize();
										enumVal = E_StorageType.E_INTERNALSTORAGE;
										downloadPath = getFilesDir()
												.getAbsolutePath() + "/";
									}
									else
									{
										Log.d("If we get this", "Raise a bug");
									}

									//memory required to copy the files
									if (memSize <= (tmpXMLData.mZipSize + tmpXMLData.mUnZipSize))
									{
										// Each archive needs room for itself and its extracted
										// content; a 50 MB zip extracting to 120 MB needs more
										// than 170 MB free. Returning leaves the status running,
										// which onPause or the next onResume turns into a paused
										// state.
										ShowNoMemoryError(enumVal);
										return;
									}
									else
									{
										// The label is skipped if the worker was interrupted
										// before the Runnable got to run.
										mHandler.post(new Runnable()
										{
											public void run()
											{
												//just set the downloading name, not interested in anything else.
												if (!currentThread
														.isInterrupted())
													mTextViewIndividual
															.setText(getString(R.string.download_txt)
																	+ " "
																	+ tmpXMLData.mName
																	+ " "
																	+ getString(R.string.server_internal));
											}
										});

										//path variables
										File temp = new File(downloadPath);
										// Any earlier partial copy is deleted, so the download
										// always starts from an empty file rather than appending.
										File downloadFile = new File(
												downloadPath, tmpXMLData.mName);
										if (downloadFile.exists())
											downloadFile.delete();
										// Creates the storage folder on first use; existing
										// folders are left as they are.
										temp.mkdirs();
										downloadFile.createNewFile();

										//buffer
										byte[] tmpbuffer = new byte[5 * 1024];
										
										//watch out for any exception thrown by code. In case of error, intimation to be given
										//as network error and graceful exit needs to be done.
										URLConnection ucon = new URL(
												getBaseURL(tmpContext)+ tmpXMLData.mName)
												.openConnection();
										// Opens the connection to the base URL followed by the
										// archive name; failures arrive as IOException subclasses
										// sorted in the catch below.
										InputStream inputStream = ucon.getInputStream();
										ucon.setReadTimeout(10000);
										bis = new BufferedInputStream(
												inputStream);

										File deleteCurrFile = new File(
												tmpXMLData.mName);
										if (deleteCurrFile.exists())
											deleteCurrFile.delete();
										FileOutputStream fileOutputStream = new FileOutputStream(
												downloadFile);
										// Per-file progress is measured against the zip size
										// declared in the root list, not against the length the
										// server reports.
										long totalAvailable = tmpXMLData.mZipSize;
										long totalDone = 0;
										Calendar StartCal = Calendar
												.getInstance();
										Date startDate = StartCal.getTime();
										EnterLog("Started Downloading "+ tmpXMLData.mName+ " at "+ startDate, tmpContext);
										mHandler.post(new Runnable()
										{
											public void run()
											{
												mProgressIndividual
														.setProgress(0);
											}
										});
										// Bytes of this file only; they join bytesDownloaded once
										// the file completes, so a file that is cut off never
										// inflates the saved total.
										long currentCompletedBytes = 0;
										while (true)
										{
											int returnVal = inputStream.read(tmpbuffer, 0, tmpbuffer.length);
											// End of stream marks the file complete: totals are
											// updated, streams closed, and the next index and byte
											// total committed before the next file starts.
											if (returnVal == -1)
											{
												bytesDownloaded += currentCompletedBytes;
												mHandler.post(new Runnable(){
				public void run(){
				mProgressIndividual.setProgress(0);
				}});
												Calendar EndCal = Calendar
														.getInstance();
												Date endDate = EndCal.getTime();
												EnterLog("Finished Downloading "
														+ tmpXMLData.mName
														+ " at "
														+ endDate
														+ "."
														+ "It took "
														+ CalenderDifference(
																EndCal,
																StartCal)
														+ ".", tmpContext);
												inputStream.close();
												bis.close();
												fileOutputStream.flush();
												fileOutputStream.close();
												// i + 1 is the resume point: finishing file 0 saves
												// 1, so a later resume begins with file 1.
												editor
														.putInt(
																DOWNLOAD_FINISHED_INDEX,
																i + 1);// finished
												editor
														.putLong(
																BYTES_DOWNLOADED,
																bytesDownloaded); // finished
												editor.commit();
												break;
											}
											
											totalDone += returnVal;
											currentCompletedBytes += returnVal;
											fileOutputStream.write(tmpbuffer, 0,returnVal);
											// Two updates per buffer: this file against its
											// declared size, and all bytes against
											// bytesToDownload. Example: 2 MB of a 10 MB file gives
											// 20 on the individual bar; 30 MB from finished files
											// plus those 2 MB of a 64 MB total gives 50 on the
											// global bar.
											tmpContext.FinishedWritingData(totalAvailable, totalDone, false);
											tmpContext.FinishedWritingData(bytesToDownload,bytesDownloaded
															+ currentCompletedBytes,true);
											// The interrupt is checked after the write; the
											// partial file is then deleted and run returns without
											// touching preferences, so the paused state saved by
											// onPause stays as written.
											if (currentThread.isInterrupted())
											{
												Log.d("CURRENT OPERATION",
														"INTERUPPTED" + (i - 1));
												fileOutputStream.flush();
												fileOutputStream.close();
												inputStream.close();
												if (downloadFile.exists())
													downloadFile.delete();
												return;
											}
										}// internal file loop
										// The index moves on only here, after a complete file.
										++i;
									}
								}
								catch (IOException ioe)
								{
									// Network-related IOException types show the network dialog;
									// any other IOException, such as a failed write to storage,
									// shows the storage write dialog. Both dialogs finish the
									// activity on OK.
									if (ioe instanceof UnknownHostException
											|| ioe instanceof ConnectException
											|| ioe instanceof SocketException
											|| ioe instanceof SSLException
											|| ioe instanceof ProtocolException
											|| ioe instanceof NoHttpResponseException
											|| ioe instanceof MalformedURLException
											|| ioe instanceof HttpRetryException
											|| ioe instanceof ConnectionClosedException
											|| ioe instanceof ClosedChannelException
											|| ioe instanceof ClientProtocolException
											|| ioe instanceof ConnectException)
										ShowNetworkError();
									else
										GeneralWriteError();
									ioe.printStackTrace();
									// Saves bytes from finished files only; the status and index
									// stay as they were, so the next launch resumes after the last
									// complete file.
									editor.putLong(BYTES_DOWNLOADED,bytesDownloaded);
									editor.commit();
									return;
								}
								catch (Exception e)
								{
									// Any other failure is reported as a network problem, with the
									// same saved bytes and exit.
									e.printStackTrace();
									ShowNetworkError();
									editor.putLong(BYTES_DOWNLOADED,bytesDownloaded);
									editor.commit();
									return;
								}
							}

							//now stop Downloading and set OPERATIONDWONW DONE AND SHOW THE NEEDED STATE.
							editor.putInt(CURRENT_OPERATION_STATUS,OPERATION_DOWNLOADING_DONE);
							// After the last file the status becomes OPERATION_DOWNLOADING_DONE
							// and the download counters reset, so a process kill from here on
							// resumes straight into extraction.
							editor.putInt(DOWNLOAD_FINISHED_INDEX, 0);// finished
							editor.putLong(BYTES_DOWNLOADED, 0);
							editor.commit();
							EnterLog("Finished Downloading All files.", tmpContext);
							// onDownloadDone runs on the main thread and starts the unzip worker.
							mHandler.post(new Runnable()
							{
								public void run()
								{
									mProgressGlobal.setProgress(0);
									tmpContext.onDownloadDone();
								}
							});
						}// public void run()
					});
					downloadThread.start();
				}
				break;
			}
		// Extraction states go straight to unzipping into the saved storage; with
		// STORAGE_TYPE_NONE nothing is started.
		case (OPERATION_UNZIP_PAUSED):
		case (OPERATION_UNZIPPING):
		case (OPERATION_DOWNLOADING_DONE):
			{
				int storageType = settings.getInt(STORAGE_TYPE_SELECTED,
						STORAGE_TYPE_NONE);
				if (storageType != STORAGE_TYPE_NONE)
				{
					if (storageType == STORAGE_TYPE_INTERNAL)
						StoreDataInMemory(E_StorageType.E_INTERNALSTORAGE);
					else
						StoreDataInMemory(E_StorageType.E_SDSTORAGE);
				}
				break;
			}
		// A finished install launches the game activity right away.
		case (OPERATION_UNZIPPING_DONE):
			{
				onComplete();
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Stops the running worker and records a paused status so onResume can continue later; open
	 * dialogs are dismissed and their references cleared.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d("EVENT", "onPause");
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int currentStatus = settings.getInt(CURRENT_OPERATION_STATUS,
				OPERATION_START);
		// Also stops any root list fetch still in progress.
		RootXMLData.StopRootDownloading(this);
		// In case any error is there, kill it
		if (errorDialog != null)
			errorDialog.dismiss();
		errorDialog = null;
		if(storageSelectionDialog != null)
			this.storageSelectionDialog.dismiss();
		storageSelectionDialog = null;
		// get the current status.
		if (currentStatus == OPERATION_DOWNLOADING)
		{
			// kill thread and save the state
			if (downloadThread != null)
			{
				// The paused status and byte count are committed before the interrupt is sent; the
				// worker, on noticing it, deletes its partial file and returns without writing
				// status.
				editor.putLong(BYTES_DOWNLOADED, bytesDownloaded);
				editor.putInt(CURRENT_OPERATION_STATUS, OPERATION_DOWNLOAD_PAUSED);// paused
				editor.commit();
				downloadThread.interrupt();
				Log.d("Trying", "To interrupt !!!");
				EnterLog("Pausing Download.", this);
				// Cleared so a later onPause does not interrupt a worker that has already stopped.
				downloadThread = null;
			}
		}
		else if (currentStatus == OPERATION_UNZIPPING)
		{
			// kill thread and save the state
			if (zipThread != null)
			{
				// filesUnzipped counts only entries of archives that finished, matching the saved
				// UNZIP_FINISHED_INDEX.
				editor.putLong(FILES_UNZIPPED, filesUnzipped);
				editor.putInt(CURRENT_OPERATION_STATUS, OPERATION_UNZIP_PAUSED);// paused
				editor.commit();
				zipThread.interrupt();
				EnterLog("Pausing UnZip.", this);
				zipThread = null;
			}
		}
		// Closes the log; onResume reopens it in append mode, and EnterLog calls in between are
		// skipped.
		CloseLog();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("EVENT", "onStop");
	}

	/**
	 * This function unzips the file and stores it in the expected location
	 */
	public void UnZipAndStore()
	{
		// Maps the saved preference to the storage enum; with no choice saved it stays E_NONE.
		int getStorageType = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getInt(
				STORAGE_TYPE_SELECTED, STORAGE_TYPE_NONE);
		E_StorageType strgType = E_StorageType.E_NONE;
		if (getStorageType == STORAGE_TYPE_INTERNAL)
			strgType = E_StorageType.E_INTERNALSTORAGE;
		else if(getStorageType == STORAGE_TYPE_SDCARD)
			strgType = E_StorageType.E_SDSTORAGE;
		StoreDataInMemory(strgType);
	}

	/** Unzips the downloaded files into the given storage on a worker thread */
	public void StoreDataInMemory(E_StorageType storageType)
	{
		// Change the text view of the current operation
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mTextViewCurrentOperation
						.setText(getString(R.string.unzip_txt));
			}
		});

		new ZipClass();
		// This thread starts the Unzipping and other stuffs
		zipThread = new Thread(new Runnable()
		{
			public void run()
			{
				// Captured so Runnables posted to the main thread can check whether this worker
				// was interrupted.
				final Thread currentThread = Thread.currentThread();
				String unzipLocation = null;
				String zipLocation = null;
				String statusFilePath = null;
				SharedPreferences settings = getSharedPreferences(SETTINGS_FILE,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				int currentStatus = settings.getInt(
						AssetDownloaderActivity.CURRENT_OPERATION_STATUS,
						OPERATION_START);
				int startIndex = 0;

				// Inform about the begining
				if (currentStatus == OPERATION_UNZIP_PAUSED)
				{
					// Resumes at the first archive not fully extracted; a fresh run starts at 0.
					startIndex = settings.getInt(AssetDownloaderActivity.UNZIP_FINISHED_INDEX, 0);
					EnterLog("Restarting UnZip operation.", tmpContext);
				}
				else
				{
					EnterLog("Starting a fresh UnZip operation.", tmpContext);
				}

				// WRITE THAT STORT PROCESSING HAS STARTED.
				editor.putInt(
						AssetDownloaderActivity.CURRENT_OPERATION_STATUS,
						AssetDownloaderActivity.OPERATION_UNZIPPING);
				// Marked running before any file work, so an onPause during extraction saves a
				// paused state.
				editor.commit();

				// Get the corresponding data to check where to store the
				// started Unzipping thing
				switch (storageType)
				{
				case E_SDSTORAGE:
					{
						// Marker files sit in the same folder the archives are extracted into.
						statusFilePath = Environment
								.getExternalStorageDirectory()
								+ "/Android/data/" + getPackageName() + "/";
						break;
					}
				case E_INTERNALSTORAGE:
					{
						statusFilePath = getFilesDir().getAbsolutePath() + "/";
						break;
					}
				}

				//make the directory to store the information
				new File(statusFilePath).mkdirs();
				
				//make a corresponding start and stop file
				File tmpFileObj = new File(statusFilePath
						+ AssetDownloaderActivity.startFileUnzipName);
				// The start marker is created and holds the base URL followed by a newline;
				// isURLSame reads it later, and its presence without an end marker means the
				// extraction did not finish.
				try
				{
					//if file is not there, create it
					if (!tmpFileObj.exists())
					{
						AssetDownloaderActivity.EnterLog("Creating Start File",tmpContext);
						tmpFileObj.createNewFile();
					}
					// Shortens any previous marker to zero length so only the new URL remains.
					RandomAccessFile randomFile = new RandomAccessFile(	statusFilePath + AssetDownloaderActivity.startFileUnzipName, "rw");
					randomFile.setLength(0);
					randomFile.close();
					FileOutputStream urlOp1 = new FileOutputStream(tmpFileObj);

					//store the current URL
					byte[] buffer = new String( AssetDownloaderActivity.getBaseURL(tmpContext)+ "\n").getBytes();
					urlOp1.write(buffer);
					urlOp1.flush();
					urlOp1.close();

				}
				catch (IOException e1)
				{
					// Storage write dialog, whose OK finishes the activity; the status stays
					// running, which the next onResume turns into paused.
					AssetDownloaderActivity.this.GeneralWriteError();
					e1.printStackTrace();
					return;
				}
				
				//get the list of files to be fetched
				final ArrayList<RootXMLData> fileList = RootXMLData
						.GetFileList();
				
				// Start unziping now
				for (int i = startIndex; i < fileList.size(); ++i)
				{
					//start unzipping
					try
					{
						// Per-archive counters restart for every archive.
						unCompressedTotalSize = 0;
						int totalfiles = 0;
						int filesCompleted = 0;
						//now start with the unzipping								
						final RootXMLData tmpXMLData = fileList.get(i);
						// Show which file is current working on
						mHandler.post(new Runnable()
						{
							public void run()
							{
								if (!currentThread.isInterrupted())
									mTextViewIndividual
											.setText(getString(R.string.unzip_txt)
													+ " "
													+ tmpXMLData.mName);
							}
						});

						//check memory available
						long availableMem = 0;
						switch (storageType)
						{
						case E_SDSTORAGE:
							{
								availableMem = MemoryStatus
										.getAvailableExternalMemorySize();
								break;
							}
						case E_INTERNALSTORAGE:
							{
								availableMem = MemoryStatus
										.getAvailableInternalMemorySize();
								break;
							}
						}

						//add the code for checking the file size
						if (availableMem <= tmpXMLData.mUnZipSize)
						{
							// Each archive needs free space above its extracted size; with 120 MB
							// to extract, 120 MB free or less stops here. The status is set to
							// paused, and since this archive's index was never committed, the next
							// launch retries it.
							ShowNoMemoryError(storageType);
							// Remember that unzipping has been stopped so that
							// again later on pickup at this point and proceed.
							editor
									.putInt(
											AssetDownloaderActivity.CURRENT_OPERATION_STATUS,
											AssetDownloaderActivity.OPERATION_UNZIP_PAUSED);
							editor.commit();
							return;
						}
						else// If memory are there continue with Unzipping
						{
							// The archive name up to its first dot, e.g. assets.zip gives assets;
							// a name without a dot makes indexOf return -1 and substring throw,
							// which the catch turns into the write error dialog.
							int firstIndex = tmpXMLData.mName.indexOf(".");
							final String targetUnzipDirectory = tmpXMLData.mName.substring(0,firstIndex);
							mHandler.post(new Runnable()
							{
								public void run()
								{
									if (!currentThread.isInterrupted())
										mProgressIndividual.setProgress(0);
								}
							});

							// Create required Directory for extracting the data
							switch (storageType)
							{
							case E_SDSTORAGE:
								{
									// Archives and extracted files share one base folder; entry
									// names are resolved relative to it.
									unzipLocation = Environment
											.getExternalStorageDirectory()
											+ "/Android/data/"
											+ getPackageName() + "/";											
									zipLocation = Environment	.getExternalStorageDirectory()
											+ "/Android/data/"
											+ getPackageName() + "/" + tmpXMLData.mName;
									break;
								}
							case E_INTERNALSTORAGE:
								{
									unzipLocation = getFilesDir()
											.getAbsolutePath() + "/";
									zipLocation = unzipLocation + tmpXMLData.mName;
									break;
								}
							}
							//--------------------------------------------------------------------
							// get the total files
							// so getting the total files to be unziped
							FileInputStream fin = new FileInputStream(zipLocation);

							// First pass only counts file entries and sums their sizes so
							// per-archive progress has a denominator; directory entries are left
							// out of the count.
							ZipInputStream zin = new ZipInputStream(fin);

							ZipEntry ze = null;
							while ((ze = zin.getNextEntry()) != null)
							{
								if (!ze.isDirectory())		//no directory need to be created, hence escape					
								{
									totalfiles++;
									unCompressedTotalSize += ze.getSize();
								}
							}
							Calendar StartCal = Calendar.getInstance();
							Date startDate = StartCal.getTime();
						
							//--------------------------------------------------------------------
						
							//so the location where the files extracting, create the directory	
							_dirChecker(unzipLocation, "");
											
							// ZipInputStream reads forward only, so the archive is closed and
							// opened again for the second pass that extracts.
							zin.close();
							fin = new FileInputStream(zipLocation);
							zin = new ZipInputStream(fin);
							ze = null;
							EnterLog("Actual file : "+"Starting to Unzip the "+tmpXMLData.mName +" file. At "+startDate, tmpContext);
							while ((ze = zin.getNextEntry()) != null)
							{
								// Directory entries create no file: the name is cut after its
								// first slash, e.g. data/maps/ becomes maps/, then checked and its
								// parent folders made. File entries below keep their full name and
								// create their own parent folders.
								if (ze.isDirectory())
								{
									String tmpStr = ze.getName();
									String fileName = tmpStr.substring((tmpStr.indexOf("/") + 1), tmpStr.length());
									// Throws IOException for a name that resolves outside
									// unzipLocation, such as one with .. segments, which aborts
									// this extraction through the catch below.
									checkEntryPath(unzipLocation, fileName);
									_dirChecker(unzipLocation, fileName);
									continue;
								}
								String tmpStr = ze.getName();
								String fileName = tmpStr;
								checkEntryPath(unzipLocation, fileName);
								_dirChecker(unzipLocation, fileName);
								EnterLog("Files inside main zip : "	+ "Starting to Unzip "+fileName+" file.", tmpContext);
								// Overwrites any existing file of the same name.
								FileOutputStream fout = new FileOutputStream(unzipLocation + fileName);
								bytesUncompressed = 0;
								final int BUFFER = 2048;
								byte[] buffer = new byte[BUFFER];
								
								int size = 0;
								BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);
								while (true)
								{
									size = zin.read(buffer, 0, buffer.length);
									if (size == -1)
										break;
									bos.write(buffer, 0, size);
									bytesUncompressed += size;
									// Interrupt is checked after each 2 KB write; the partly
									// written file is deleted and run returns, leaving
									// UNZIP_FINISHED_INDEX unchanged so the whole archive is
									// extracted again on resume.
									if (currentThread.isInterrupted())
									{
										bos.flush();
										bos.close();
										fout.flush();
										fout.close();
										zin.close();
										File tmpDel = new File(unzipLocation + fileName);
										if (tmpDel.exists())
											tmpDel.delete();
										return;
									}
								}
								bos.flush();
								bos.close();
								fout.flush();
								fout.close();
								zin.closeEntry();
						
								//finished one file
								filesCompleted++;
								// Individual bar is entries done in this archive; global bar adds
								// the entries of finished archives. Example: 3 of 12 gives 25; 40
								// earlier plus 3 of 86 in total gives 50.
								tmpContext.FinishedUnzippingFile(totalfiles,filesCompleted, false);
								tmpContext.FinishedUnzippingFile(filesToUnzip,filesUnzipped + filesCompleted, true);
							}
							// All files unzipped. Now increment the counters.
							zin.close();		
							// Counters and index move only after the whole archive, so a resumed
							// run never counts an archive twice.
							filesUnzipped += filesCompleted;
							editor.putInt(AssetDownloaderActivity.UNZIP_FINISHED_INDEX,i + 1);
							editor.commit();
							Calendar EndCal = Calendar.getInstance();
							Date endDate = EndCal.getTime();
							EnterLog("Actual file : Finished Unzipping the "+tmpXMLData.mName
									+" file.At "+endDate+". It took "+CalenderDifference(EndCal,StartCal)+".", tmpContext);
						}
					}
					catch (Exception e)
					{
						AssetDownloaderActivity.this.GeneralWriteError();
						e.printStackTrace();
						return;
					}
				}

				// All archives extracted: the status becomes OPERATION_UNZIPPING_DONE and the
				// index resets; onUnZipdone then deletes the archives and starts the game on the
				// main thread.
				editor.putInt(AssetDownloaderActivity.CURRENT_OPERATION_STATUS,
						AssetDownloaderActivity.OPERATION_UNZIPPING_DONE);
				editor.putInt(AssetDownloaderActivity.UNZIP_FINISHED_INDEX, 0);
				EnterLog("Unzipping DONE", tmpContext);
				editor.commit();
				mHandler.post(new Runnable()
				{
					public void run()
					{
						tmpContext.onUnZipdone();
					}
				});
				// The end marker completes the pair; with both markers present
				// whereStartStopPresent and ResetActivityState treat the install as finished.
				AssetDownloaderActivity.EnterLog("Creating End File",tmpContext);
				// Write done stuff
				File file = new File(statusFilePath+ AssetDownloaderActivity.endFileUnzipName);
				try
				{
					file.createNewFile();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		zipThread.start();
	}


	/**
	 * This function checks the state with which the activity has been started
	 * while the activity was killed by the OS. Hence we Enter anywhere in
	 * between.
	 */
	private int ResetActivityState(int currentStatusTmp)
	{
		int retVal = -1;
		// Only OPERATION_START is examined; it is also what a missing status key reads as.
		// Internal storage is checked first, and external only when no internal start marker
		// exists.
		if (currentStatusTmp == OPERATION_START) // If it reaches here, means it
		// has been killed
		{
			// Store in internal Memory
			String internalFilePath = getFilesDir().getAbsolutePath() + "/";

			// Get the start Unzip file and the end unzip file
			File internalFileStart = new File(internalFilePath
					+ AssetDownloaderActivity.startFileUnzipName);

			if (internalFileStart.exists()) // If it exists
			{
				File internalFileEnd = new File(internalFilePath
						+ AssetDownloaderActivity.endFileUnzipName);
				if (internalFileEnd.exists())// Unzipping is complete. Update in
				// shared Preferences and Return.
				{
					SharedPreferences settingsRef = getSharedPreferences(AssetDownloaderActivity.SETTINGS_FILE, Context.MODE_PRIVATE);
					SharedPreferences.Editor editorRef = settingsRef.edit();
					editorRef.putInt(STORAGE_TYPE_SELECTED,
							STORAGE_TYPE_INTERNAL);
					editorRef
							.putInt(
									AssetDownloaderActivity.CURRENT_OPERATION_STATUS,
									AssetDownloaderActivity.OPERATION_UNZIPPING_DONE);
					// Both markers exist internally: the storage choice and status are corrected
					// and the finished state returned.
					retVal = OPERATION_UNZIPPING_DONE;
					editorRef.commit();
				}
			}
			else
			// Check in SDCARD
			{
				String externalStorageState = Environment
						.getExternalStorageState();
				String externalFilePath = null;
				// Read-only media count too, since only the existence of the markers is checked.
				if (externalStorageState.equals(Environment.MEDIA_MOUNTED)
						|| externalStorageState
								.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
				{
					externalFilePath = Environment
							.getExternalStorageDirectory()
							+ "/Android/data/"
							+ getPackageName() + "/";

					File externalFileStart = new File(externalFilePath
							+ AssetDownloaderActivity.startFileUnzipName);
					if (externalFileStart.exists()) // If it exists, then check
					// the end file.
					{
						File externalFileEnd = new File(externalFilePath
								+ AssetDownloaderActivity.endFileUnzipName);
						if (externalFileEnd.exists())// Unzipping is complete.
						// Update in shared
						// Preferences and
						// Return.
						{
							SharedPreferences settingsRef = getSharedPreferences(AssetDownloaderActivity.SETTINGS_FILE, Context.MODE_PRIVATE);
							SharedPreferences.Editor editorRef = settingsRef.edit();
							editorRef.putInt(STORAGE_TYPE_SELECTED,
									STORAGE_TYPE_SDCARD);
							editorRef
									.putInt(
											AssetDownloaderActivity.CURRENT_OPERATION_STATUS,
											AssetDownloaderActivity.OPERATION_UNZIPPING_DONE);
							retVal = OPERATION_UNZIPPING_DONE;
							editorRef.commit();
						}
					}
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns the value where the data is unzipped. it also updates the flag
	 * for the targeted place where the data is unzipped, if the respective
	 * start and end files are present. If any position, start file is present
	 * and not the end file, then NONE is returned.
	 * 
	 * @param currentContext
	 *            The Current Context.
	 * @return The storage holding the unzipped data, or E_NONE.
	 */
	public static E_StorageType whereDataUnZipped(Context currentContext)
	{
		// Get the current status and store
		E_StorageType currentVal = E_StorageType.E_NONE;
		// The saved choice is read before whereStartStopPresent runs, because that call overwrites
		// it whenever it finds both markers.
		int settingsVal = currentContext.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE)
				.getInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_NONE);
		currentVal = AssetDownloaderActivity.whereStartStopPresent(currentContext);

		// Compare with what is saved in shared preference
		if (settingsVal == AssetDownloaderActivity.STORAGE_TYPE_NONE) // Never
		// Been
		// set
		{
			// With no saved choice any location holding both markers is accepted. Example:
			// internal markers with SD card saved returns E_NONE, while the same markers with no
			// choice saved return E_INTERNALSTORAGE.
			if (((currentVal == E_StorageType.E_SDSTORAGE))
					|| (currentVal == E_StorageType.E_INTERNALSTORAGE))
				return currentVal;
		}
		else if (settingsVal == AssetDownloaderActivity.STORAGE_TYPE_SDCARD) // SDCARD
		{
			if (currentVal == E_StorageType.E_SDSTORAGE)
				return E_StorageType.E_SDSTORAGE;
		}
		else if (settingsVal == AssetDownloaderActivity.STORAGE_TYPE_INTERNAL) // Internal Storage
		{
			if (currentVal == E_StorageType.E_INTERNALSTORAGE)
				return E_StorageType.E_INTERNALSTORAGE;
		}
		return E_StorageType.E_NONE;
	}

	/**
	 * Gives the Location where the start and end unzip files are present. It
	 * also updates the flag for the targeted place where the data is unzipped,
	 * if the start and end files are present. If in either positions, start
	 * file is present and not the end file, then NONE is returned.
	 * 
	 * @param currentContext
	 *            The current Context. Used to access the file positions, using
	 *            "getPackageName" and "getFilesDir" methods
	 * @return TargetLocations. Returns where the data was previously ziped.
	 */
	public static E_StorageType whereStartStopPresent(Context currentContext)
	{
		// Get the current status and store
		SharedPreferences settingsRef = currentContext.getSharedPreferences(
				AssetDownloaderActivity.SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingsRef.edit();

		// Store in internal Memory
		String internalFilePath = currentContext.getFilesDir()
				.getAbsolutePath()
				+ "/";
		File internalFileStart = new File(internalFilePath
				+ AssetDownloaderActivity.startFileUnzipName);

		// An internal start marker without its end marker returns E_NONE without looking at
		// external storage.
		if (internalFileStart.exists()) // If it exists, then check the end file.
		{
			File internalFileEnd = new File(internalFilePath
					+ AssetDownloaderActivity.endFileUnzipName);
			if (internalFileEnd.exists())// Unzipping is complete. Update in
			// shared Preferences and Return.
			{
				// Side effect: the saved storage choice is rewritten to match where the markers
				// were found.
				editor.putInt(AssetDownloaderActivity.STORAGE_TYPE_SELECTED,
						AssetDownloaderActivity.STORAGE_TYPE_INTERNAL);
				editor.commit();
				return E_StorageType.E_INTERNALSTORAGE;
			}
		}
		else
		// Check in SDCARD
		{
			// External storage is examined only when it is mounted, read-only included.
			String externalStorageState = Environment.getExternalStorageState();
			String externalFilePath = null;
			if (externalStorageState.equals(Environment.MEDIA_MOUNTED)
					|| externalStorageState
							.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			{
				externalFilePath = Environment.getExternalStorageDirectory()
						+ "/Android/data/" + currentContext.getPackageName()
						+ "/";
				File externalFileStart = new File(externalFilePath
						+ AssetDownloaderActivity.startFileUnzipName);
				if (externalFileStart.exists()) // If it exists, then check the
				// end file.
				{
					File externalFileEnd = new File(externalFilePath
							+ AssetDownloaderActivity.endFileUnzipName);
					if (externalFileEnd.exists())// Unzipping is complete.
					// Update in shared Preferences
					// and Return.
					{
						editor
								.putInt(
										AssetDownloaderActivity.STORAGE_TYPE_SELECTED,
										AssetDownloaderActivity.STORAGE_TYPE_SDCARD);
						editor.commit();
						return E_StorageType.E_SDSTORAGE;
					}
				}
			}
		}
		return E_StorageType.E_NONE;
	}

	/**
	 * Whenever any pause happens, either by killing it or anything else, this
	 * function will store the state.
	 * 
	 * @param currentStatus
	 *            :The state where the activity was lauched
	 * @param currentIndex
	 *            :The index of the file to be unzipd, will be handled later
	 *            soon.
	 */
	public void SavePauseState(int currentStatus, int currentIndex)
	{
		// Get the current status and store
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Records the paused status and resume index for whichever operation was running; for any
		// other status the commit writes nothing new.
		if (currentStatus == OPERATION_DOWNLOADING) // Downloading was going on
		{
			editor.putInt(CURRENT_OPERATION_STATUS, OPERATION_DOWNLOAD_PAUSED);// Downloading
			// Paused
			editor.putInt(DOWNLOAD_FINISHED_INDEX, currentIndex);// Finished
		}
		else if (currentStatus == OPERATION_UNZIPPING) // UnZipping was going on
		{
			editor.putInt(CURRENT_OPERATION_STATUS, OPERATION_UNZIP_PAUSED);// UnZipping
			// Paused
			editor.putInt(UNZIP_FINISHED_INDEX, currentIndex);// UnZipped
		}
		// Save
		editor.commit();
	}

	/**
	 * This is the callback from the "Download" thread, where it comes after the
	 * download is done.
	 */
	public void onDownloadDone()
	{
		// Runs on the main thread through mHandler; UnZipAndStore reads the storage choice and
		// starts the unzip worker.
		UnZipAndStore();
	}

	/**
	 * This is the callback from the "Unzip" thread, where it comes after the
	 * Unzip is done.
	 */
	public void onUnZipdone()
	{
		// Called on the main thread after all archives are extracted; the storage choice locates
		// the archives to delete.
		int strgType = getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_NONE);
		String downloadPath = "";
		if (strgType == STORAGE_TYPE_SDCARD)
		{
			downloadPath = Environment.getExternalStorageDirectory()+ "/Android/data/"+ getPackageName() + "/";
		}
		else if (strgType == STORAGE_TYPE_INTERNAL)
		{
			downloadPath = getFilesDir().getAbsolutePath()+ "/";
		}
		//delete the downloaded zip files, they are not needed anymore
		ArrayList<RootXMLData> fileList = RootXMLData.GetFileList();
		// Archives are no longer needed once extracted; ones already missing are skipped.
		for (int i = 0; i < fileList.size(); ++i)
		{
			RootXMLData tmpXMLData = fileList.get(i);
			File tmpFile = new File(downloadPath+tmpXMLData.mName);
			if (tmpFile.exists())
				tmpFile.delete();
		}
		//set all the progress or textview to complete
		mHandler.post(new Runnable()
				{
					public void run()
					{
						mProgressGlobal.setProgress(0);
						mTextViewIndividual.setText(getString(R.string.unzip_done));
						mTextViewCurrentOperation.setText(getString(R.string.unzip_done));
					}
				});
		// Starts the game right after the final UI update is queued.
		onComplete();
	}

	/**
	 * Called after complete unzipping is done.
	 */
	public void onComplete()
	{
		// EndLog copies the log into the end marker file before the next activity starts.
		EnterLog("Download completed. Starting the game.",this);
		EndLog(this);
		// This activity is not finished here, so it stays on the back stack below the game.
		startActivity(new Intent(this,SharkWrapper.class));
	}

	/**
	 * 
	 * Creates a corresponding empty file, if not there
	 * open the corrsponding outputstream	 
	 * 
	 * @param currentContext
	 *            Provides context of the calling function.
	 */
	public static void OpenLog(AssetDownloaderActivity currentContext)
	{
		// Create one file at the beginning, which will eventually have the file
		// descriptor. A reopen after a pause appends to it.
		boolean reopen = logFile != null;
		// The log path is resolved once and kept in the static field for the life of the process.
		if (logFile == null)
		{
			logFile = new File(currentContext.getFilesDir().getAbsolutePath()
					+ "/smb2.log");
			if (logFile.exists() == false)
				try
				{
					logFile.createNewFile();
				}
				catch (IOException e)
				{
					// This error needs to be shown to user.
					currentContext.GeneralWriteError();
					e.printStackTrace();
				}
		}

		//if null, open the file
		if (logFileOutput == null)
		{
			try
			{
				// reopen is false only on the first open in a process, which truncates the log;
				// every later open appends.
				logFileOutput = new FileOutputStream(logFile, reopen);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This function will write the corresponding string into the file. The
	 * "logFileOutput" should be initialised before calling this. If there was
	 * any error, then "fileoutputStream" is "NULL".
	 * 
	 * @param logString
	 *            :The string to be printed as log
	 */
	public static void EnterLog(String logString,AssetDownloaderActivity currentContext)
	{
		Log.d("GOT LOG","logString" + logString);
		// String.getBytes uses the platform default charset.
		byte[] buffer = new String(logString + "\n").getBytes();

		//write to file, flush and get out
		try
		{
			// Drops the message while the stream is closed, for example between onPause and
			// onResume.
			if (logFileOutput != null)
			{
				logFileOutput.write(buffer);
				logFileOutput.flush();
			}
		}
		catch (IOException e)
		{
			// This error needs to be shown to user.
			currentContext.GeneralWriteError();
			e.printStackTrace();
		}
	}

	/**
	 * Whenever app quits or pause this function needs to be called. It basically
	 * close the file output stream. If there is any exception, just prints.
	 */
	public static void CloseLog()
	{
		try
		{
			if (logFileOutput != null)
			{
				logFileOutput.flush();
				logFileOutput.close();
				// Nulling the stream lets OpenLog reopen it and makes EnterLog skip writes until
				// then.
				logFileOutput = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies the current log into the end unzip file of the selected storage.
	 * 
	 * @param currentContext
	 *            Provides information about context of caller.
	 */
	public static void EndLog(AssetDownloaderActivity currentContext)
	{
		try
		{
			// Open the log file and create the target file.
			FileInputStream ip = new FileInputStream(new File(currentContext
					.getFilesDir().getAbsolutePath()
					+ "/smb2.log"));
			// The target is the end marker in the chosen storage, and any choice other than SD
			// card uses the internal folder. FileOutputStream truncates it, so the marker ends up
			// holding the log text.
			FileOutputStream op = null;
			int retVal = 0;
			SharedPreferences settingsRef = currentContext
					.getSharedPreferences(AssetDownloaderActivity.SETTINGS_FILE,
							Context.MODE_PRIVATE);
			int getStorageTypeTmp = settingsRef
					.getInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_NONE);
			if (getStorageTypeTmp == STORAGE_TYPE_SDCARD)
				op = new FileOutputStream(new File(Environment
						.getExternalStorageDirectory()
						+ "/Android/data/"
						+ currentContext.getPackageName()
						+ "/"
						+ AssetDownloaderActivity.endFileUnzipName));
			else
				op = new FileOutputStream(new File(currentContext
						.getFilesDir().getAbsolutePath()
						+ "/" + AssetDownloaderActivity.endFileUnzipName));

			// Now copy the data
			int BUFFER_SIZE = 1 * 1024 * 1024;
			// 1 MB buffer; each read writes only the retVal bytes it returned.
			byte[] tmpbuffer = new byte[BUFFER_SIZE];
			while (true)
			{
				retVal = ip.read(tmpbuffer);
				if (retVal == -1)
					break;
				op.write(tmpbuffer, 0, retVal);
			}
			// Now close all handles
			op.flush();
			op.close();
			ip.close();
		}
		catch (Exception e)
		{
			// Failures are only printed; the game still starts.
			e.printStackTrace();
		}
	}


	/**
	 * Turns a done/total ratio into a whole percent and posts it to the global or individual bar.
	 * The cast truncates, so 2 of 3 gives 66; a total of zero yields NaN or infinity, which the
	 * cast turns into 0 or Integer.MAX_VALUE.
	 */
	@Override
	public void FinishedUnzippingFile(double totalfiles,
			double filesCompleted,boolean isGlobal)
	{
		double ratio = filesCompleted / totalfiles;
		final int progressVal = (int) (ratio * 100);
		if (isGlobal)
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mProgressGlobal.setProgress(progressVal);
				}
			});
		else
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mProgressIndividual.setProgress(progressVal);
				}
			});
	}


	/**
	 * Same percent conversion for bytes: 5120 of 10240 gives 50, and 1 of 3 gives 33.
	 */
	@Override
	public void FinishedWritingData(double totalBytes,double bytesCompleted,boolean isGlobal)
	{
		double ratio = bytesCompleted / totalBytes;
		final int progressVal = (int) (ratio * 100);
		if (isGlobal)
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mProgressGlobal.setProgress(progressVal);
				}
			});
		else
			mHandler.post(new Runnable()
			{
				public void run()
				{
					mProgressIndividual.setProgress(progressVal);
				}
			});
	}


	/**
	 * Posted to the main thread; offers restarting the whole download or quitting the app.
	 */
	private void ShowIncompleteDownloadError()
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// dialog Listener
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							{
								// Restart Download
								mHandler.post(new Runnable()
								{
									public void run()
									{
										SharedPreferences settingsRef = tmpContext
												.getSharedPreferences(
														AssetDownloaderActivity.SETTINGS_FILE,
														Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = settingsRef
												.edit();
										// A restart clears the byte count, index, status and
										// storage choice, in preferences and in bytesDownloaded,
										// so showSelection runs as a fresh start and asks for
										// storage again.
										editor.putLong(BYTES_DOWNLOADED, 0);
										bytesDownloaded = 0;
										editor.putInt(DOWNLOAD_FINISHED_INDEX, 0);
										editor
												.putInt(
														CURRENT_OPERATION_STATUS,
														OPERATION_START);
										editor.putInt(STORAGE_TYPE_SELECTED,
												STORAGE_TYPE_NONE);
										editor.commit();

										// Restart Again
										tmpContext
												.showSelection();										
									}
								});
								break;
							}
						case DialogInterface.BUTTON_NEGATIVE:
							{
								// Quit the app
								tmpContext.finish();
								break;
							}
						}
					}
				};

				String errorMessage = getString(R.string.incomplete_download_error);

				// Call the Listener and show error
				AlertDialog.Builder builder = new AlertDialog.Builder(
						tmpContext);
				builder
						.setMessage(errorMessage)
						.setPositiveButton(
								getString(R.string.restart_download),
								dialogClickListener);
				builder.setMessage(errorMessage).setNegativeButton(
						getString(R.string.quit_app), dialogClickListener);
				errorDialog = builder.create();
				errorDialog.show();

			}
		});
	}

	/**
	 * Called when writing to the storage fails.
	*/
	private void GeneralWriteError()
	{
		// Callable from any thread because all dialog work is posted to the main thread; OK
		// finishes the activity.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// dialog listener
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							{
								mHandler.post(new Runnable()
								{
									public void run()
									{
										tmpContext.finish();										
									}
								});
								break;
							}
						}
					}
				};

				String errorMessage = getString(R.string.general_storage_write_error);

				// Show error through alert dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						tmpContext);
				builder
						.setMessage(errorMessage)
						.setPositiveButton(getString(R.string.ok_txt),
								dialogClickListener);
				// Replaces the tracked dialog, so onPause dismisses only the most recent one.
				errorDialog = builder.create();
				errorDialog.show();
			}
		});
	}

	/**
	 * This function shows the error according to the selection of the storage memory like internal or extrernla.
	 * 
	 * @param errorType
	 *            :Either SDCARD or Internal Storage. Will be E_SDSTORAGE and
	 *            E_INTERNALSTORAGE wrt "AssetDownloaderActivity".
	 */
	private void ShowNoMemoryError(E_StorageType errorType)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// dialog listener
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							{
								mHandler.post(new Runnable()
								{
									public void run()
									{
										tmpContext.finish();										
									}
								});
								break;
							}
						}
					}
				};

				String memoryType = null;
				if (errorType == E_StorageType.E_SDSTORAGE)
					memoryType = "SDCARD";
				else if (errorType == E_StorageType.E_INTERNALSTORAGE)
					memoryType = "Internal";
				// Message built from two string resources around the word SDCARD or Internal.
				String errorMessage = getString(R.string.no_space) + " "+ memoryType + " "+ getString(R.string.memory_txt);

				// Show error through alert dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(tmpContext);
				builder.setMessage(errorMessage).setPositiveButton(getString(R.string.ok_txt),dialogClickListener);
				errorDialog = builder.create();
				errorDialog.show();
			}
		});

	}

	/**
	 * Shows the network error dialog; confirming it closes the activity.
	 * 
	 */
	private void ShowNetworkError()
	{
		// Both a missing connection and download failures end here; OK finishes the activity, and
		// the saved state lets the next launch resume.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				Log.d("DOWNLOAD", "ERROR IN NETWORK");
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							{
								mHandler.post(new Runnable()
								{
									public void run()
									{
										tmpContext.finish();										
									}
								});
								break;
							}
						}
					}
				};

				String errorMessage = getString(R.string.network_error);

				// Show error through alert dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(tmpContext);
				builder.setMessage(errorMessage).setPositiveButton(getString(R.string.ok_txt),dialogClickListener);
				errorDialog = builder.create();
				errorDialog.show();
			}
		});
	}

	/**
	 * Shows if there is no free space in the Internal Memory for the entire Apk File 
	 * 
	 */
	private void ShowNoInternalMemoryError()
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							{
								tmpContext.finish();								
								break;
							}						
						}
					}
				};

				// The required size is zip plus extracted total; non-Japanese messages place it
				// twice among the three fragments.
				String errorMessage;
				if(Locale.getDefault().getLanguage().startsWith("ja"))
					errorMessage = getString(R.string.no_internal_memory_download_1)+ " "
					+ MemoryStatus.formatSize(RootXMLData.zipSize
							+ RootXMLData.unZipSize) + " "+ getString(R.string.no_internal_memory_download_2)+ " "+ getString(R.string.no_internal_memory_download_3);
				else
					errorMessage = getString(R.string.no_internal_memory_download_1)+ " "
						+ MemoryStatus.formatSize(RootXMLData.zipSize
								+ RootXMLData.unZipSize) + " "+ getString(R.string.no_internal_memory_download_2)+ " " + MemoryStatus.formatSize(RootXMLData.zipSize
								+ RootXMLData.unZipSize)+ " "+ getString(R.string.no_internal_memory_download_3);


				// Show error through alert dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(tmpContext);
				builder.setMessage(errorMessage).setPositiveButton(getString(R.string.ok_txt),dialogClickListener);
				errorDialog = builder.create();
				errorDialog.show();
			}
		});
	}

	/**
	 * If the memory required to unzip the file is not enough, then this function will be called
	 * 
	 */
	private void ShowNoMemoryToUnzipError(){
		// Same layout as the previous dialog, sized by the total extracted size only.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							{
								tmpContext.finish();								
								break;
							}
						}
					}
				};

				String errorMessage;
				if(Locale.getDefault().getLanguage().startsWith("ja"))
					errorMessage = getString(R.string.no_memory_to_unzip_1)+ " "+ MemoryStatus.formatSize(RootXMLData.unZipSize) + " "+ getString(R.string.no_memory_to_unzip_2)+ " "+ getString(R.string.no_memory_to_unzip_3);
				else
					errorMessage = getString(R.string.no_memory_to_unzip_1)+ " "+MemoryStatus.formatSize(RootXMLData.unZipSize) + " "+ getString(R.string.no_memory_to_unzip_2)+ " "+ MemoryStatus.formatSize(RootXMLData.unZipSize) + " "+ getString(R.string.no_memory_to_unzip_3);


				// Show error through alert dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(tmpContext);
				builder.setMessage(errorMessage).setPositiveButton(getString(R.string.ok_txt),dialogClickListener);
				errorDialog = builder.create();
				errorDialog.show();
			}
		});
	}

	/**
	 * Make the corresponding directories, if the directory do not exists.
	 * 
	 * @param location
	 *            : The location where the directories will be created,
	 *            "zipLocation" or "unzipLocation"
	 * @param dir
	 *            The name of the File that will be pointed, e.g. "assets/data.pck"
	 */
	private void _dirChecker(String location, String dir)
	{
		// Only the parent of location + dir is created: for assets/data.pck the assets folder
		// under location is made. With an empty dir, File drops the trailing slash, so the parent
		// of location itself is made.
		File f = new File(location + dir);
		File parent = f.getParentFile();
		if (parent.isDirectory() == false)
		{
			parent.mkdirs();
		}
	}

	/**
	 * Makes sure that a zip entry name resolves to a path inside the given location.
	 */
	private static void checkEntryPath(String location, String name) throws IOException
	{
		// Both paths are made canonical so .. segments and symbolic links are resolved before
		// comparing. A target equal to the base, or starting with the base path plus a separator,
		// passes; with base /files, /files/a passes while /files2/a and /a throw.
		File base = new File(location).getCanonicalFile();
		File target = new File(location + name).getCanonicalFile();
		if (!target.equals(base)
				&& !target.getPath().startsWith(base.getPath() + File.separator))
			throw new IOException("Zip entry outside target directory: " + name);
	}

	/**
	 * This class will return whether the internet connection of the device is
	 * available or not
	 * 
	 * @return true if connection is available, false otherwise
	 */
	protected boolean checkInternetConnection()
	{
		boolean connected;
		try
		{
			// getActiveNetworkInfo returns null when no network is active; the resulting
			// NullPointerException is caught and reported as not connected.
			final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			connected = activeNetworkInfo.isConnected();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			connected = false;
		}

		return connected;
	}
	
	/**
	 * showSelection is posted through mHandler so its dialog and view work run on the main thread
	 * whatever thread delivers this callback.
	 */
	@Override
	public void DownloadedRootFileSuccesfully()
	{
		//calculate the size of root xml file
		RootXMLData.FetchSize();
		//now all variables are there, show the slection
		mHandler.post(new Runnable()
				{
					public void run()
					{
						showSelection();
					}
				});
	}
	
	/**
	 * Root list failure shows the network dialog, whose OK finishes the activity.
	 */
	@Override
	public void DownloadedRootFileFailedNetwork()
	{
		ShowNetworkError();
	}

	/**
	 * Return Base URL from where the data will be downloaded
	 * 
	 * @param currentContext
	 *            : The location where this is being called.
	 * @return the baseURL as String.
	 */
	private static String getBaseURL(Context currentContext)
	{
		// Cached in the static field, then in preferences, so the base picked on first run stays
		// fixed even if the screen size changes later. On first run the required asset height
		// picks the base: 480 or less takes the smaller one, anything taller, such as 720, takes
		// the larger one.
		if (baseURL == null)
		{
			SharedPreferences settings = currentContext
					.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
			baseURL = settings.getString(DOWNLOAD_BASE_URL, null);
			if (baseURL == null)
			{
				SharedPreferences.Editor editor = settings.edit();
				//get the screen size and according to that download file
				Point tmpPoint = SharkWrapper.GetRequiredAssetSize(currentContext);
				if (tmpPoint.y <= 480)
				{
					Log.d("def", "480");
					baseURL= "http://downloads.example/android/x480/";
				}
				else if (tmpPoint.y <= 800)
				{
					Log.d("def", "800");
					baseURL= "http://downloads.example/android/x800/";
				}
				else
				{
					Log.d("def", "800");
					baseURL= "http://downloads.example/android/x800/";
				}
				editor.putString(DOWNLOAD_BASE_URL, baseURL);
				editor.commit();
			}
		}
		return baseURL;
	}

	/**
	 * Function to calculate the difference between two date in terems of secs, min als hours
	 * 
	 * @return :String representing the difference.
	 */
	private static String CalenderDifference(Calendar first, Calendar second)
	{
		// first minus second in whole seconds, split into parts; 3725 seconds gives " 5 seconds, 2
		// minute(s), 1 hour(s)". For a negative difference seconds and minutes are shown as
		// positive and hours are left out.
		long totalSeconds = (first.getTimeInMillis() - second.getTimeInMillis()) / 1000;
		int seconds = (int) (totalSeconds % 60);
		int minutes = (int) (totalSeconds / 60 % 60);
		int hours = (int) (totalSeconds / 3600);

		if (seconds < 0)
			seconds *= -1;
		StringBuffer retString = new StringBuffer(" " + seconds+ " seconds");
		if (minutes != 0)
		{
			if (minutes < 0)
				minutes *= -1;
			retString.append(", " + minutes + " minute(s)");
		}
		if (hours > 0)
		{
			retString.append(", " + hours + " hour(s)");
		}
		return new String(retString);
	}

	/**
	 * Check if the stored URL and the current URL are same or not. 
	 * @param storageType :The type of storage, where the data is unzipped. Can be E_SDSTORAGE or E_INTERNAL 
	 * @return :TRUE for both the URLs are same, otherwise FALSE
	 */
	public boolean isURLSame(E_StorageType storageType)
	{
		// Reads the whole start marker and compares it case-insensitively with getBaseURL; E_NONE,
		// a missing marker or any read error gives false.
		boolean result = false;
		String statusFilePath = null;
		switch (storageType)
		{
		case E_SDSTORAGE:
			{
				statusFilePath = Environment.getExternalStorageDirectory()	+ "/Android/data/" + getPackageName() + "/";
				break;
			}
		case E_INTERNALSTORAGE:
			{
				statusFilePath = getFilesDir().getAbsolutePath() + "/";
				break;
			}
		}

		if (statusFilePath != null)
		{
			File tmpFileObj = new File(statusFilePath+ startFileUnzipName);
			FileInputStream ipStream;
			try
			{
				ipStream = new FileInputStream(tmpFileObj);
				// The buffer is sized to the file length and filled by a single read call.
				byte[] urlReadBuffer = new byte[(int) tmpFileObj.length()];
				ipStream.read(urlReadBuffer, 0, urlReadBuffer.length);
				ipStream.close();
				String currentURL = new String(urlReadBuffer);				
				if (currentURL.equalsIgnoreCase(getBaseURL(tmpContext)))
					result = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Resuming is allowed only when every archive before startIndex still exists in the chosen
	 * storage; startIndex 3 checks files 0, 1 and 2, and startIndex 0 always passes.
	 */
	public boolean canRestartDownload(Context currContext, int startIndex)
	{
		boolean result = false;
		ArrayList<RootXMLData> fileList = RootXMLData.GetFileList();
		int strgType = currContext.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE)
				.getInt(STORAGE_TYPE_SELECTED, STORAGE_TYPE_NONE);
		String downloadPath = "";
		if (strgType == STORAGE_TYPE_SDCARD)
		{
			downloadPath = Environment.getExternalStorageDirectory()
					+ "/Android/data/" + getPackageName() + "/";
		}
		else if (strgType == STORAGE_TYPE_INTERNAL)
		{
			downloadPath = getFilesDir().getAbsolutePath() + "/";
		}
		for (int i = 0; i < startIndex; i++)
		{
			RootXMLData tmpXMLData = fileList.get(i);
			File tmpFile = new File(downloadPath, tmpXMLData.mName);
			if (tmpFile.exists())
				continue;
			else
				return result;
		}
		result = true;

		return result;
	}

	/**
	 * Storage locations for the downloaded data.
	 */
	public static enum E_StorageType {
		/**
		 * E_NONE stands for no chosen location or no finished extraction found, depending on the
		 * caller.
		 */
		E_SDSTORAGE, E_INTERNALSTORAGE, E_NONE
	};

}
