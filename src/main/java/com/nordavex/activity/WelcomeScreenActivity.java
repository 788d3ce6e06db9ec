/*
 * Startup screen that makes sure a book archive from the APK assets is unpacked on external
 * storage, then opens the first book it finds. readLocal runs on a worker thread and compares the
 * size of the archive already on the card with the bundled one. On a match it goes straight to
 * scanning; otherwise it removes the old archive and folder and calls initialAssetsRes, which
 * copies and extracts on another thread. Every path ends by sending message 1 to handler, which
 * belongs to the main thread, so scanBooks and openBook run there. openBook starts
 * MagazineContentPageActivity with the book's layout data and finishes this screen.
 */
package com.nordavex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.entity.BookCover;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.util.MyLogger;
import com.nordavex.mixobserver.util.UnZip;
import com.nordavex.mixobserver.util.Util;
import com.nordavex.mixplayer.util.ScanFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipException;

public class WelcomeScreenActivity extends Activity {
    private static final MyLogger logger = MyLogger.getLogger("WelcomeScreenActivity");
    /**
     * These paths are set by readLocal's worker thread and read later by initialAssetsRes's
     * thread, so readLocal must run before initialAssetsRes.
     */
    private File zipFileInSdCard;
    private String sdCardPath;
    private String bookPath;
    private String zipFile;

    /**
     * scanBooks fills this with a single cover, and openBook reads only index 0.
     */
    private ArrayList<BookCover> mBookCovers;

    private String bookName;
    private PublicationEntity book;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by resource name through Util rather than through a generated R
        // constant.
        setContentView(Util.getResourceValueByName(this, "act_welcome", "layout"));
        initMemory();

