/*
 * Unpacks a zip file into a target folder, dropping the first path segment of each entry name. The
 * archive is read twice: first to count files and sum their sizes, then to write them. Each entry
 * path is checked against the target folder before anything is created for it. Paths are built by
 * joining strings, so the location must end with a separator.
 */
package com.calvotor.monkeyball.downloader;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip into a directory in two passes and reports each finished file to the client. A
 * failure is thrown to the caller.
 */
public class ZipClass {
	private String _zipFile;
	private String _location;
	private long unCompressedTotalSize;
	private int totalfiles;
	private int filesCompleted;
	/**
	 * Receives FinishedUnzippingFile after each file is written.
	 */
	private ZipClassInterface clientClass;
	
	@SuppressWarnings("rawtypes")
	private long bytesUncompressed;

	public ZipClass(){

    }public void StartUnZip(String zipFile, String location,ZipClassInterface argClientClass) throws IOException {
		// The fields are set first because _dirChecker and _checkEntryPath read _location.
		clientClass= argClientClass;
		_zipFile = zipFile;
		_location = location;
		_dirChecker("");
		try {
			FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;

			unCompressedTotalSize=0;
			totalfiles = 0; 
			filesCompleted = 0; 
			
			//Count the files and their uncompressed size beforehand.
			while ((ze = zin.getNextEntry()) != null) {
					if(!ze.isDirectory()) {
						totalfiles++;
						// getSize gives -1 when the entry header holds no size, which lowers the
						// total.
						unCompressedTotalSize +=ze.getSize();
					}       	
			} 
			
			//Close the counting pass and reopen the archive for the extraction pass.
			zin.close();
			fin= new FileInputStream(_zipFile);
			zin= new ZipInputStream(fin);
			
			// One 1 MiB buffer is reused for every entry.
			byte data[] = new byte[1048576];

			while ((ze = zin.getNextEntry()) != null) {
				if(ze.isDirectory()) {
					String name = ze.getName();
					// Drops the first segment, so "game/data/a.png" becomes "data/a.png". A name
					// with no slash is kept whole, because -1 + 1 gives index 0.
					String entryPath = name.substring(name.indexOf("/") + 1, name.length());
					_checkEntryPath(entryPath);
					_dirChecker(entryPath);

				} else {
					String name = ze.getName();
					String entryPath = name.substring(name.indexOf("/") + 1, name.length());
					_checkEntryPath(entryPath);
					// The archive need not list the file's folders, so they are made here.
					_dirChecker(entryPath.substring(0, entryPath.lastIndexOf("/") + 1));
						
					// An existing file at this path is overwritten.
					FileOutputStream fout = new FileOutputStream(_location+entryPath);
					Log.d("WRITING", "FILE : " + (_location+entryPath));
					
					int size;
				
					bytesUncompressed = 0;
					BufferedOutputStream bufferedWriter = new BufferedOutputStream(fout, data.length);

					// Gives -1 at the end of the current entry, not at the end of the archive.
					while ((size = zin.read(data, 0, data.length)) != -1) {
						bufferedWriter.write(data, 0, size);
						bytesUncompressed += size ;
					}
					
					bufferedWriter.flush();
					bufferedWriter.close();

					fout.flush();
					fout.close();
					zin.closeEntry();
					fout.close();
					filesCompleted++;
					
					// The running counts are passed as doubles, with isGlobal set to false.
					clientClass.FinishedUnzippingFile(totalfiles,filesCompleted,false);

				}
			}
			Log.d("Done", "UnZipping");
			zin.close();
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
			throw e;
		}

}
	/**
	 * Canonical paths resolve ".." and links. With location /data/out/, the entry "../x" resolves
	 * to /data/x, which lies outside the base and so throws.
	 */
	private void _checkEntryPath(String entryPath) throws IOException {
		String base = new File(_location).getAbsoluteFile().getCanonicalPath();
		String target = new File(_location + entryPath).getAbsoluteFile().getCanonicalPath();
		// Adding the separator stops a sibling such as /data/out2 from matching the base
		// /data/out.
		if (!target.equals(base) && !target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + entryPath);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void _dirChecker(String dir) {
		 File f = new File(_location + dir);

			if(!f.isDirectory()) {
				f.mkdirs();
			}
	}
}
