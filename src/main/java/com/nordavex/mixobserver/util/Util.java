/*
 * Static helpers for the reader: they parse the book's XML description into entity objects, keep
 * the current book and its download state in static fields, and handle files, bitmaps, screen
 * scaling and error logging. getCurrentBook, getChapter and the no-argument getBookResInfo return
 * data only after getBookEntity(name, true) has run. getBookResInfo(book, urlRoot) records state
 * only when given that same book object. The state is static and unsynchronized, and every caller
 * in the process shares it.
 */
package com.nordavex.mixobserver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.Mci3MLogUtil;
import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.entity.CatalogEntity;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.provider.BookResInfo;
import com.nordavex.mixobserver.provider.BookResInfoHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Util {

    private static final MyLogger logger = MyLogger.getLogger("Util");

    /** The book the reader shows, set by getBookEntity(name, true). */
    private static PublicationEntity sCurrentBook;

    public static int getResourceValueByName(Context context, String name, String type) {
        // getIdentifier returns 0 when the app's package has no resource with that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void toastMessage(String msg) {
        Toast.makeText(MixPlayerApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return true when the folder exists
     */
    public static boolean checkFolder(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void delFolder(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion. Children are deleted
        // before their folder because only an empty folder can be removed. Failed deletions are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static PublicationEntity getBookEntity(String id) {
        return getBookEntity(id, false);
    }

    /**
     * Reads the book at Constant.ROOT_PATH. With current true it becomes the current book.
     *
     * @return null when its mix.xml is missing or unreadable
     */
    public static PublicationEntity getBookEntity(String name, boolean current) {
        PublicationEntity book = null;
        try {
            // The XML always comes from Constant.ROOT_PATH plus the resource file name; name is
            // used only in the error log.
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(Constant.ROOT_PATH + Constant.LOCAL_RESOURCE_FILE_NAME))
                    .getDocumentElement();
            book = new PublicationEntity();
            book.book_id = attr(root, "id");
            book.orientation = attr(root, "orientation");
            // width and height must be present integers. A missing attribute gives null,
            // Integer.parseInt throws, and the catch below turns that into a null book.
            book.width = Integer.parseInt(attr(root, "width"));
            book.height = Integer.parseInt(attr(root, "height"));
            // Page-down is on only for the exact text "true"; an absent or different value leaves
            // it false.
            book.isPageDown = "true".equals(attr(root, "pageDown"));
            // Content, layout, overlay and catalog elements are taken from direct children in
            // document order, so each content keeps the XML's page order.
            for (Element c : children(root, "content")) {
                ContentEntity content = new ContentEntity();
                for (Element l : children(c, "layout")) {
                    content.layouts.add(parseLayout(l));
                }
                for (Element l : children(c, "overlay")) {
                    content.overlays.add(parseLayout(l));
                }
                for (Element l : children(c, "catalog")) {
                    CatalogEntity catalog = new CatalogEntity();
                    catalog.resource = attr(l, "resource");
                    content.catalogs.add(catalog);
                }
                book.contents.add(content);
            }
        } catch (Exception e) {
            // Any parse or number failure drops the whole book rather than returning part of it.
            logger.e("getBookEntity " + name + ": " + e);
            book = null;
        }
        // With current set, a failed read also resets the current book to null.
        if (current) {
            sCurrentBook = book;
        }
        return book;
    }

    /**
     * Layouts and overlays share this parser. Every attribute stays a string, or null when absent.
     */
    private static LayoutEntity parseLayout(Element e) {
        LayoutEntity layout = new LayoutEntity();
        layout.id = attr(e, "id");
        layout.url = attr(e, "url");
        layout.width = attr(e, "width");
        layout.height = attr(e, "height");
        layout.resource = attr(e, "resource");
        layout.bgColor = attr(e, "bgColor");
        layout.orientation = attr(e, "orientation");
        for (Element r : children(e, "resource")) {
            layout.resources.add(parseResource(r));
        }
        for (Element o : children(e, "object")) {
            ObjectEntity object = new ObjectEntity();
            object.id = attr(o, "id");
            object.type = attr(o, "type");
            object.x = attr(o, "x");
            object.y = attr(o, "y");
            object.width = attr(o, "width");
            object.height = attr(o, "height");
            for (Element p : children(o, "param")) {
                object.params.put(attr(p, "name"), attr(p, "value"));
            }
            for (Element r : children(o, "resource")) {
                object.resources.add(parseResource(r));
            }
            layout.objects.add(object);
        }
        return layout;
    }

    private static ResourceEntity parseResource(Element e) {
        ResourceEntity resource = new ResourceEntity();
        resource.id = attr(e, "id");
        resource.type = attr(e, "type");
        resource.src = attr(e, "src");
        resource.x = attr(e, "x");
        resource.y = attr(e, "y");
        resource.width = attr(e, "width");
        resource.height = attr(e, "height");
        return resource;
    }

    private static String attr(Element e, String name) {
        // DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is
        // checked first to give null, and callers can tell a missing attribute from an empty one.
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * getElementsByTagName would search all descendants. Here only immediate child elements with
     * the exact tag are kept, so an object's resources are not mixed into its layout's.
     */
    private static ArrayList<Element> children(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    public static PublicationEntity getCurrentBook() {
        return sCurrentBook;
    }

    /** The current book's download state, set by getBookResInfo(book, urlRoot). */
    private static BookResInfo sBookResInfo;

    /**
     * Reads the download state of the book at Constant.ROOT_PATH: each layout url, with the
     * progress saved by BookResInfoHelper. For the current book it becomes the current state.
     */
    public static BookResInfo getBookResInfo(PublicationEntity book, String urlRoot) {
        // The state and its saved progress are both read for Constant.ROOT_PATH, whichever book
        // object is passed in.
        BookResInfo info = new BookResInfo(book.book_id, urlRoot, Constant.ROOT_PATH);
        Properties saved = BookResInfoHelper.getInstance().loadProgress(Constant.ROOT_PATH);
        for (ContentEntity content : book.contents) {
            for (LayoutEntity layout : content.layouts) {
                // Only layouts with a url count as resources. A url with no saved progress starts
                // at 0, and a saved value must parse as an int.
                if (layout.url != null) {
                    info.addRes(layout.url, Integer.parseInt(saved.getProperty(layout.url, "0")));
                }
            }
        }
        // This compares references: only the object stored by getBookEntity(name, true) becomes
        // the current state, not an equal book read again.
        if (book == sCurrentBook) {
            sBookResInfo = info;
        }
        return info;
    }

    /**
     * @return the current book's download state
     */
    public static BookResInfo getBookResInfo() {
        return sBookResInfo;
    }

    /**
     * Puts a .nomedia file in the books folder so the gallery leaves their pictures out.
     */
    public static void addNoMediaFile() {
        try {
            File folder = new File(Constant.BASE_PATH);
            // mkdirs runs first so the marker can be created on an empty card. createNewFile
            // leaves an existing .nomedia untouched.
            folder.mkdirs();
            new File(folder, ".nomedia").createNewFile();
        } catch (IOException e) {
            printExceptionInfo(e);
        }
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getInnerDataPath() {
        return MixPlayerApplication.getInstance().getFilesDir().getPath();
    }

    /**
     * Decodes the picture at path, sampled down while it stays at least width x height.
     *
     * @return null when the file is missing or not a picture
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // sample doubles while the picture, divided by the next sample, still covers both
        // requested sides. Example: for a 2000x1500 picture and 400x300 requested, sample goes 1,
        // then 2 (1000x750), then 4 (500x375). It stops because 2000/8 = 250 is under 400, so the
        // picture decodes at about 500x375. A width or height of 0 or less keeps full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int scaleX(float x) {
        // The value is multiplied by the horizontal screen ratio and the cast truncates toward
        // zero, so 10.9 at a ratio of 1.0 gives 10.
        return (int) (x * Constant.SCREEN_X_SCALE_RATE);
    }

    public static int scaleY(float y) {
        return (int) (y * Constant.SCREEN_Y_SCALE_RATE);
    }

    public static int scaleW(int w) {
        return (int) (w * Constant.SCREEN_X_SCALE_RATE);
    }

    public static int scaleH(int h) {
        return (int) (h * Constant.SCREEN_Y_SCALE_RATE);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so this can be called more than once on
        // the same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A location is one content of the current book.
     *
     * @return the content index of location, or -1 when the book has no such location
     */
    public static int getChapter(int location) {
        // A location maps one-to-one to a content, so an in-range location is returned unchanged;
        // with no current book the result is -1.
        if (sCurrentBook == null || location < 0 || location >= sCurrentBook.contents.size()) {
            return -1;
        }
        return location;
    }

    /**
     * Logs the exception and writes it to the crash log.
     */
    public static void printExceptionInfo(Exception e) {
        // Writes to logcat with the stack trace, then passes the message, which may be null, and
        // the exception to the crash-log logger.
        Log.e("Util", "exception", e);
        Mci3MLogUtil.getLogger(Util.class).print(e.getMessage(), e);
    }
}
