package com.calvotor.monkeyball.downloader;

/**
 * ZipClass calls FinishedUnzippingFile after each non-directory entry it writes.
 */
public interface ZipClassInterface {
	void FinishedWritingData(double zipSize,double totaldataRead,boolean fcomplete);
	void FinishedUnzippingFile(double fileSize,double totalRead,boolean fcomplete);
}
