/*
 * Reports a whole book's download to the one listener set through DownloadManager.setBookListener.
 * The manager calls onDownloadBookProgress after each resource unzips, with the completed count
 * computed as total minus the resources still queued. It calls onDownloadBookComplete right after
 * the progress call that reaches zero remaining. It calls onDownloadBookFailure when a request
 * fails or a resource's retries run out, and the queue then stops.
 */
package com.nordavex.mixobserver.download;

public interface DownloadBookListener {

	/**
	 * Called after a resource of the book has been downloaded and unzipped
	 * @param bookId Book Name
	 * @param completedCount Current downloaded resource file count 
	 * @param totalCount Total resource file count
	 */
	public void onDownloadBookProgress(String bookId, int completedCount, int totalCount);
	
	/**
	 * Called while a resource of the book is downloading
	 * @param bookId Book Name
	 * @param bytesWritten Current downloaded bytes for this resource
	 * @param totalSize Total bytes of this resource
	 * @param completedCount Current downloaded resource file count 
	 * @param totalCount Total resource file count
	 */
	public void onDownloadBookPageProgress(String bookId, int bytesWritten, int totalSize, int completedCount, int totalCount);
	
	/**
	 * Called when all resources of the book have been downloaded
	 * @param bookId Book Name
	 */
	public void onDownloadBookComplete(String bookId);
	
	/**
	 * Called when downloading a resource of the book fails
	 * @param bookId Book Name
	 */
	public void onDownloadBookFailure(String bookId);
}
