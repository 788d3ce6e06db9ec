/*
 * Per-resource callbacks from DownloadManager. A listener is registered either as the single
 * listener through setListener or through addListenerQueue, and queued listeners are notified
 * before the single one. isEnableListener is checked only at the moment a listener is queued, and
 * getDes is used only in log messages.
 */
package com.nordavex.mixobserver.download;

import java.io.File;

import org.apache.http.Header;

/**
 * onDownloadUnzipFinish comes when the HTTP request ends, but onDownloadUnzipSuccess comes only
 * after unzipping on a separate thread, so a listener can see finish before success. A failed
 * unzip leads to another request rather than a failure callback until the retries run out.
 */
public interface DownloadUnzipListener {

	/**
	 * Called while a resource is downloading
	 * @param bookId Book Name
	 * @param resName Resource name
	 * @param bytesWritten Current resource download bytes 
	 * @param totalSize Total resource size
	 * @param completedCount Current downloaded resource file count 
	 * @param totalCount Total resource file count
	 */
	public void onDownloadUnzipProgress(String bookId, String resName, int bytesWritten, int totalSize,  int completedCount, int totalCount);
	
	/**
	 * Called when a resource has been downloaded and unzipped
	 * @param bookId Book Name
	 * @param resName Resource name
	 */
	public void onDownloadUnzipSuccess(String bookId, String resName);
	
	/**
	 * Called when downloading a resource fails
	 * @param bookId Book Name
	 * @param resName Resource name
	 * @param statusCode the status code of the response
	 * @param headers   the headers of the HTTP response
	 * @param throwable the underlying cause of the failure
	 * @param file      if response was written to disk log error if so
	 */
	public void onDownloadUnzipFailure(String bookId, String resName, int statusCode, 
			Header[] headers, Throwable throwable, File file);
	
	/**
	 * Called before download begins
	 * @param bookId Book Name
	 * @param resName Resource name
	 */
	public void onDownloadUnzipStart(String bookId, String resName);
	
	/**
	 * Called when the download request finishes
	 * @param bookId Book Name
	 * @param resName Resource name
	 */
	public void onDownloadUnzipFinish(String bookId, String resName);
	
	/**
	 * Called when the download request is cancelled
	 * @param bookId Book Name
	 * @param resName Resource name
	 */
	public void onDownloadUnzipCancel(String bookId, String resName);
	
	/**
	 * @return Listener description
	 */
	public String getDes();
	
	/**
	 * @return is Enable Listener
	 */
	public boolean isEnableListener();
	
	
	
	
}
