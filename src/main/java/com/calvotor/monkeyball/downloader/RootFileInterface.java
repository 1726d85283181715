/*
 * Callback the root-file downloader calls from its worker thread on success or failure.
 */
package com.calvotor.monkeyball.downloader;

public interface RootFileInterface {

	void DownloadedRootFileSuccesfully();
	void DownloadedRootFileFailedNetwork();
}
