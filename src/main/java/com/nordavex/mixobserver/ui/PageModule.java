/*
 * Builds and drives one magazine page as an absolutely positioned Android view. The page's layout,
 * or overlay, is picked from the current book by the content index and page index given to the
 * constructor. When the page's resources still have to be downloaded, it shows a dimmed thumbnail
 * with a download button and progress bar; otherwise it adds background resources and then the
 * interactive objects, in that order. Later it routes object clicks, slide state changes, channel
 * changes between pages, sync events between linked objects, focus and pause or resume calls to
 * the objects it holds. When a download succeeds it clears itself and rebuilds the real page.
 */
package com.nordavex.mixobserver.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.download.DownloadManager;
import com.nordavex.mixobserver.download.DownloadUnzipListener;
import com.nordavex.mixobserver.entity.CatalogEntity;
import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.object.AudioObject;
import com.nordavex.mixobserver.object.BindTargetObject;
import com.nordavex.mixobserver.object.ButtonObject;
import com.nordavex.mixobserver.object.ImagePanObject;
import com.nordavex.mixobserver.object.MixObject;
import com.nordavex.mixobserver.object.NewAnimatorObject;
import com.nordavex.mixobserver.object.PanoramaObject;
import com.nordavex.mixobserver.object.PictureObject;
import com.nordavex.mixobserver.object.SlideObject;
import com.nordavex.mixobserver.object.SyncObject;
import com.nordavex.mixobserver.object.VideoObject;
import com.nordavex.mixobserver.object.WebBrowserObject;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.AnimatorAreaSubject;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.observer.UIUpdateObserver;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 每一个View对应一个页面 也就是一个Layout
 */
