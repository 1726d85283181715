/*
 * Progress callbacks for extraction, giving byte or file counts as doubles plus an isGlobal flag.
 */
package com.calvotor.monkeyball.downloader;

public interface ZipClassInterface {
	void FinishedWritingData(double totalBytes,double bytesCompleted,boolean isGlobal);
	void FinishedUnzippingFile(double totalFiles,double filesCompleted,boolean isGlobal);
}
