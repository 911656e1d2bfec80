/*
 * Reads a bookmark response XML file during construction and builds up to two BookmarkList
 * objects: one from a GetSystemBookmarkRsp element and one from a GetUserBookmarkRsp element. Each
 * list is stamped with the user id from LoginModel. The constructor walks the top-level events and
 * hands each response element to parseBookmarkRsp, which fills ContentInfo entries and returns
 * once that element's end tag is reached. When a handler is given, each cover image is looked up
 * in three local directories through resolveImagePath, and a download request is sent if no copy
 * is found. Callers read the results through the two getters after construction, and clear drops
 * both lists.
 */
package com.obletec.bplusc.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.obletec.bplusc.database.model.BookmarkList;
import com.obletec.bplusc.database.model.ContentInfo;
import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.StorageUtil;
import com.obletec.bplusc.util.StringUtils;

public class BookmarkXmlParser {
    /**
     * Stays null if the file has no matching response element or parsing fails before reaching
     * one; a second element with the same name replaces the earlier list.
     */
    private BookmarkList userBookmarks;
    private BookmarkList systemBookmarks;
    private Context context;
    /**
     * When null, bigLogo values are stored only as bigLogoUrl, with no local lookup and no
     * download request.
     */
    private Handler handler;
    /**
     * These three directories are searched by resolveImagePath in the order sdcard, internal,
     * backup, each joined with the file name StorageUtil derives from the image source.
     */
    private String sdcardImageDir = "/sdcard/BookReaderClient/Images/";
    private String internalImageDir = "/data/data/com.norvovik.client/BookReaderClient/Images/";
    private String backupImageDir = "/data/data/com.norvovik.client/bak_image/";