@SuppressLint("ViewConstructor")
public class PageModule extends AbsoluteLayout implements ObjectEventListener, BindTargetObject, ChannelChangedListener,
		SyncObserver, UIUpdateObserver, DownloadUnzipListener {

	private static final MyLogger logger = MyLogger.getLogger("PageModule");

	/**
	 * Values passed to setDownloadButtonStat; any other value leaves the button text unchanged.
	 */
	static final int STATUS_DOWNLOAD_PAGE_READY = 0;
	static final int STATUS_DOWNLOAD_PAGE_DOWNLOADING = 1;

	/**
	 * Set only for the first page of a content (page index 0), where it becomes 1; on every other
	 * page it stays 0.
	 */
	private int currentPageIndex;

	private ProgressBar mProgressDownload;
	private Button mBtnDownload;
	private boolean mIsPageDownloading;
	/**
	 * Held only through its getter and setter; initPage resets it to null.
	 */
	private DownloadUnzipListener mDownloadUnzipListener;

	private int mFlowingPage;

	public LayoutEntity getLayout() {
		return layout;
	}

	/**
	 * 当前页面
	 */
	private LayoutEntity layout;

	/**
	 * 所有组件
	 */
	private ArrayList<MixObject> objects;

	/**
	 * 所有资源
	 */
	private ArrayList<ResourceEntity> resources;

	/**
	 * 所有IMage
	 */
	private ArrayList<Bitmap> backgroundBitmaps = new ArrayList<Bitmap>();

	/**
	 * Views listed here survive the first pass of clear() and are removed only by clearBG,
	 * together with the bitmaps in backgroundBitmaps.
	 */
	private ArrayList<ImageView> backgrounds = new ArrayList<ImageView>();

	/**
	 * Created on the first PDF resource, so it stays null on pages without PDFs; clearPdfView
	 * checks for that.
	 */
	private ArrayList<PDFView> mPDFViews;

	/**
	 * 绑定关系数据
	 */
	private ArrayList<Binder> binders;

	/**
	 * Index into the book's contents list; mFlowingPage indexes that content's layouts, overlays
	 * and catalogs lists.
	 */
	private int mLocation;

	// 放大之后的宽高
	final float magnifyWidth = Constant.CONTENT_W;
	final float magnifyHeight = Constant.CONTENT_H;

	// 放大之前的宽高
	final float originalWidth = Constant.CONTENT_W;
	final float originalHeight = Constant.CONTENT_H;

	// 最大放大倍数
	final float MAX_WIDTH = Constant.CONTENT_W * 2;
	/**
	 * Twice the content width and height.
	 */
	final float MAX_HEIGHT = Constant.CONTENT_H * 2;

	// 记录最初的x及y
	final float origX = 0, origY = 0;

	/**
	 * Receives touches from the page itself and from every PDF view, so both reach the same
	 * GestureListener.
	 */
	protected GestureDetector gestureDetector;

	/**
	 * 图片，视频，声音等引发改动的事件，可以通过这个监听接口来监听， 目前主要用于与目录绑定的热区事件
	 */
	private GotoPageListener mGotoPageListener;

	private Context mContext;

	// 是否是Overlay
	private boolean mIsOverlay;

	protected GestureListener gestureListener;

	/**
	 * Groups of linked sync objects, each list stored under the first object that started it;
	 * addToSyncList keeps the groups and syncUpdate reads them.
	 */
	private HashMap<SyncObject, ArrayList<SyncObject>> syncLists = new HashMap<SyncObject, ArrayList<SyncObject>>();

	// 是否正在同步，如果在同步，直接跳过
	private volatile boolean isSyncing = false;

	// 是否包含WebView,如果包含，则不启动硬件加速
	private boolean mIncludeWebView;

	/**
	 * Because onTouch returns whatever the detector returns, and GestureListener returns false for
	 * down events, the view's own touch handling still runs; being long-clickable, the view takes
	 * the down event and keeps receiving the rest of the gesture.
	 */
	private void initGesture(Context context) {
		this.setLongClickable(true);
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

	}

	public PageModule(Context context, int location, int flowingPage, GotoPageListener Listener) {
		this(context, location, flowingPage, Listener, false);
	}

	/**
	 * Overlay pages read from the content's overlays list instead of its layouts list, and get a
	 * transparent background.
	 */
	public PageModule(Context context, int location, int flowingPage, GotoPageListener Listener, boolean isOverlay) {
		super(context);
		this.mIsOverlay = isOverlay;

		setClipChildren(false);

		mGotoPageListener = Listener;
		this.mContext = context;
		this.mLocation = location;
		this.mFlowingPage = flowingPage;
		this.initGesture(context);
		// initPage must run before the check below: mIncludeWebView is set only while objects are
		// added, so a page containing a web browser object skips the hardware layer.
		this.initPage();
		if (!mIncludeWebView) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initPage() {
		// Any failure here, such as an index out of range, is logged and leaves the page partly
		// built, possibly with layout still null.
		try {
			int currentChapter = mLocation;
			int currentLayoutIndex = mFlowingPage;
			// Only the first page of a content publishes itself as the application's current first
			// page and current page. With page index 0, both ids and currentPageIndex become 1.
			if (this.mFlowingPage == 0) {
				MixPlayerApplication.getInstance().currentChapterFirstPageId = currentLayoutIndex + 1;
				MixPlayerApplication.getInstance().currentPageId = currentLayoutIndex + 1;
				currentPageIndex = (currentLayoutIndex + 1);

			}

			if (mIsOverlay) {
				layout = Util.getCurrentBook().contents.get(currentChapter).overlays.get(currentLayoutIndex);
			} else {
				layout = Util.getCurrentBook().contents.get(currentChapter).layouts.get(currentLayoutIndex);
			}

			objects = new ArrayList<MixObject>();
			resources = new ArrayList<ResourceEntity>();
			binders = new ArrayList<Binder>();
			// A page waiting for download shows only the thumbnail and download controls; objects
			// and resources are built later by onDownloadUnzipSuccess.
			mDownloadUnzipListener = null;
			// 如果是下载模式并且未下载，显示下载图片
			if (this.isPageNeedDownload()) {
				this.loadThumbnailPage();
				this.setDownloadButton();
			} else {
				loadPage();
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 绘制实际的页面
	 */
	private void loadPage() {
		// 增加资源
		this.addResources();
		// 增加组件
		this.addObject();
	}

	/**
	 * 显示预览图片
	 */
	private void loadThumbnailPage() {
		// The thumbnail comes from the catalog entry at the same index as the layout, and is
		// scaled to the layout's width and height.
		CatalogEntity catalog = Util.getCurrentBook().contents.get(mLocation).catalogs.get(mFlowingPage);
		try {
			if (layout != null) {
				Bitmap backgroundBitmap = null;
				if (catalog.resource != null)
					backgroundBitmap = Util.decodeScaledBitmap(
							Constant.ROOT_PATH + catalog.resource,
							Util.scaleX(Float.parseFloat(layout.width)),
							Util.scaleY(Float.parseFloat(layout.height)));
				if (null != backgroundBitmap) {
					backgroundBitmaps.add(backgroundBitmap);
					ImageView background = new ImageView(mContext);
					background.setScaleType(ImageView.ScaleType.FIT_XY);
					background.setImageBitmap(backgroundBitmap);
					background.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Util.scaleX(Float.parseFloat(layout.width)),
							Util.scaleY(Float.parseFloat(layout.height)), 0, 0));
					backgrounds.add(background);
					addView(background);
					// 加一层半透明遮罩
					View mask = new View(mContext);
					mask.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Util.scaleX(Float.parseFloat(layout.width)),
							Util.scaleY(Float.parseFloat(layout.height)), 0, 0));
					// Alpha byte 0x86 (134 of 255, about 53 percent opaque) dims the thumbnail so
					// the download button stands out.
					mask.setBackgroundColor(0x86222222);
					addView(mask);
				} else {
					if (TextUtils.isEmpty(layout.bgColor)) {
						setBackgroundColor(Color.BLACK);
					} else {
						try {
							setBackgroundColor(Color.parseColor(layout.bgColor));
						} catch (Exception e) {
							// Fallback for short colour strings: leading zeros are inserted after
							// the hash until six digits remain. For "#abc" (length 4) the loop
							// runs for i = 3, 4, 5, giving "#000" + "abc" = "#000abc". Strings of
							// length 7 or more that fail to parse leave the background as it was.
							if (layout.bgColor.length() < 7) {
								String color = "#";
								for (int i = layout.bgColor.length() - 1; i < 6; i++) {
									color += "0";
								}
								setBackgroundColor(Color.parseColor(color + layout.bgColor.substring(1, layout.bgColor.length())));
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 组织按钮的显示(status 0~准备就绪 1~下载中 )
	 * 
	 * @param status
	 */
	private void setDownloadButtonStat(int status) {
		if (mBtnDownload != null) {
			switch (status) {

			case STATUS_DOWNLOAD_PAGE_READY:
				mBtnDownload.setText("开始下载");
				break;
			case STATUS_DOWNLOAD_PAGE_DOWNLOADING:
				mBtnDownload.setText("下载中..");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The download URL is the book's URL root joined to this page's layout url. The button is
	 * reused if it already exists, but both views are added again on every call.
	 */
	private void setDownloadButton() {
		String resUrl = getCurPageUrl();
		final String url = Util.getBookResInfo().getUrlRoot() + resUrl;
		if (mBtnDownload == null) {
			mBtnDownload = new Button(mContext);
		}
		setDownloadButtonStat(STATUS_DOWNLOAD_PAGE_READY);
		this.addView(mBtnDownload);

		if (mProgressDownload == null) {
			// Horizontal bar spanning the full width; its start value is the progress already
			// recorded for this page's resource.
			mProgressDownload = new ProgressBar(getContext(), null,
					android.R.attr.progressBarStyleHorizontal);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			mProgressDownload.setLayoutParams(lp);
		}
		mProgressDownload.setProgress(Util.getBookResInfo()
				.getToDownloadResProgress(resUrl));
		addView(mProgressDownload);

		mBtnDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 若已经下载
				DownloadManager downloadManager = DownloadManager.getInstance();
				// A click does nothing while this page is downloading or once its resources are no
				// longer pending.
				if (isPageDownloading() || !PageModule.this.isPageNeedDownload()) {
					return;
				}

				// Whatever download is running is cancelled first, and the download list is
				// rebuilt only when the manager was working on another book.
				downloadManager.cancleCurDownload();
				if (downloadManager.getCurBookId().compareTo(
						Util.getBookResInfo().getBookID()) != 0) {
					downloadManager.initDownloadList(Util.getBookResInfo());
				}
				downloadManager.setCurDownloadUrl(url);
				downloadManager.downloadUnzip();
				setDownloadButtonStat(STATUS_DOWNLOAD_PAGE_DOWNLOADING);

				setPageDownloading(true);
			}
		});
	}

	public DownloadUnzipListener getDownloadUnzipListener() {
		return mDownloadUnzipListener;
	}

	public void setDownloadUnzipListener(
			DownloadUnzipListener downloadUnzipListener) {
		mDownloadUnzipListener = downloadUnzipListener;
	}

	/**
	 * Always read from the layouts list, even on an overlay page, so the download state follows
	 * the layout at the same index.
	 */
	public String getCurPageUrl() {
		return Util.getCurrentBook().contents.get(mLocation).layouts
				.get(mFlowingPage).url;
	}

	/**
	 * @return 当前页面是否需要下载
	 */
	private boolean isPageNeedDownload() {
		// Needed only when the book downloads page by page, the book's resources are incomplete,
		// and this page's url is still waiting to be downloaded.
		return Util.getCurrentBook().isPageDown
				&& !Util.getBookResInfo().isResComplete()
				&& Util.getBookResInfo().isWaitToDownloadRes(getCurPageUrl());
	}

	/**
	 * @return the mIsPageDownloading
	 */
	private boolean isPageDownloading() {
		return mIsPageDownloading;
	}

	/**
	 * @param isDownloading
	 *            the mIsPageDownloading to set
	 */
	private void setPageDownloading(boolean isDownloading) {
		this.mIsPageDownloading = isDownloading;
	}

	/**
	 * 清除当前页面的资源及图片，为了节约内存，减少压力
	 */
	public void clear() {
		// Children are walked from the end because removeViewAt shifts later indices; going
		// backwards visits each remaining child once. This pass removes objects, text views, PDF
		// views, the mask and download controls, but keeps background images for clearBG.
		try {
			for (int i = this.getChildCount() - 1; i >= 0; i--) {
				if (!backgrounds.contains(getChildAt(i)))
					this.removeViewAt(i);
			}
			this.removeAllObject();
			this.clearBG();
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 清楚背景图片
	 */
	public void clearBG() {
		try {
			for (ImageView iv : backgrounds) {
				removeView(iv);
			}
			backgrounds.clear();
			// Bitmaps are recycled only after their image views are detached, so no attached view
			// still draws a recycled bitmap.
			for (Bitmap backgroundBitmap : backgroundBitmaps) {
				Util.recycleBitmap(backgroundBitmap);
			}
			backgroundBitmaps.clear();
			clearPdfView();
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Views are detached before they are recycled; the list is emptied so a later clear does not
	 * touch them again.
	 */
	private void clearPdfView() {
		if (mPDFViews != null && mPDFViews.size() > 0) {
			for (PDFView v : mPDFViews) {
				removeView(v);
			}
			for (PDFView v : mPDFViews) {
				v.recycle();
			}
			mPDFViews.clear();

		}
	}

	/**
	 * 清除所有组件
	 */
	private void removeAllObject() {
		// Each object releases its own resources first; binders are emptied too, since they refer
		// to objects by id.
		try {
			for (MixObject object : objects) {
				// 回收资源
				object.clear();
			}

			objects.clear();
			binders.clear();
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 初始化页面背景
	 */
	private void initBackground() {
		try {
			if(mIsOverlay) {
				setBackgroundColor(Color.TRANSPARENT);
				return;
			} 
			// Same background rule as the thumbnail, but with the layout's own resource and no
			// dimming mask; when no bitmap decodes, bgColor decides the colour, black when empty.
			if (layout != null) {
				Bitmap backgroundBitmap = null;
				if (layout.resource != null)
					backgroundBitmap = Util.decodeScaledBitmap(
							Constant.ROOT_PATH + layout.resource,
							Util.scaleX(Float.parseFloat(layout.width)),
							Util.scaleY(Float.parseFloat(layout.height)));
				if (null != backgroundBitmap) {
					backgroundBitmaps.add(backgroundBitmap);
					ImageView background = new ImageView(mContext);
					background.setScaleType(ImageView.ScaleType.FIT_XY);
					background.setImageBitmap(backgroundBitmap);
					background.setLayoutParams(new AbsoluteLayout.LayoutParams(
							Util.scaleX(Float.parseFloat(layout.width)),
							Util.scaleY(Float.parseFloat(layout.height)), 0, 0));
					backgrounds.add(background);
					addView(background);
				} else {
					if (TextUtils.isEmpty(layout.bgColor)) {
						setBackgroundColor(Color.BLACK);
					} else {
						try {
							setBackgroundColor(Color.parseColor(layout.bgColor));
						} catch (Exception e) {
							// Same short colour padding as in loadThumbnailPage: "#abc" becomes
							// "#000abc".
							if (layout.bgColor.length() < 7) {
								String color = "#";
								for (int i = layout.bgColor.length() - 1; i < 6; i++) {
									color += "0";
								}
								setBackgroundColor(Color.parseColor(color
										+ layout.bgColor.substring(1, layout.bgColor.length())));
							}
						}

					}
				}

			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 增加资源
	 */
	public void addResources() {
		// The background is added before any resource, and resources before any object, so the
		// view order keeps the background lowest.
		try {
			initBackground();
			// Resources are added only while the resources list is empty.
			if (resources.isEmpty()) {
				// 为每个组件增加背景图片 始终放在最底层
				for (ResourceEntity resource : layout.resources) {
					addResource(resource);
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 增加单个资源
	 * 
	 * @param resource
	 */
	private void addResource(ResourceEntity resource) {
		try {
			if (resource.type.equals(Constant.RESOURCE_IMAGE)) {
				// Image resources whose source ends in ".pdf" are shown as PDF views; types other
				// than image or text are ignored.
				if (resource.src.endsWith(".pdf")) {
					addPdf(resource);
				} else {
					addImage(resource);
				}
			} else if (resource.type.equals(Constant.RESOURCE_TEXT)) {
				addText(resource);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * The PDF is laid out from the resource's integer x, y, width and height scaled to the screen.
	 * Swipe and minimap are turned off and its touches go to the page's gesture detector.
	 */
	private void addPdf(ResourceEntity resource) {
		if (mPDFViews == null) {
			mPDFViews = new ArrayList<PDFView>();
		}
		String path = Constant.ROOT_PATH + resource.src;
		PDFView view = new PDFView(mContext, null);
		view.setLayoutParams(new AbsoluteLayout.LayoutParams(Util
				.scaleW(Integer.parseInt(resource.width)), Util
				.scaleH(Integer.parseInt(resource.height)), Util
				.scaleX(Integer.parseInt(resource.x)), Util
				.scaleY(Integer.parseInt(resource.y))));

		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		view.fromFile(new File(path)).showMinimap(false).enableSwipe(false)
				.load();
		this.addView(view);
		mPDFViews.add(view);
	}

	/**
	 * 读图
	 * 
	 * @param resource
	 */
	private void addImage(ResourceEntity resource) {
		// The image view is added and tracked even when decoding returns null, so the area is
		// still taken by an empty view; a non-numeric size or position throws and is logged.
		try {
			String IMG_PATH = Constant.ROOT_PATH + resource.src;
			ImageView background = new ImageView(mContext);

			Bitmap backgroundBitmap = Util.decodeScaledBitmap(IMG_PATH, Util
					.scaleW(Integer.parseInt(resource.width)), Util
					.scaleH(Integer.parseInt(resource.height)));
			background.setScaleType(ImageView.ScaleType.FIT_XY);
			if (null != backgroundBitmap) {
				background.setImageBitmap(backgroundBitmap);
				backgroundBitmaps.add(backgroundBitmap);
			}
			this.addView(background);
			backgrounds.add(background);
			background.setLayoutParams(new AbsoluteLayout.LayoutParams(Util
					.scaleW(Integer.parseInt(resource.width)), Util
					.scaleH(Integer.parseInt(resource.height)), Util
					.scaleX(Integer.parseInt(resource.x)), Util
					.scaleY(Integer.parseInt(resource.y))));
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 增加文本
	 * 
	 * @param resource
	 */
	private void addText(ResourceEntity resource) {
		try {
			String rtcPath = Constant.ROOT_PATH + resource.src;
			// The view gets the raw width and height strings as well as scaled layout params, and
			// setText receives the full file path of the text resource.
			TextLayoutParentView textView = new TextLayoutParentView(mContext,
					resource.width, resource.height);
			textView.setLayoutParams(new AbsoluteLayout.LayoutParams(Util
					.scaleW(Integer.parseInt(resource.width)), Util
					.scaleH(Integer.parseInt(resource.height)), Util
					.scaleX(Integer.parseInt(resource.x)), Util
					.scaleY(Integer.parseInt(resource.y))));
			textView.setText(rtcPath);
			this.addView(textView);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}

	}

	/**
	 * 增加组件
	 */
	public void addObject() {
		// Runs only while objects is empty, so a second call does not duplicate them. Every object
		// is created first, because binders, collected through bind(), name parents and children
		// by id and getMixObject can only find objects already in the list.
		try {
			// 增加组件
			if (objects.isEmpty()) {
				for (ObjectEntity object : layout.objects) {
					addObject(object);
				}
				// Bound children are hidden and detached from the page so they can be attached to
				// their parent object below.
				for (MixObject object : objects) {
					if (object.hasBoundTargetId()) {
						object.setVisibility(View.GONE);
						removeView(object);
					}
				}

				for (int i = 0; i < binders.size(); i++) {
					Binder b = binders.get(i);
					MixObject parent = getMixObject(b.parent_id);
					MixObject child = getMixObject(b.child_id);
					if (parent instanceof SlideObject) {
						// 只有配置和当前state一致的，添加视图，否则跳过
						if (child != null && child.getVisibility() == View.GONE) {
							// Child coordinates are turned from page coordinates into coordinates
							// relative to the parent. A child at (300, 200) under a parent whose
							// original origin is (100, 50) is placed at (200, 150).
							child.resetLayout(child.get_X()
									- parent.get_OriginalX(),
									child.get_Y() - parent.get_OriginalY());

							// A child bound to a slide is attached only for the slide's current
							// state; children of other states stay detached until
							// onStateChangedStart attaches them.
							if (b.resource_id
									.equals(((SlideObject) parent)
											.getCurrentStateId())) {
								parent.addView(child);
								child.bindAction();
							}

							// An animator child gets its parent's origin and registers the slide
							// as an observer even when its state is not showing.
							if (child instanceof NewAnimatorObject) {
								((NewAnimatorObject) child).setParentXY(parent.get_OriginalX(), parent.get_OriginalY());
								((AnimatorAreaSubject) child).addAnimatorAreaObserver((AnimatorAreaObserver)parent);
							}
						}
					} else if(parent instanceof NewAnimatorObject) {

						// Children of an animator are attached whatever the state, as animators
						// have no state check here.
						if (child != null && child.getVisibility() == View.GONE) {
							child.resetLayout(child.get_X()
									- parent.get_OriginalX(),
									child.get_Y() - parent.get_OriginalY());
							parent.addView(child);
							child.bindAction();
						}
					}
				}
				
				// Sync grouping runs only after all objects exist, so each sync target id can be
				// resolved; a target that is not a SyncObject is ignored.
				for(MixObject object : objects) {
					if(object instanceof SyncObject) {
						String targetId = ((SyncObject)object).getSyncTargetId();
						MixObject targetObj = getMixObject(targetId);
						if(targetObj instanceof SyncObject) {
							addToSyncList((SyncObject)object, (SyncObject)targetObj);
						}
					}
					// Only visible animators start playing, so a hidden animator does not play its
					// audio.
					if(object instanceof NewAnimatorObject) {
						// 先判断是否隐藏了，如果隐藏，就别播放音频
						if(object.getVisibility() == View.VISIBLE)
							((NewAnimatorObject)object).playAnimation(true);
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	
	
	/**
	 * Keeps groups of sync objects joined by any link. With no group holding src or target, a new
	 * group [src, target] is stored under src; with one, the missing members are added to it. With
	 * two, the second group is merged into the first and its key removed: groups A:[A,B] and
	 * C:[C,D] plus a link (B,C) give [A,B,C,D].
	 */
	private void addToSyncList(SyncObject src, SyncObject target) {
		try {
			if(!syncLists.isEmpty()) {
				SyncObject[] keys = new SyncObject[syncLists.size()];
				// 遍历整个列表，如果有含src/target的，加入整个<List>, 子list有两个的
				keys = syncLists.keySet().toArray(keys);
				ArrayList<SyncObject> foundList = new ArrayList<SyncObject>();
				
				for(SyncObject key  : keys) {
					ArrayList<SyncObject> tmpList = syncLists.get(key);
					if(tmpList.contains(src) || tmpList.contains(target)) {
						foundList.add(key);
						continue;
					}
				}
				
				if(foundList.size() == 0) {
					ArrayList<SyncObject> list = new ArrayList<SyncObject>();
					list.add(src);
					list.add(target);
					syncLists.put(src, list);
				} else if (foundList.size() == 1) { // 找到其中一个，添加就OK
					ArrayList<SyncObject> list = syncLists.get(foundList.get(0));
					if(!list.contains(src))
						list.add(src);
					if(!list.contains(target)) {
						list.add(target);
					}
				} else if (foundList.size() == 2) {
					ArrayList<SyncObject> listA = syncLists.get(foundList.get(0));
					ArrayList<SyncObject> listB = syncLists.get(foundList.get(1));
					listA.addAll(listB);
					syncLists.remove(foundList.get(1));
				}
			} else {
				ArrayList<SyncObject> list = new ArrayList<SyncObject>();
				list.add(src);
				list.add(target);
				syncLists.put(src, list);
			}
		} catch(Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	
	/**
	 * Returns the first group containing obj, or null when obj is in no group; the loop resets
	 * list so a non-matching group is not returned.
	 */
	private ArrayList<SyncObject> getSyncListBySyncObject(SyncObject obj) {
		ArrayList<SyncObject> list = null;
		try {
			for(SyncObject key : syncLists.keySet()) {
				list = syncLists.get(key);
				if(list.contains(obj)) {
					return list;
				}
				list = null;
			}
			return list;
			
		} catch(Exception e) {
			Util.printExceptionInfo(e);
		}
		return list;
	}

	/**
	 * @param object
	 */
	private void addObject(ObjectEntity object) {
		try {
			// Dispatch on the entity type; unknown types add nothing. A web browser object also
			// sets mIncludeWebView, which the constructor reads to skip the hardware layer.
			if (object.type.equals(Constant.OBJECT_BUTTON)) {
				addButton(object);
			} else if (object.type.equals(Constant.OBJECT_SLIDESHOW)) {
				addSlide(object);
			} else if (object.type.equals(Constant.OBJECT_VIDEO)) {
				addVideo(object);
			} else if (object.type.equals(Constant.OBJECT_AUDIO)) {
				addAudio(object);
			} else if (object.type.equals(Constant.OBJECT_IMAGEPAN)) {
				addImagePan(object);
			} else if (object.type.equals(Constant.OBJECT_WEBBROWSER)) {
				mIncludeWebView = true;
				addWebBrowser(object);
			} else if (object.type.equals(Constant.OBJECT_MAP)) {
				addMap(object);
			} else if (object.type.equals(Constant.OBJECT_PICTURE)) {
				addPicture(object);
			} else if (object.type.equals(Constant.OBJECT_ANIMATOR)) {
				addAnimator(object);
			} else if (object.type.equals(Constant.OBJECT_PANORAMA)) {
				addPanorama(object);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addButton(ObjectEntity object) {
		try {
			// The page listens to button events, which arrive in onObjectClick, and acts as the
			// bind target so bindings reach the binders list.
			ButtonObject button = new ButtonObject(mContext, object);
			button.addObjectEventListener(this);
			// 为按钮添加机制
			button.setBindTargetObject(this);
			addObjectView(button);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addSlide(ObjectEntity object) {
		try {
			// Slides take the gesture detector from the GotoPageListener, so a page built without
			// a listener fails here and the slide is skipped with the error logged.
			SlideObject slide = new SlideObject(mContext, mGotoPageListener.getGestureDetector(),
					object);
			slide.setBindTargetObject(this);
			// Registers the page for the slide's state changes, handled in onStateChangedStart and
			// onStateChangedEnd.
			slide.addObserver(this);
			addObjectView(slide);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addVideo(ObjectEntity object) {
		try {
			VideoObject video = new VideoObject(mContext, object);
			video.setBindTargetObject(this);
			// Media objects report channel changes to the page, which passes them to its other
			// objects and to the other cached pages of the same content.
			video.setChannelChangedListener(this);
			// The video gets the page layout's orientation.
			video.setOrientation(layout.orientation);
			addObjectView(video);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addAudio(ObjectEntity object) {
		try {
			AudioObject audio = new AudioObject(mContext, object);
			audio.setBindTargetObject(this);
			audio.setChannelChangedListener(this);
			addObjectView(audio);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addImagePan(ObjectEntity object) {
		try {
			ImagePanObject imagePan = new ImagePanObject(mContext, object);
			imagePan.setBindTargetObject(this);
			addObjectView(imagePan);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addWebBrowser(ObjectEntity object) {
		try {
			WebBrowserObject web = new WebBrowserObject(mContext, object);
			web.setBindTargetObject(this);
			addObjectView(web);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * @param object
	 */
	private void addPicture(ObjectEntity object) {
		try {
			PictureObject picture = new PictureObject(mContext, object);
			picture.setBindTargetObject(this);
			addObjectView(picture);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	private void addMap(ObjectEntity object) {

	}

	/**
	 * Animators are wired to all page callbacks: object events, UI update requests (which redraw
	 * the page) and observer notifications.
	 */
	private void addAnimator(ObjectEntity object) {
		try {
			NewAnimatorObject animator = new NewAnimatorObject(mContext, object);
			animator.setBindTargetObject(this);
			animator.addObjectEventListener(this);
			animator.addUIUpdateObserver(this);
			animator.addObserver(this);
			addObjectView(animator);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	private void addPanorama(ObjectEntity object) {
		try {
			PanoramaObject panorama = new PanoramaObject(mContext, object);
			panorama.setBindTargetObject(this);
			addObjectView(panorama);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * One parent-child link reported through bind(); the child is shown inside the parent only
	 * while the parent is in the state named by resource_id.
	 */
	private static class Binder {
		// 触发绑定组件的ID
		String parent_id;
		// 被修改的组件的ID
		String child_id;
		// 在parent_id组件中的某个状态发生
		String resource_id;
	}

	@Override
	public void onObjectClick(final ObjectEntity objectEntity, boolean isClicked) {
		try {
			if (isClicked) {
				// 按下
				final String actionType = objectEntity.params.get("actionType");
				if ("gotoPage".equals(actionType)) {
					String targetRes = objectEntity.params.get("targetRes");
					// For "next" and "previous" the target becomes the id of the neighbouring
					// layout: within the same chapter the adjacent layout, else the first layout
					// of the next chapter or the last layout of the previous one, as reported by
					// Util.getChapter.
					int chapter = Util.getChapter(mLocation);
					int page = mLocation;
					if ("next".equals(targetRes)) {
						int c = Util.getChapter(mLocation + 1);
						if (c == chapter) {
							targetRes = Util.getCurrentBook().contents.get(
									chapter).layouts.get(page + 1).id;
						} else {
							targetRes = Util.getCurrentBook().contents.get(c).layouts
									.get(0).id;
						}
					} else if ("previous".equals(targetRes)) {
						int c = Util.getChapter(mLocation - 1);
						if (c == chapter) {
							targetRes = Util.getCurrentBook().contents.get(
									chapter).layouts.get(page - 1).id;
						} else {
							ContentEntity content = Util.getCurrentBook().contents
									.get(c);
							targetRes = content.layouts
									.get(content.layouts.size() - 1).id;
						}
					}
					// 目录
					if (mGotoPageListener != null)
						mGotoPageListener.onGotoPage(targetRes);
					// The clicked button itself is notified 100 ms later; postDelayed queues this
					// on the UI thread, so it runs after the current event handling has returned.
					for (final MixObject object : objects) {
						if (Constant.OBJECT_BUTTON.equals(objectEntity.type)) {
							if (objectEntity.id.equals(object.getObjectEntity().id)) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
					return;
				} else if ("gotoState".equals(actionType) || actionType == null) { // 改变状态
					String targetRes = objectEntity.params.get("targetRes");
					String targetId = objectEntity.params.get("targetId");
					String boundTargetRes = objectEntity.params
							.get("boundTargetRes");
					String boundTargetId = objectEntity.params
							.get("boundTargetId");
					// Three passes per object: the target object switches state; other buttons
					// aimed at the same target become selected when their targetRes matches and
					// reset otherwise; objects bound to the same parent but a different parent
					// state get a null state.
					for (MixObject object : objects) {
						if (object.getObjectEntity().id.equals(targetId)) {
							object.onEvent("gotoState", targetRes);
						}

						// Buttons are synced only for named states, because "next" and "previous"
						// do not name a state a button could match.
						if (!TextUtils.equals(targetRes, "next")
								&& !TextUtils.equals(targetRes, "previous")) {
							if (object.getObjectEntity().type.equals(Constant.OBJECT_BUTTON)
									&& object.getObjectEntity().params
											.get("targetId") != null
									&& object.getObjectEntity().params
											.get("targetRes") != null
									&& TextUtils.equals(targetId,
											object.getObjectEntity().params
													.get("targetId"))) {
								if (TextUtils
										.equals(targetRes,
												object.getObjectEntity().params
														.get("targetRes"))) {
									object.onEvent("gotoState", targetRes);
								} else {
									object.onEvent("gotoState", null);
								}
							}
						}

						// 父组件 隐藏时，子组建停止
						if (object.getObjectEntity().params
								.get("boundTargetId") != null
								&& object.getObjectEntity().params
										.get("boundTargetId").equals(
												boundTargetId)) {

							// 父组件，状态切换时，子组件停止动画发音
							if (!object.getObjectEntity().params.get(
									"boundTargetRes").equals(boundTargetRes)) {
								object.onEvent("gotoState", null);
							}
						}

					}

					// The clicked button is notified late only for "next" and "previous"; buttons
					// for named states were already updated in the loop above.
					if (TextUtils.equals(targetRes, "next")
							|| TextUtils.equals(targetRes, "previous")) {
						for (final MixObject object : objects) {
							if (Constant.OBJECT_BUTTON.equals(objectEntity.type)) {
								if (object.getObjectEntity().id
										.equals(objectEntity.id)) {
									postDelayed(new Runnable() {
										@Override
										public void run() {
											object.onEvent(actionType, null);
										}
									}, 100);
									break;
								}
							}
						}
					}
				} else if ("gotoWeb".equals(actionType)) { // 网页
					final String openIn = objectEntity.params.get("openIn");
					final String targetRes = objectEntity.params
							.get("targetRes");
					final String targetId = objectEntity.params.get("targetId");
					String confirm = objectEntity.params.get("reqNavConfirm");
					// With "reqNavConfirm" set to "yes", navigation waits for the dialog's confirm
					// button; cancel only closes the dialog. The clicked object is notified either
					// way.
					if ("yes".equals(confirm)) {
						new AlertDialog.Builder(mContext)
								.setTitle("确认")
								.setMessage("是否浏览本页?")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												gotoWeb(openIn, targetRes,
														targetId);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					} else {
						gotoWeb(openIn, targetRes, targetId);
					}

					for (final MixObject obj : objects) {
						if (obj.getObjectEntity().id.equals(objectEntity.id)) {
							postDelayed(new Runnable() {
								@Override
								public void run() {
									obj.onEvent(actionType, null);
								}
							}, 100);
							break;
						}
					}
				} else if ("sharePicture".equals(actionType)) {
					for (final MixObject obj : objects) {
						if (obj.getObjectEntity().id.equals(objectEntity.id)) {
							postDelayed(new Runnable() {
								@Override
								public void run() {
									obj.onEvent(actionType, null);
								}
							}, 100);
							break;
						}
					}
				} else if ("play".equals(actionType)
						|| "stop".equals(actionType) || "hide".equals(actionType)) {
					// The action goes to the target object with targetRes; objects aimed at the
					// same target with a different targetRes get the action with a null resource.
					String targetRes = objectEntity.params.get("targetRes");
					String targetId = objectEntity.params.get("targetId");
					for (MixObject object : objects) {
						if (object.getObjectEntity().id.equals(targetId)) {
							object.onEvent(actionType, targetRes);
						}

						if (object.getObjectEntity().params.get("targetId") != null
								&& object.getObjectEntity().params.get(
										"targetId").equals(targetId)) {

							// 父组件，状态切换时，子组件停止播放动画
							if (!object.getObjectEntity().params.get(
									"targetRes").equals(targetRes)) {

								object.onEvent(actionType, null);
							}
						}
					}

					for (final MixObject object : objects) {
						if (Constant.OBJECT_BUTTON.equals(objectEntity.type)) {
							if (object.getObjectEntity().id
									.equals(objectEntity.id)) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
				}
			} else {
				// 抬起
				final String actionType = objectEntity.params.get("actionType");
				// A release handles only state actions. targetRes is the empty string, so the
				// target receives an empty state, and any button aimed at the same target with a
				// non-empty targetRes is reset.
				if ("gotoState".equals(actionType) || actionType == null) { // 改变状态
					String targetRes = "";
					String targetId = objectEntity.params.get("targetId");
					String boundTargetRes = objectEntity.params
							.get("boundTargetRes");
					String boundTargetId = objectEntity.params
							.get("boundTargetId");
					for (MixObject object : objects) {
						if (object.getObjectEntity().id.equals(targetId)) {
							object.onEvent("gotoState", targetRes);
						}

						if (object.getObjectEntity().type.equals(Constant.OBJECT_BUTTON)
								&& object.getObjectEntity().params
										.get("targetId") != null
								&& object.getObjectEntity().params
										.get("targetRes") != null
								&& TextUtils.equals(targetId,
										object.getObjectEntity().params
												.get("targetId"))) {
							if (TextUtils.equals(targetRes, object
									.getObjectEntity().params.get("targetRes"))) {
								object.onEvent("gotoState", targetRes);
							} else {
								object.onEvent("gotoState", null);
							}
						}

						// 父组件 隐藏时，子组建停止，如果需要播放，就不停
						if (object.getObjectEntity().params
								.get("boundTargetId") != null
								&& object.getObjectEntity().params
										.get("boundTargetId").equals(
												boundTargetId)) {

							// 父组件，状态切换时，子组件停止动画发音
							if (!object.getObjectEntity().params.get(
									"boundTargetRes").equals(boundTargetRes)) {
								// On release, objects bound to the same parent with a different
								// parent state get an empty event name instead of "gotoState".
								object.onEvent("", null);
							}
						}

					}

					for (final MixObject object : objects) {
						if (Constant.OBJECT_BUTTON.equals(objectEntity.type)) {
							if (object.getObjectEntity().id
									.equals(objectEntity.id)) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent(actionType, null);
									}
								}, 100);
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * "window" sends the URL to the in-page web browser object whose id matches targetId;
	 * "browser" opens it with ACTION_VIEW. Any other value opens mailto links through ACTION_VIEW
	 * and other URLs in AppWebViewActivity; an empty target does nothing.
	 */
	private void gotoWeb(String openIn, String targetRes, String targetId) {
		try {
			if ("window".equals(openIn)) {
				for (MixObject obj : objects) {
					if (obj.getObjectEntity().id.equals(targetId)
							&& obj instanceof WebBrowserObject) {
						obj.onEvent("gotoWeb", targetRes);
						break;
					}
				}
			} else if ("browser".equals(openIn)) {
				Uri uri = Uri.parse(targetRes);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_ACTIVITY_NEW_TASK lets the activity start even when mContext is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				if (!TextUtils.isEmpty(targetRes)) {
					if (targetRes.startsWith("mailto:")) {
						Intent data = new Intent(Intent.ACTION_VIEW,
								Uri.parse(targetRes));
						mContext.startActivity(data);
					} else {
						Intent intent = new Intent(mContext,
								AppWebViewActivity.class);
						intent.putExtra("url", targetRes);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 增加显示组件
	 * 
	 * @param object
	 */
	private void addObjectView(MixObject object) {
		try {
			// Objects keep the order in which layout entities are listed, which is also their
			// drawing order on the page.
			objects.add(object);
			this.addView(object);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	public void setGotoPageListener(GotoPageListener listener) {
		mGotoPageListener = listener;
	}

	public GotoPageListener getGotoPageListener() {
		return this.mGotoPageListener;
	}

	/**
	 * Passes the event to every other cached page of the same content; those pages see a srcPage
	 * that is not themselves, so they do not pass it on again.
	 */
	private void transferChannelChanged(PageModule srcPage, MixObject src,
			int channel) {

		try {
			PageModule[] otherPages = BigPageCache.getInstance()
					.get(mLocation);
			if (otherPages != null) {
				for (PageModule p : otherPages) {
					if (p != this) {
						p.onChannelChanged(srcPage, src, channel);
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * 指定通道事件变化的监听函数
	 */
	@Override
	public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
		try {
			// Only the page where the change started forwards it, which keeps pages from sending
			// events back and forth; every page then informs its own listening objects.
			if (srcPage == this)
				this.transferChannelChanged(srcPage, src, channel);
			for (MixObject obj : objects) {
				if (obj instanceof ChannelChangedListener) {
					((ChannelChangedListener) obj).onChannelChanged(srcPage,
							src, channel);
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	public void onFocusChanged(boolean focus) {
		onFocusChanged(focus, false);
	}

	/**
	 * Gaining focus wakes only objects whose bound parents are showing them. Losing focus stops
	 * all objects when the content changes, but on a page turn within a content audio and video
	 * keep playing.
	 */
	public void onFocusChanged(boolean focus, boolean contentChanged) {
		try {
			for (MixObject obj : objects) {
				if (focus) {// 在获得焦点后
					if (isMixObjectVisible(obj)) {
						obj.onFocusChanged(focus);
					}
				} else { // 在页面失去焦点后 如果是内容切换，则停止一切 如果是页面跳转，则仅处理非音频类与
							// 视频类的时间
					if (contentChanged
							|| (!(obj instanceof AudioObject) && !(obj instanceof VideoObject)))
						obj.onFocusChanged(focus);
				}

			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	public void pause() {
		try {
			for (MixObject obj : objects) {
				if (isMixObjectVisible(obj))
					obj.pause();
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	public void resume() {
		try {
			for (MixObject obj : objects) {
				if (isMixObjectVisible(obj))
					obj.resume();
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Walks up the boundTargetId chain. A missing parent counts as visible, a slide parent whose
	 * current state differs from boundTargetRes makes the object hidden, and any other parent
	 * passes the check upward. For a child bound to slide S in state "s2" while S shows "s1", the
	 * result is false. An exception also yields true.
	 */
	private boolean isMixObjectVisible(MixObject obj) {
		try {
			MixObject curObj = obj;
			while (curObj.hasBoundTargetId()) {

				String parentId = curObj.getObjectEntity().params
						.get("boundTargetId");
				String parentState = curObj.getObjectEntity().params
						.get("boundTargetRes");
				MixObject parentMixObject = getMixObject(parentId);
				if (parentMixObject == null)
					return true;
				else if (parentMixObject instanceof SlideObject) {
					if (((SlideObject) parentMixObject).getCurrentStateId()
							.equals(parentState)) {
						// 如果父SlideObject,已经显示，则继续查找该父是否仍然有父。
						curObj = parentMixObject;
						continue;
					} else {
						return false;
					}
				}
				curObj = parentMixObject;
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		return true;
	}

	@Override
	public void bind(String child_id, String parent_id, String resource_id) {
		try {
			Binder binder = new Binder();
			logger.e("子控件:" + child_id + ", 父控件" + parent_id + ", 发生在" + resource_id);
			binder.child_id = child_id;
			binder.parent_id = parent_id;
			binder.resource_id = resource_id;
			binders.add(binder);
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	@Override
	public void onStateChangedEnd(String id, String resource_id) {
		try {
			for (int i = 0; i < binders.size(); i++) {
				Binder b = binders.get(i);
				if (b.parent_id.equals(id)) {
					MixObject parent = getMixObject(b.parent_id);
					MixObject child = getMixObject(b.child_id);
					if (parent instanceof SlideObject
							&& ("scroll".equals(parent.getObjectEntity().params.get("crossEffectType")) || "slide"
									.equals(parent.getObjectEntity().params
											.get("crossEffectType")))) {
						ArrayList<String> stateIds = ((SlideObject) parent)
								.getScrollStateId();
						if (stateIds != null) {
							String current = stateIds.get(0);
							String next = null;
							if (stateIds.size() > 1)
								next = stateIds.get(1);
							if (!b.resource_id.equals(current)
									&& !b.resource_id.equals(next)
									&& child != null) {
								((SlideObject) parent).removeView(child,
										resource_id);
								child.onFocusChanged(false);
								child.unbindAction();
								invalidate();
							}
						}
					} else {
						if (!b.resource_id.equals(resource_id) && child != null) {
							((SlideObject) parent).removeView(child,
									resource_id);
							child.onFocusChanged(false);
							child.unbindAction();
							invalidate();
						}
					}
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	@Override
	public void onStateChangedStart(boolean firstLoad, String id, String resource_id) {
		try {
			for (int i = 0; i < binders.size(); i++) {
				Binder b = binders.get(i);
				if (b.parent_id.equals(id)) {
					MixObject parent = getMixObject(b.parent_id);
					MixObject child = getMixObject(b.child_id);
					if (b.resource_id.equals(resource_id) && child != null && child.getParent() == null) {
						child.setLayoutParams(new LayoutParams(child.get_W(),
								child.get_H(), child.get_X(), child.get_Y()));
						child.onFocusChanged(true);
						parent.addView(child);
						child.bindAction();
						invalidate();
					}
				}
			}

			// Skipped on the first load. Later, every button aimed at this slide is marked
			// selected when its targetRes equals the new state; "next" and "previous" buttons are
			// reset after 100 ms, others at once.
			if(!firstLoad) {
				for (final MixObject object : objects) {
					if (object.getObjectEntity().type.equals(Constant.OBJECT_BUTTON)
							&& object.getObjectEntity().params
									.get("targetId") != null
							&& object.getObjectEntity().params
									.get("targetRes") != null
							&& TextUtils.equals(id,
									object.getObjectEntity().params
											.get("targetId"))) {
						if (TextUtils
								.equals(resource_id, object.getObjectEntity().params
										.get("targetRes"))) {
							object.onEvent("changeState", resource_id);
						} else {
							if ("next".equals(object.getObjectEntity().params
									.get("targetRes"))
									|| "previous".equals(object
											.getObjectEntity().params
											.get("targetRes"))) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										object.onEvent("changeState", null);
									}
								}, 100);
							} else {
								object.onEvent("changeState", null);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
	}

	/**
	 * Linear search by entity id; null when no object matches.
	 */
	private MixObject getMixObject(String id) {
		try {
			for (int i = 0; i < objects.size(); i++) {
				MixObject object = objects.get(i);
				if (object.getObjectEntity().id.equals(id)) {
					return object;
				}
			}
		} catch (Exception e) {
			Util.printExceptionInfo(e);
		}
		return null;
	}

	/**
	 * 1 for the first page of a content, otherwise 0; see initPage.
	 */
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}


	/**
	 * Passes the sender's progress to every member of its group, the sender included. isSyncing
	 * drops any syncUpdate that arrives while a pass is running, so members updating each other
	 * cannot recurse.
	 */
	@Override
	public void syncUpdate(SyncObservable sender, float percent, String stateId,
			boolean reverseDirection, HashMap<String, Object> additional) {
		try {
			ArrayList<SyncObject> list = getSyncListBySyncObject((SyncObject)sender);
			if(list != null && !isSyncing) {
				isSyncing = true;
				for(SyncObject obj : list) {
					obj.onSyncStateChanged(sender, percent, stateId, reverseDirection, additional);
				}
				isSyncing = false;
			}
		} catch(Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	
	/**
	 * Only animators take part in the page transition; other objects ignore it.
	 */
	public void transformPage(float offset, float offsetPixels, int direction, boolean pageOut) {
		for(MixObject obj : objects) {
			if(obj instanceof NewAnimatorObject) {
				((NewAnimatorObject)obj).transformPage(offset, offsetPixels, direction, pageOut);
			}
		}
	}

	@Override
	public void uiUpdateUpdate() {
		invalidate();
	}
	
	public void hideCustomMediaController() {
		try {
			for(MixObject object : objects) {
				if(object instanceof VideoObject) {
					((VideoObject) object).hideCustomMediaController();
				}
			}
		} catch(Exception e) {
			Util.printExceptionInfo(e);
		}
	}
	
	/**
	 * Every handler returns false, so gestures are never consumed here; a single tap only tells
	 * the application that a page tap happened.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			MixPlayerApplication.getInstance().startPageLongEvent();
			return false;
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// 回收资源
		this.clear();
		super.onDetachedFromWindow();
	}

	@Override
	public void onDownloadUnzipStart(String bookId, String resUrl) {
		// Each download callback acts only when the event is for the same book id and this page's
		// url.
		if (Util.getBookResInfo().getBookID().compareTo(bookId) == 0
				&& this.getCurPageUrl().compareTo(resUrl) == 0) {
			// 获取当前资源是否是同一本，已经同一页
			setDownloadButtonStat(STATUS_DOWNLOAD_PAGE_DOWNLOADING);
			setPageDownloading(true);
		}
	}

	@Override
	public void onDownloadUnzipSuccess(String bookId, String resUrl) {
		// Clearing removes the thumbnail, mask, button and progress bar, and loadPage then builds
		// the real page; this runs on the UI thread through the activity's static instance, since
		// it changes views.
		DownloadManager.LOG("PageModule", "Success " + resUrl);
		if (Util.getBookResInfo().getBookID().compareTo(bookId) == 0
				&& this.getCurPageUrl().compareTo(resUrl) == 0) {
			setPageDownloading(false);
			// 内存回收后的再加载
			MagazineContentPageActivity.mMagzineContentMiniMapInstance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PageModule.this.clear();
					PageModule.this.loadPage();
					PageModule.this.invalidate();
				}
			});
		}

	}

	@Override
	public void onDownloadUnzipCancel(String bookId, String resUrl) {		
		DownloadManager.LOG("PageModule", "Page(" + mLocation + "," + mFlowingPage
				+ ")OnCancle url = " + getCurPageUrl() + ",resUrl = " + resUrl);
		if (Util.getBookResInfo().getBookID().compareTo(bookId) == 0
				&& this.getCurPageUrl().compareTo(resUrl) == 0) {
			// 获取当前资源是否是同一本，已经同一页
			setDownloadButtonStat(STATUS_DOWNLOAD_PAGE_READY);
			setPageDownloading(false);
			DownloadManager.LOG("PageModule", "Page(" + mLocation + ","
					+ mFlowingPage + ")OnCancle");
		}
	}

	@Override
	public void onDownloadUnzipFailure(String bookId, String resUrl,
									   int statusCode, Header[] headers, Throwable throwable, File file) {
		if (Util.getBookResInfo().getBookID().compareTo(bookId) == 0
				&& this.getCurPageUrl().compareTo(resUrl) == 0) {
			// 获取当前资源是否是同一本，已经同一页
			setDownloadButtonStat(STATUS_DOWNLOAD_PAGE_READY);
			setPageDownloading(false);
		}
	}

	@Override
	public void onDownloadUnzipProgress(String bookId, String resUrl,
			int bytesWritten, int totalSize, final int curCount, final int totalCount) {
		if (Util.getBookResInfo().getBookID().compareTo(bookId) == 0
				&& this.getCurPageUrl().compareTo(resUrl) == 0) {
			int progress = 0;
			if (totalSize > 0) {
				// Progress is scaled to 0–99 and truncated. 512 of 1024 bytes gives 0.5 × 99 =
				// 49.5, shown as 49; with an unknown total size it stays 0.
				progress = (int) (bytesWritten * 1.0 / totalSize * 99.0);
			}
			mProgressDownload.setProgress(progress);
			// A progress event also marks the page as downloading when the download was started
			// elsewhere.
			if(!isPageDownloading()) {
				setDownloadButtonStat(STATUS_DOWNLOAD_PAGE_DOWNLOADING);
				setPageDownloading(true);
			}
		}
	}

	@Override
	public void onDownloadUnzipFinish(String bookId, String resUrl) {
		if (Util.getBookResInfo().getBookID().compareTo(bookId) == 0
				&& this.getCurPageUrl().compareTo(resUrl) == 0) {
			// 获取当前当前资源是否是同一本，以及当前页面是否满足
		}
	}

	@Override
	public String getDes() {
		return getCurPageUrl();
	}

	@Override
	public boolean isEnableListener() {
		// The page wants download events only while its resources are still waiting to be
		// downloaded.
		return isPageNeedDownload();
	}
}
