/*
 * Finds mix content on disk: ScanBooks collects the MIX.XML files inside each book folder, using
 * the asset folder or else the SD card copy, and ScanChapters collects PNG images two folder
 * levels below a book path. Both return absolute paths in listing order, or an empty list when the
 * start folder cannot be listed.
 */
package com.nordavex.mixplayer.util;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ScanFile {

	private static final String ASSET_PATH = "file:///android_asset/"
			+ Constant.ASSETS_ZIP_FOLDER_NAME;
	private static final String PATH = Util.getSDCardPath() + "/"
			+ Constant.UNZIP_MIX_FOLDER + "/"
			+ Constant.ASSETS_ZIP_FOLDER_NAME;
	private static final MyLogger logger = MyLogger.getLogger(ScanFile.class
			.getSimpleName());

	public ArrayList<String> ScanBooks() {
		ArrayList<String> mixpath = new ArrayList<String>();
		File f = new File(ASSET_PATH);
		// fall back to the unpacked copy on the SD card
		if (!f.exists()) {
			f = new File(PATH);
		}
		if (f.exists()) {
			File[] books = f.listFiles();
			// A folder that cannot be listed, or a plain file, gives no books.
			if (books == null) {
				return mixpath;
			}
			for (File book : books) {
				if (book.isDirectory()) {
					File[] files = book.listFiles();
					for (File mix : files) {
						// Only direct children of each book folder are checked, and upper-casing
						// makes the match ignore case, so "mix.xml" also counts.
						if ("MIX.XML".equals(mix.getName().toUpperCase())) {
							mixpath.add(mix.getAbsolutePath());
						}
					}
				}
			}
			return mixpath;
		}
		return mixpath;
	}

	public ArrayList<String> ScanChapters(String bookPath) {

		ArrayList<String> chapters = new ArrayList<String>();
		logger.v("bookPath------" + bookPath);
		File f = new File(bookPath);
		File[] Content_Resource = f.listFiles();
		if (Content_Resource == null) {
			return chapters;
		}
		for (File chapter : Content_Resource) {

			if (chapter.isDirectory()) {
				File[] pics = chapter.listFiles();
				for (File pic : pics) {
					if (pic.isDirectory()) {
						File[] chapterPics = pic.listFiles();
						for (File chapterPic : chapterPics) {
							if (chapterPic.isFile()) {
								// The suffix test keeps case, so "a.png" is kept but "A.PNG" and
								// "._a.png" are not.
								if (chapterPic.getName().endsWith("png")
										&& !chapterPic.getName().startsWith("._")) {
									logger.v("chatperPic--"
											+ chapterPic.getAbsolutePath());
									chapters.add(chapterPic.getAbsolutePath());
								}
							}
						}
					}
				}
			}
		}
		return chapters;
	}

}
