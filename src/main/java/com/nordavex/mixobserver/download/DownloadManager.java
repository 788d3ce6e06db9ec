/*
 * Downloads a book's resource zip files one after another, unzips each next to where it was saved,
 * and tracks progress in a BookResInfo that is persisted after each outcome. startBookResDownload
 * loads the resource info off the main thread, then on the handler's thread fills the URL list and
 * sends DOWNLOAD_NEXT. The handler starts downloadUnzip for the head URL; its callbacks unzip on a
 * worker thread, post the result back, strip the URL and send DOWNLOAD_NEXT again until the list
 * is empty. Failed attempts are retried a limited number of times through DOWNLOAD_RETRY. The URL
 * list, current URL, retry counter and listeners are state that the posted code touches on the
 * handler's thread.
 */
package com.nordavex.mixobserver.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.provider.BookResInfo;
import com.nordavex.mixobserver.provider.BookResInfoHelper;
import com.nordavex.mixobserver.provider.ResInfo;
import com.nordavex.mixobserver.util.UnZip;
import com.nordavex.mixobserver.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.http.Header;

public class DownloadManager {
	
	private static final int DOWNLOAD_DEFUALT = 0;
	private static final int DOWNLOAD_SUCCESS = 1;
	private static final int DOWNLOAD_FAIL = 2;
	private static final int DOWNLOAD_NEXT = 3;
	private static final int DOWNLOAD_RETRY = 4;
	/**
	 * Consecutive retries of one resource before it is reported as failed; any successful unzip
	 * resets the counter.
	 */
	private static final int MAX_RETRIES = 3;
	
	private AsyncHttpClient mDownloadClient;
	private List<String> mDownloadList;
	private List<DownloadUnzipListener> mListenerQueue;
	private DownloadUnzipListener mListener;
	private DownloadBookListener mBookListener;
	private static DownloadManager sInstance = null;
	/**
	 * Handle of the last request started through the current-URL overloads, kept so that
	 * cancleCurDownload can stop it.
	 */
	private RequestHandle mCurRequestHandle ;
	
	private Context mContext;
	private String mBookId;
	private int mTotalCount;
	/**
	 * The URL being fetched. Callbacks compare their own URL with it to tell whether they still
	 * belong to the active download.
	 */
	private String curDownloadingUrl;
	private BookResInfo mBookResInfo;
	private boolean mIsDownloading;
	private int mRetryCount;
	