        readLocal();
    }

    /**
     * Both branches call methods with empty bodies, so this does nothing beyond the SDK check.
     */
    private void initMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initMemory11();
        }
        else {
            initMemory8();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void initMemory8() {
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initMemory11() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isActive = false;
        // Back exits the whole application through MixPlayerApplication and returns true, so the
        // system does not handle the key a second time; other keys keep their default behavior.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            MixPlayerApplication.getInstance().exitApplication();
            isActive = true;
        }
        else {
            isActive = super.onKeyDown(keyCode, event);
        }
        return isActive;
    }

    /**
     * The no-argument Handler binds to the thread that constructs the activity, the main thread,
     * so these cases may touch the UI. Message 1 means the book folder is ready to scan; message 0
     * comes from scanBooks when nothing is found and closes the screen after a toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scanBooks();
                    break;
                case 0:
                    Util.toastMessage("未找到任何书籍!");
                    WelcomeScreenActivity.this.finish();
                    break;
                default:
                    break;

            }

        }
    };

    public void readLocal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获得SD卡路径
                sdCardPath = Environment.getExternalStorageDirectory().getPath();
                // For example, with storage at /sdcard and the shown constants, bookPath is
                // /sdcard/MixReader/ and zipFile is /sdcard/MixReader/MixReader.zip.
                bookPath = Environment.getExternalStorageDirectory().getPath() + "/" + Constant.UNZIP_MIX_FOLDER + "/";
                File file = new File(bookPath);
                zipFile = Environment.getExternalStorageDirectory().getPath() + "/" + Constant.UNZIP_MIX_FOLDER + "/" + Constant.ZIP_FILE_NAME;
                zipFileInSdCard = new File(zipFile);

                if (file.exists()) {
                    if (zipFileInSdCard.exists()) {
                        long zipLength = zipFileInSdCard.length();// 获得sdcard上.zip文件的大小

                        // Equal byte counts are taken to mean the unpacked content is current, so
                        // extraction is skipped; any difference triggers a full refresh.
                        if (!checkZipAssets(zipLength)) {
                            if (zipFileInSdCard.exists()) {
                                // Deleting the card copy makes initialAssetsRes fetch a fresh one,
                                // because it copies only when the file is missing.
                                delZipAssets(zipFileInSdCard);
                            }
                            /** 如果生成的文件夹中存在文件，则先删除，再进行更新 */
                            while (Util.checkFolder(bookPath)) {
                                // Deletion is retried with a one-second pause for as long as
                                // Util.checkFolder still reports true.
                                Util.delFolder(bookPath);
                                try {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            initialAssetsRes();

                        }
                        else {

                            // Even with zero delay the message goes through the queue, so
                            // scanBooks runs on the main thread, not on this worker.
                            handler.sendEmptyMessageDelayed(1, 0);
                        }
                    }
                    else {
                        // 常规更新
                        initialAssetsRes();
                    }
                }
                else {
                    // 常规更新
                    initialAssetsRes();
                }
            }
        }).start();
    }

    private void initialAssetsRes() {
        /** 如果不存在此文件夹，则进行创建 */
        File fileDirFile = new File(bookPath);
        // This runs on the caller's thread, here readLocal's worker, before the copy thread
        // starts; mkdirs also creates any missing parent folders.
        if (!fileDirFile.exists()) {
            fileDirFile.mkdirs();

        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                // A copy is made only when no archive exists, which after readLocal's deletion
                // covers the refresh case.
                if (!zipFileInSdCard.exists()) {
                    copyZipAssets();
                }
                try {
                    UnZip.readByApacheZipFile(zipFile, bookPath);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                catch (ZipException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    // Sending from finally means scanning happens even when extraction throws;
                    // scanBooks then sends message 0 if it finds no books.
                    handler.sendEmptyMessage(1);
                }

            }
        }).start();
    }

    /**
     * Returns true as soon as any root asset whose name contains .zip reports, through
     * available(), the same byte count as zipLength. It returns false when none match, including
     * when there is no zip asset at all.
     */
    private boolean checkZipAssets(long zipLength) {
        boolean isThere = false;
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        }
        catch (IOException e) {
            logger.e("checkZipAssets: " + e.getMessage());
        }
        for (String filename : files) {
            InputStream in = null;

            if (filename.contains(".zip")) {
                try {
                    in = getAssets().open(filename);
                    long newZipLength = in.available();
                    if (zipLength == newZipLength) {
                        return true;
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isThere;
    }

    /**
     * Copies each root asset whose name contains .zip into the MixReader folder under its own
     * asset name. readLocal and initialAssetsRes look for Constant.ZIP_FILE_NAME, so the bundled
     * archive must have that name to be found. A failure on one file is logged and the loop moves
     * on.
     */
    private void copyZipAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        }
        catch (IOException e) {
            logger.e("copyZipAssets: " + e.getMessage());
        }
        for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            if (filename.contains(".zip")) {
                try {
                    in = assetManager.open(filename);
                    out = new FileOutputStream(sdCardPath + "/" + Constant.UNZIP_MIX_FOLDER + "/" + filename);
                    copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                }
                catch (Exception e) {
                    logger.e(e.getMessage());
                }
                finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                    catch (IOException e) {
                        logger.e(e.getMessage());
                    }
                }
            }
        }
    }

    private void delZipAssets(File zipFileInSdCard) {
        zipFileInSdCard.delete();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read so a
     * short last chunk adds no stale data. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * 打开书籍
     */
    private void openBook() {
        bookName = mBookCovers.get(0).name;
        // Constant.ROOT_PATH is global state that other screens can read; for a book named Demo it
        // becomes BASE_PATH followed by Demo/.
        Constant.ROOT_PATH = Constant.BASE_PATH + bookName + "/";
        book = Util.getBookEntity(bookName, true);

        Intent it = new Intent(this, MagazineContentPageActivity.class);
        it.putExtra(Constant.KEY_CURRENT_CHAPTER, 0);
        it.putExtra(Constant.KEY_CURRENT_BOOK_ORIENTATION, book.orientation);
        it.putExtra(Constant.KEY_CURRENT_BOOK_WIDTH, book.width);
        it.putExtra(Constant.KEY_CURRENT_BOOK_HEIGHT, book.height);
        it.putExtra(Constant.KEY_CURRENT_BOOK_ID, book.book_id);
        it.putExtra(Constant.KEY_CURRENT_DISTANCE, 0);
        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        logger.v("++" + mBookCovers.get(0).name);
        // In the else branch, the second put under KEY_CURRENT_BOOK_ID replaces the entity's
        // book_id with the cover's bookId, because Intent extras keep one value per key.
        if (MixPlayerApplication.READ_LOCAL) {
            it.putExtra(Constant.KEY_CURRENT_BOOK_NAME, mBookCovers.get(0).name);
        }
        else {
            it.putExtra(Constant.KEY_CURRENT_BOOK_ID, mBookCovers.get(0).bookId);
            it.putExtra(Constant.KEY_CURRENT_BOOK_VERSION, mBookCovers.get(0).version);
        }

        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(it);
        Util.addNoMediaFile();
        // Finishing here removes this screen from the back stack, so Back from the reader does not
        // return to it.
        this.finish();

    }

    /**
     * Only the first scanned path is used; when ScanBooks returns no paths, message 0 ends the
     * activity.
     */
    private void scanBooks() {
        ScanFile scan = new ScanFile();
        ArrayList<String> paths = scan.ScanBooks();
        if (paths.size() > 0) {
            int size = paths.size();
            if (size > 0) {
                mBookCovers = new ArrayList<BookCover>();
                BookCover item = new BookCover();
                item.name = getBookName(paths.get(0));
                mBookCovers.add(item);
                openBook();
            }
            else {
                handler.sendEmptyMessage(0);
            }
        }
        else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * For a path such as /sdcard/MixReader/Demo/book.xml, start is 8 and start plus 9 plus 1 is
     * 18, while the last slash is at 22, so the result is Demo.
     */
    private String getBookName(String path) {

        int start = path.indexOf(Constant.ASSETS_ZIP_FOLDER_NAME);
        int end = path.lastIndexOf("/");

        return path.substring(start + Constant.ASSETS_ZIP_FOLDER_NAME.length() + 1, end);
    }
}