    /**
     * All parsing happens here. Any exception is printed and swallowed, so a list filled before
     * the failure is kept and callers see a failure only as a null getter.
     */
    public BookmarkXmlParser(String xmlPath, Context context, Handler handler) {
        InputStream is = null;
        InputStreamReader isr = null;
        this.context = context;
        this.handler = handler;
        XmlPullParser parser = Xml.newPullParser();
        try {
            is = new FileInputStream(xmlPath);
            isr = new InputStreamReader(is);
            parser.setInput(isr);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String startTagName = parser.getName();
                    // Only these two start tags are acted on. Because parseBookmarkRsp returns
                    // while the parser sits on the response's end tag, the next() below moves past
                    // it and scanning continues at the top level.
                    if (startTagName.equals("GetSystemBookmarkRsp")) {
                        systemBookmarks = new BookmarkList();
                        systemBookmarks.userId = LoginModel.getUserId();
                        parseBookmarkRsp(parser, systemBookmarks, startTagName);
                    } else if (startTagName.equals("GetUserBookmarkRsp")) {
                        userBookmarks = new BookmarkList();
                        userBookmarks.userId = LoginModel.getUserId();
                        parseBookmarkRsp(parser, userBookmarks, startTagName);
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing runs in finally, so the file is released whether parsing finished or threw.
            try {
                if (is != null) {
                    is.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills bookmarks from the children of one response element. A ContentInfo start tag opens a
     * new entry, the field tags after it write into that entry or its bookmark, and the matching
     * end tag appends the entry. Every field tag except totalRecordCount writes through
     * contentInfo, so those tags must appear inside a ContentInfo element.
     */
    private void parseBookmarkRsp(XmlPullParser parser, BookmarkList bookmarks, String currentExterRspName)
            throws IOException, XmlPullParserException {
        ContentInfo contentInfo = null;
        // Moves off the response's own start tag so the loop begins at its first child tag.
        parser.nextTag();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                String startTagName = parser.getName();
                if (startTagName.equals("ContentInfo")) {
                    contentInfo = new ContentInfo();
                } else if (startTagName.equals("contentID")) {
                    contentInfo.contentId = parser.nextText();
                } else if (startTagName.equals("contentName")) {
                    contentInfo.contentName = parser.nextText();
                } else if (startTagName.equals("bigLogo")) {
                    // With a handler, resolveImagePath swaps in the path of a local copy if one
                    // exists; otherwise the current bigLogoPath is kept.
                    String source = parser.nextText();
                    if (source != null) {
                        if (handler != null) {
                            contentInfo.bigLogoPath = resolveImagePath(contentInfo.bigLogoPath, source);
                            // No local copy was found, so the image is queued for download and
                            // bigLogoPath holds the source itself instead of staying null.
                            if ((contentInfo.bigLogoPath == null || "".equals(contentInfo.bigLogoPath))) {
                                DownloadContentPresenter downloadCoverPresenter = new DownloadContentPresenter(context,handler, RequestType.DOWNLOAD_IMAGE_HTTP);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", source);
                                downloadCoverPresenter.sendRequestWithBundle(bundle);
                                contentInfo.bigLogoPath = source;
                            }

                        }
                        // bigLogoUrl always receives the raw source, whether or not a handler is
                        // set.
                        contentInfo.bigLogoUrl = source;
                    }
                } else if (startTagName.equals("smallLogo")) {
                    // the small logo is ignored
                } else if (startTagName.equals("authorName")) {
                    contentInfo.authorName = parser.nextText();
                } else if (startTagName.equals("bookmarkID")) {
                    contentInfo.bookmark.bookmarkId = parser.nextText();
                } else if (startTagName.equals("position")) {
                    // Text that cannot be parsed gives the default 0 passed here. The same holds
                    // for isUpdate, totalRecordCount and isSteal.
                    contentInfo.bookmark.position = StringUtils.parseInt(parser.nextText(), 0);
                } else if (startTagName.equals("chapterName")) {
                    contentInfo.bookmark.chapterName = parser.nextText();
                } else if (startTagName.equals("chapterID")) {
                    contentInfo.bookmark.chapterId = parser.nextText();
                } else if (startTagName.equals("lastestChapter")) {
                    // The whole lastestChapter subtree is skipped, so no tag nested in it is read
                    // as a field of this entry.
                    skipToEndTag(parser, startTagName);
                } else if (startTagName.equals("contentType")) {
                    contentInfo.contentType = parser.nextText();
                } else if (startTagName.equals("time")) {
                    contentInfo.bookmark.time = parser.nextText();
                } else if (startTagName.equals("isUpdate")) {
                    contentInfo.isUpdate = StringUtils.parseInt(parser.nextText(), 0);
                } else if (startTagName.equals("totalRecordCount")) {
                    // This count belongs to the list rather than the entry, so it is read even
                    // outside a ContentInfo.
                    bookmarks.totalRecordCount = StringUtils.parseInt(parser.nextText(), 0);
                } else if (startTagName.equals("isSteal")) {
                    contentInfo.bookmark.isSteal = StringUtils.parseInt(parser.nextText(), 0);
                }
                break;
            case XmlPullParser.END_TAG:
                String endTagName = parser.getName();
                // Nulling the holder after appending keeps later field tags from writing into an
                // entry that is already in the list.
                if (endTagName.equals("ContentInfo")) {
                    bookmarks.addContentInfo(contentInfo);
                    contentInfo = null;
                } else if (endTagName.equals(currentExterRspName)) {
                    return;
                }

                break;
            default:
                break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Advances until an end tag named tag is reached and leaves the parser on it, so the caller's
     * next() moves past it. For an empty element such as lastestChapter with no children, the
     * first nextTag already lands on its end tag.
     */
    private void skipToEndTag(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.nextTag(); // advance to the next tag
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.END_TAG:
                String tagName = parser.getName();
                if (tagName.equals(tag)) {
                    return;
                }
                break;
            default:
                break;
            }
            eventType = parser.next();
        }

    }

    /**
     * Returns the first existing copy among the sdcard, internal and backup directories, and
     * otherwise returns targetPath unchanged. For example, if the image's file name exists only in
     * the backup directory, the result is backupImageDir plus that name.
     */
    private String resolveImagePath(String targetPath, String imgName) {
    	String tempTargetPath = targetPath;
        String sdcardSource = sdcardImageDir + StorageUtil.getImageFileName(imgName);
        String internalSource = internalImageDir + StorageUtil.getImageFileName(imgName);
        String backupSource = backupImageDir + StorageUtil.getImageFileName(imgName);
        
        if(FileUtil.exists(sdcardSource)) {
            tempTargetPath = sdcardSource;
        } else if (FileUtil.exists(internalSource)){
            tempTargetPath = internalSource;
        } else if (FileUtil.exists(backupSource)) {
            tempTargetPath = backupSource; 
        }
        return tempTargetPath;
    }

    /**
     * Null until a GetSystemBookmarkRsp element has been parsed, and again after clear.
     */
    public BookmarkList getSystemBookmark() {
        return systemBookmarks;
    }

    /**
     * Null until a GetUserBookmarkRsp element has been parsed, and again after clear.
     */
    public BookmarkList getUserBookmark() {
        return userBookmarks;
    }

    public void clear() {
        systemBookmarks = null;
        userBookmarks = null;
    }
}