	private DownloadManager(){
		mDownloadClient = new AsyncHttpClient();
		mDownloadList = new ArrayList<String>();
		mListenerQueue = new ArrayList<DownloadUnzipListener>();
		mCurRequestHandle = null;
		
		mBookId = "";
		curDownloadingUrl = "";
		mIsDownloading = false;
		// The client itself retries up to 10 times with 1500 ms between attempts, separately from
		// this class's MAX_RETRIES, and each request times out after 20000 ms.
		mDownloadClient.setMaxRetriesAndTimeout(10, 1500);
		mDownloadClient.setTimeout(20000);
		try {
			// Adds socket and connect timeouts to the exception types the client retries on; a
			// class missing at run time is only logged.
			AsyncHttpClient.allowRetryExceptionClass(Class.forName("java.net.SocketTimeoutException"));
			AsyncHttpClient.allowRetryExceptionClass(Class.forName("org.apache.http.conn.ConnectTimeoutException"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static DownloadManager getInstance(){
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}
	
	public void setContext(Context content) {
		mContext = content;
	}
	
	public Context getContent() {
		return mContext;
	}
	
	public void setCurDownloadUrl(String url) {
		curDownloadingUrl = url;
	}
	
	public String getCurDownloadUrl() {
		return curDownloadingUrl;
	}
	
	/**
	 * Return if downloading resource.
	 * @return True if downloading.
	 */
	public boolean isDownloading() {
		return mIsDownloading;
	}
	
	/**
	 * Set downloading flag.
	 * @param isDownloading True if downloading.
	 */
	public void setDownloading(boolean isDownloading) {
		mIsDownloading = isDownloading;
	}
	
	/**
	 * Perform a HTTP GET request.
	 * @param context the Android Context which initiated the request.
	 * @param URL the URL to send request to.
	 * @param headers set HTTP headers of GET request.
	 * @param params additional GET parameters to send with the request.
	 * @param ResponseHandler the response handler instance that should handler the response.
	 */
	public void startDownload(Context context, String URL, Header[] headers, RequestParams params, ResponseHandlerInterface ResponseHandler){
		// The request handle is not kept here, so cancleCurDownload cannot stop a request started
		// through this overload.
		mDownloadClient.get(context, URL, headers, params, ResponseHandler);
	}
	
	/**
	 * Perform a HTTP GET request for the current download URL, with no parameters and headers.
	 * @param context the Android Context which initiated the request.
	 * @param ResponseHandler the response handler instance that should handler the response.
	 */
	public void startDownload(Context context, ResponseHandlerInterface ResponseHandler){
		startDownload(context, null, null, ResponseHandler);
	}
	
	/**
	 * Perform a HTTP GET request for the current download URL and keep its request handle.
	 * @param context the Android Context which initiated the request.
	 * @param headers set HTTP headers of GET request.
	 * @param params additional GET parameters to send with the request.
	 * @param ResponseHandler the response handler instance that should handler the response.
	 */
	public void startDownload(Context context, Header[] headers, RequestParams params, ResponseHandlerInterface ResponseHandler){
		mCurRequestHandle = mDownloadClient.get(context, getCurDownloadUrl(), headers, params, ResponseHandler);
	}
	
	/**
	 * Cancle get request.
	 */
	public void cancleCurDownload(){
		// Because the flag is cleared first, isDownloading reports false even when the handle is
		// null or the request has already ended.
		setDownloading(false);
		if (mCurRequestHandle != null) {
			mCurRequestHandle.cancel(true);
		}
	}
	
	/**
	 * Empty the download list.
	 */
	public void resetDownloadList(){
		mDownloadList.clear();
	}
	
	/**
	 * Add URL to top of the download list.
	 * @param url The url to be added. 
	 */
	public void pushDownloadList(String url){
		// Inserting at index 0 shifts every later entry, so the pushed URL is the one fetched
		// next.
		mDownloadList.add(0, url);
	}
	
	/**
	 * Add URL to end of the download list.
	 * @param url The url to be added. 
	 */
	public void addDownloadList(String url){
		mDownloadList.add(url);
	}
	
	/**
	 * Get current download list size.
	 * @return Download list size.
	 */
	public int getDownloadListSize(){
		return mDownloadList.size();
	}
	
	/**
	 * Remove the download list top element. 
	 * @return The removed element.
	 */
	public String popDownloadList(){
		return mDownloadList.remove(0);
	}
	
	/**
	 * Get the download list top element.
	 * @return The top element.
	 */
	public String getNextUrl(){
		// Peeks without removing and throws IndexOutOfBoundsException on an empty list. The URL
		// stays queued until its unzip succeeds and stripDownloadList drops it.
		return mDownloadList.get(0);
	}
	
	/**
	 * Return if has the element in download list.
	 * @return Return false if download list is empty.
	 */
	public boolean hasNextUrl(){
		if (mDownloadList.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Remove the element of download list.
	 * @param url The element want to be removed.
	 */
	public void stripDownloadList(String url){
		// Removes every entry equal to url, not only the first. Using the iterator's own remove
		// avoids a ConcurrentModificationException while looping.
		Iterator<String> iter= mDownloadList.iterator();
		while(iter.hasNext()){
			String s=iter.next();
			if(s.equals(url)){
				iter.remove();
			}
		}
	}
	
	/**
	 * Set book resource total count.
	 * @param totalCount
	 */
	public void setTotalCount(int totalCount){
		mTotalCount = totalCount;
	}
	
	/**
	 * Get book resource total count.
	 * @return Resource total count.
	 */
	public int getTotalCount(){
		return mTotalCount;
	}
	
	/**
	 * Set book resource info.
	 * @param bookResInfo The book resource info.
	 */
	public void setBookResInfo(BookResInfo bookResInfo) {
		mBookResInfo = bookResInfo;
	}
	
	/**
	 * Get book resource info. 
	 * @return Book resource info.
	 */
	public BookResInfo getBookResInfo() {
		return mBookResInfo;
	}
	
	public void setCurBookId(String bookID){
		mBookId = bookID;
	}
	
	public String getCurBookId() {
		return mBookId;
	}
	
	public void setListener(DownloadUnzipListener listener){
		mListener = listener;
	}
	
	public void setBookListener(DownloadBookListener bookListener) {
		mBookListener = bookListener;
	}
	
	/**
	 * Add download listener in queue.
	 * @param listener The listener to be added.
	 */
	public void addListenerQueue(DownloadUnzipListener listener){
		// A listener that is disabled at this moment is never queued, and a null listener throws.
		// Duplicates are allowed and then get each callback once per entry.
		if (listener.isEnableListener()){
			mListenerQueue.add(listener);
			LOG("DownloadManager", "add DownloadUnzipListener "+listener.getDes());
			LOG("DownloadManager", "addListenerQueue size = "+mListenerQueue.size());
		}
	}
	
	/**
	 * Send a empty message to handler. 
	 * @param message The message to be sended. 
	 */
	public void sendDownloadMessage(int message){
		mDownloadMangerHandler.sendEmptyMessage(message);
	}
	
	/**
	 * Remove the element of mListenerQueue.
	 * @param listener The element of want to be removed.
	 */
	public void delListenerQueue(DownloadUnzipListener listener){
		if (null != listener) {
			Iterator<DownloadUnzipListener> iter= mListenerQueue.iterator();
			while(iter.hasNext()){
				DownloadUnzipListener l = iter.next();
				// Matches by identity, so an equal but distinct listener stays, while every copy
				// of this same object is removed.
				if(l == listener){
					LOG("DownloadManager", "del DownloadUnzipListener "+l.getDes());
					iter.remove();
				}
				
			}
			LOG("DownloadManager", "delListenerQueue size = "+mListenerQueue.size());
		}
	}
	
	/**
	 * Empty the listener queue.
	 */
	public void resetListenerQueue(){
		mListenerQueue.clear();
	}
	
	/**
	 * Prepares a fresh download for one book. The list is cleared first so that URLs from an
	 * earlier book cannot mix in.
	 */
	public void initDownloadList(BookResInfo bookResInfo){
		resetDownloadList();
		setBookResInfo(bookResInfo);
		setCurBookId(bookResInfo.getBookID());
		setTotalCount(bookResInfo.getTotalCount());
		List<ResInfo> toDownloadInfoList = bookResInfo.getToDownloadList();
		for (ResInfo resInfo : toDownloadInfoList) {
			// Progress 100 marks a resource that is already unzipped, so only unfinished ones are
			// queued: with five resources of which two are at 100, three URLs are added.
			if (resInfo.getProgress() != 100) {
				addDownloadList(bookResInfo.getUrlRoot()+resInfo.getUrl());
			}
		}
	}
	
	public void downloadUnzip(){
		// The resource name is the part after the last slash, so a URL ending in /page2.zip saves
		// to Constant.ROOT_PATH plus page2.zip.
		final String resUrl = getCurDownloadUrl().substring(getCurDownloadUrl().lastIndexOf("/")+1);
		final String filePath = Constant.ROOT_PATH + resUrl; 
		// Captured now so later callbacks can tell whether curDownloadingUrl has moved on to
		// another resource.
		final String url = getCurDownloadUrl();
		startDownload(getContent(), new RangeFileAsyncHttpResponseHandler(new File(filePath)) {
			
			// Set from onProgress. If no progress was reported it stays 0, and any received file
			// then passes the completeness check.
			int contentLength = 0;
			BookResInfo bookResInfo = getBookResInfo();
			
	        @Override
	        public void onStart() {
	        	for(DownloadUnzipListener listener : mListenerQueue){
        			listener.onDownloadUnzipStart(bookResInfo.getBookID(), resUrl);
        		}
        		if (mListener != null) {
					mListener.onDownloadUnzipStart(bookResInfo.getBookID(), resUrl);
				}
        		setDownloading(true);
        		LOG("FileAsyncHttp", "Start download url = " + url);
	        }
	        
	        // Receives the file written by the range handler. Unzipping runs on a new thread so
	        // this callback returns without waiting for the extraction.
	        @Override
			public void onSuccess(final int statusCode, final Header[] headers, final File file) {
				// Unzip only once the whole file has been received; a short file is fetched again
				if (contentLength <= file.length()) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							boolean unzipSuccess = false;
							IOException unzipError = null;
							final File zipFileInSdCard = new File(filePath);
							// The zip is extracted into the directory that holds it.
							String  sdCardPath= filePath.substring(0, 
									filePath.lastIndexOf("/"));
							if (zipFileInSdCard.exists()) {
								try {
									UnZip.readByApacheZipFile(filePath, sdCardPath);
									// The zip is deleted only after extraction succeeds. On error
									// it is kept here and removed on the handler's thread before
									// retrying; a missing file also counts as a failed unzip.
									zipFileInSdCard.delete();
									unzipSuccess = true;
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									unzipError = e;
								} catch (ZipException e) {
									e.printStackTrace();
									unzipError = e;
								} catch (IOException e) {
									e.printStackTrace();
									unzipError = e;
								}
							}
							final boolean unzipped = unzipSuccess;
							final IOException error = unzipError;
							// The lists and the listeners belong to the main thread
							mDownloadMangerHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (unzipped) {
										// 100 is written only here, after extraction; download
										// progress on its own stops at 99.
										bookResInfo.setToDownloadResProgress(resUrl, 100);
										stripDownloadList(url);
										// The current count is the number of URLs still queued
										// after this one was stripped.
										bookResInfo.setCurCount(getDownloadListSize());
										for(DownloadUnzipListener listener : mListenerQueue){
										    listener.onDownloadUnzipSuccess(bookResInfo.getBookID(), resUrl);
										}
										if (mListener != null) {
											mListener.onDownloadUnzipSuccess(bookResInfo.getBookID(), resUrl);
										}
										if (mBookListener != null) {
											// Completed is total minus remaining: with 10
											// resources and 3 still queued, the listener gets 7 of
											// 10.
											mBookListener.onDownloadBookProgress(bookResInfo.getBookID(), 
													bookResInfo.getTotalCount() - bookResInfo.getCurCount(), 
													bookResInfo.getTotalCount());
											// Completion fires right after the progress call in
											// which no resources remain.
											if (bookResInfo.getCurCount() == 0) {
												mBookListener.onDownloadBookComplete(bookResInfo.getBookID());
											}
										}
										LOG("FileAsyncHttp", "Success "+resUrl);
										mRetryCount = 0;
										// Another download started meanwhile goes on by itself
										if (url.equals(getCurDownloadUrl())) {
											sendDownloadMessage(DOWNLOAD_NEXT);
										}
									} else {
										// Progress goes back to 0 and the partial or broken zip is
										// deleted, so the next attempt fetches the resource from
										// the start.
										bookResInfo.setToDownloadResProgress(resUrl, 0);
										zipFileInSdCard.delete();
										retry(statusCode, headers, error, file);
									}
									
									BookResInfoHelper.getInstance().saveBookResInfo(bookResInfo);
								}
							});
						}
					}).start();
				} else {
					// A file shorter than the reported length counts as incomplete and is fetched
					// again under the same retry limit.
					retry(statusCode, headers, null, file);
				}
			}
			
			/**
			 * Fetches the resource again, unless another download has started meanwhile; after
			 * MAX_RETRIES retries in a row the download fails.
			 */
			private void retry(int statusCode, Header[] headers, Throwable error, File file) {
				// If another resource or book has become current, this stale request stops here
				// without touching the retry counter.
				if (!url.equals(getCurDownloadUrl())) {
					return;
				}
				// The post-increment compares the old value: counts 0, 1 and 2 each send
				// DOWNLOAD_RETRY, and the fourth failure in a row reaches onFailure.
				if (mRetryCount++ < MAX_RETRIES) {
					sendDownloadMessage(DOWNLOAD_RETRY);
				} else {
					mRetryCount = 0;
					// Called directly, so listeners see a failure without any HTTP error, possibly
					// with a null throwable.
					onFailure(statusCode, headers, error, file);
				}
			}
			
	        @Override
	        public void onFinish() {
	        	for(DownloadUnzipListener listener : mListenerQueue){
        			listener.onDownloadUnzipFinish(bookResInfo.getBookID(), resUrl);
        		}
        		if (mListener != null) {
					mListener.onDownloadUnzipFinish(bookResInfo.getBookID(), resUrl);
				}
        		LOG("FileAsyncHttp", "onFinish " + resUrl);
	        }
	        
	        @Override
	        public void onCancel() {
	        	for(DownloadUnzipListener listener : mListenerQueue){
        			listener.onDownloadUnzipCancel(bookResInfo.getBookID(), resUrl);
        		}
	        	if (mListener != null) {
					mListener.onDownloadUnzipCancel(bookResInfo.getBookID(), resUrl);
				}
	            BookResInfoHelper.getInstance().saveBookResInfo(bookResInfo);
	            LOG("FileAsyncHttp", "Request got cancelled "+resUrl);
	        }

	        // Reached both from the HTTP client on a request error and from retry once the limit
	        // is hit.
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) 
	        {
	        	for(DownloadUnzipListener listener : mListenerQueue){
        			listener.onDownloadUnzipFailure(bookResInfo.getBookID(), resUrl, statusCode, headers, throwable, file);
        		}
	        	if (mListener != null) {
					mListener.onDownloadUnzipFailure(bookResInfo.getBookID(), resUrl, statusCode, headers, throwable, file);
				}
	        	if (mBookListener != null) {
					mBookListener.onDownloadBookFailure(bookResInfo.getBookID());
				}
	            BookResInfoHelper.getInstance().saveBookResInfo(bookResInfo);

				// No DOWNLOAD_NEXT is sent, so the queue stops here and the unfinished URLs stay
				// listed for a later start.
				setDownloading(false);
				Toast.makeText(getContent(), "下载暂停，请检查网络后重试", Toast.LENGTH_SHORT).show();
	        }

	        @Override
	        public void onProgress(int bytesWritten, int totalSize) {
	        	// Remembers the server's size for the completeness check in onSuccess.
	        	contentLength = totalSize;
	        	LOG("DownloadManager", "onProgress "+mListenerQueue.size());
	        	for(DownloadUnzipListener listener : mListenerQueue){
	        		LOG("DownloadManager", "onDownloadUnzipProgress "+listener.getDes());
        			// The resource in flight is still queued, so the completed count leaves it
        			// out: with 10 total and 4 queued, 6 are reported.
        			listener.onDownloadUnzipProgress(bookResInfo.getBookID(), resUrl, bytesWritten, totalSize, getTotalCount() - getDownloadListSize(), getTotalCount());
        		}
	        	if (mListener != null) {
					mListener.onDownloadUnzipProgress(bookResInfo.getBookID(), resUrl, bytesWritten, totalSize, getTotalCount() - getDownloadListSize(), getTotalCount());
				}
	        	if (mBookListener != null) {
					mBookListener.onDownloadBookPageProgress(bookResInfo.getBookID(), bytesWritten, totalSize, getTotalCount() - getDownloadListSize(), getTotalCount());
				}
	        	if (totalSize > 0) {
	        		// Scaled to at most 99 so that only a finished unzip records 100: 512 of 1024
	        		// bytes gives 0.5 × 99 = 49.5, stored as 49.
	        		bookResInfo.setToDownloadResProgress(resUrl, 
	        			(int) (bytesWritten * 1.0 / totalSize * 99.0));
	        	}
	            LOG("FileAsyncHttp", "boodID:"+bookResInfo.getBookID()+", resUrl = "+resUrl+", progress = " + 
	                    (totalSize > 0 ? bytesWritten * 1.0 / totalSize * 100.0 : -1.0));
	        }
	    });
	}
	
	/**
	 * Created with the no-argument constructor, it binds to the looper of the thread that first
	 * loads this class, and all chaining and retries run there.
	 */
	private static Handler mDownloadMangerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    DownloadManager downloadManager;
		    switch (msg.what) {
		        case DOWNLOAD_NEXT:
		            downloadManager = DownloadManager.getInstance();
		            // The head URL is read but left queued, so a retry or a later DOWNLOAD_NEXT
		            // resumes the same resource until it succeeds.
		            if (downloadManager.hasNextUrl()) {
		                downloadManager.setCurDownloadUrl(downloadManager.getNextUrl());
		                downloadManager.downloadUnzip();
		            } else {
		                downloadManager.setDownloading(false);
		            }
		            break;
		        case DOWNLOAD_RETRY:
		            downloadManager = DownloadManager.getInstance();
		            downloadManager.downloadUnzip();
		            break;
		        default:
		            break;
		    }
		}
	};
	
	/**
	 * Returns {completed, total} for a book, or null with a toast when the book entity cannot be
	 * loaded, so callers must check for null.
	 */
	public static int[] getBookResInfoProgress(String bookId, String path, String folder, String urlRoot) {
		MagazineContentPageActivity.setRootPath(bookId, path, folder);
		PublicationEntity book = Util.getBookEntity(bookId);
		if (book != null) {
			int[] progress = new int[2];
			if (book.isPageDown) {
				BookResInfo bookResInfo = Util.getBookResInfo(book, urlRoot);
				// Completed is total minus the current count, the same formula the download
				// callbacks use.
				progress[0] = bookResInfo.getTotalCount() - bookResInfo.getCurCount();
				progress[1] = bookResInfo.getTotalCount();
			} else {
				progress[0] = 1;
				progress[1] = 1;
			}
			return progress;
		} else {
			Toast.makeText(MixPlayerApplication.getInstance().getApplicationContext(),
					 "杂志文件已损坏!", Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	
	public static void startBookResDownload(final Context context, final String bookId, 
			final String path, final String folder, final String urlRoot) {
		// Loading the entity and resource info runs on a new thread; only the list setup is posted
		// to the handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				MagazineContentPageActivity.setRootPath(bookId, path, folder);
				PublicationEntity book = Util.getBookEntity(bookId);
				if (book != null) {
					if (book.isPageDown) {
						final BookResInfo bookResInfo = Util.getBookResInfo(book, urlRoot);
						// The manager's lists belong to the main thread
						mDownloadMangerHandler.post(new Runnable() {
							@Override
							public void run() {
								DownloadManager downloadManager = DownloadManager.getInstance();
								// Stops any running download and drops queued listeners before the
								// new book's list replaces the old one.
								downloadManager.cancleCurDownload();
								downloadManager.resetListenerQueue();
								downloadManager.initDownloadList(bookResInfo);
								// With every resource already at 100 the list is empty, and no
								// request starts.
								if (downloadManager.hasNextUrl()) {
									downloadManager.setContext(context);
									downloadManager.sendDownloadMessage(DOWNLOAD_NEXT);
								}
							}
						});
					}
				} else {
					// A toast needs a looper, so show it on the main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "杂志文件已损坏!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		thread.start();
	}
	
	public static void LOG(String tag, String msg) {
		Log.v(tag, msg);
	}
}
