/*
 * Part of the portal stand-in (see PortalServer): the answer of each portal action, computed
 * from the data folder and from what the user sent before. Result codes are the client's own:
 * 0 done, 2010 refused (a wrong password at sign-in), 2016 not paid (with the product),
 * 2053 the account can't pay, 7016 no newer version, 7072 name taken, 7074 old password wrong,
 * 7107 no month tickets, 7110 wrong verification code.
 */
package portal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;

import portal.Books.Book;
import portal.Books.Chapter;
import portal.PortalServer.Call;
import portal.PortalServer.User;

final class Actions
{
    private Actions()
    {
    }

    static final int OK = 0, REFUSED = 2010, NOT_PAID = 2016, ORDERED = 2022, CANT_PAY = 2053,
            NO_UPDATE = 7016, TAKEN = 7072, OLD_PASSWORD_WRONG = 7074, NO_TICKETS = 7107, WRONG_CODE = 7110;

    private static final Random random = new Random();

    static void register(final PortalServer portal)
    {
        final Books books = portal.books;

        // Start-up and configuration.
        portal.action("getDescriptions", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                List<String> keys = new ArrayList<String>();
                for (String key : Xml.values(call.req, "keys"))
                {
                    for (String k : key.split(","))
                    {
                        if (k.trim().length() > 0)
                        {
                            keys.add(k.trim());
                        }
                    }
                }
                Xml list = rsp.child("DescriptionList");
                for (String key : portal.config.stringPropertyNames())
                {
                    if (key.startsWith("pub_") && (keys.isEmpty() || keys.contains(key)))
                    {
                        String value = portal.config.getProperty(key);
                        list.child("Description").add("key", key).add("value", value.startsWith("/") ? portal.base() + value : value);
                    }
                }
                return OK;
            }
        });
        portal.action("authenticate4", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                // A closed portal (setting closed=true) sends every sign-in to offline reading.
                if (Boolean.parseBoolean(portal.config.getProperty("closed")))
                {
                    return 7070;
                }
                String password = call.p("password");
                User user;
                if (password.length() == 0)
                {
                    user = call.user.id.length() > 0 && call.user.visitor() ? call.user : portal.newUser();
                }
                else
                {
                    user = portal.accounts.get(Accounts.account(call));
                    if (user == null || !user.password.equals(password))
                    {
                        return REFUSED;
                    }
                }
                portal.signIn(call, user);
                String token = "T" + portal.newId();
                call.exchange.getResponseHeaders().add("tokenId", token);
                rsp.child("UserInfo").add("userID", user.id).add("pageID", "1").add("msisdn", user.account)
                        .add("nickName", user.visitor() ? "" : user.nickName).add("accountName", user.account)
                        .add("paymsisdn", "").add("changePasswordFlag", "0");
                rsp.child("PageList").child("PageInfo").add("pageID", "1").add("pageName", portal.config.getProperty("pageName", "Home"));
                rsp.add("token", token).add("identityid", user.id);
                return OK;
            }
        });
        portal.action("getToken", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                if (call.user.id.length() == 0)
                {
                    return REFUSED;
                }
                rsp.add("token", "T" + portal.newId());
                return OK;
            }
        });
        portal.action("uploadTerminalInfo", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                rsp.add("lastTerminalUniqueId", call.user.lastTerminal);
                if (call.p("imei").length() > 0)
                {
                    call.user.lastTerminal = call.p("imei");
                }
                if (call.p("clientVersion").length() > 0)
                {
                    call.user.clientVersion = call.p("clientVersion");
                    portal.lastClientVersion = call.p("clientVersion");
                }
                return OK;
            }
        });
        portal.action("getRecommendMsgList", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Xml list = rsp.child("RecommendMsgList");
                for (Map<String, String> msg : call.user.recommendations)
                {
                    list.child("RecommendMsg").addAll(msg);
                }
                return OK;
            }
        });
        portal.action("openRecommendMsg", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                for (Iterator<Map<String, String>> it = call.user.recommendations.iterator(); it.hasNext();)
                {
                    if (it.next().get("recommendMsgId").equals(call.p("recommendMsgId")))
                    {
                        it.remove();
                        return OK;
                    }
                }
                return REFUSED;
            }
        });

        // Books.
        portal.action("getChapterInfo2", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Book book = books.book(call.p("contentId"));
                if (book == null || book.chapters.isEmpty())
                {
                    return REFUSED;
                }
                // By its id, as a chapter of a periodical's later volume is asked under the content id.
                Chapter chapter = books.chapter(call.p("chapterId"));
                return chapterInfo(call.user, chapter == null ? book.chapters.get(0) : chapter, rsp);
            }
        });
        // A part of a chapter: the chapter that chapterId names, as getChapterInfo2 answers it.
        portal.action("getPartContent", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Chapter chapter = books.chapter(call.p("chapterId"));
                return chapter == null ? REFUSED : chapterInfo(call.user, chapter, rsp);
            }
        });
        PortalServer.Action chapterList = new Store.BookAction(books, "contentId")
        {
            int answer(Call call, Xml rsp, Book book)
            {
                int start = Math.max(1, toInt(call.p("start"), 1));
                int count = toInt(call.p("count"), 100);
                List<Chapter> page = new ArrayList<Chapter>();
                for (Chapter chapter : book.chapters)
                {
                    if (chapter.index >= start && (count < 0 || page.size() < count))
                    {
                        page.add(chapter);
                    }
                }
                boolean catalog = rsp.name.equals("GetCatalogListRsp");
                rsp.add(catalog ? "totalCount" : "totalRecordCount", book.chapters.size());
                if (catalog)
                {
                    Xml list = rsp.child("CatalogInfoList");
                    for (Chapter chapter : page)
                    {
                        list.child("CatalogInfo").addAll(chapterEntry(call.user, chapter));
                    }
                    return OK;
                }
                rsp.add("downloadRecordCount", book.chapters.size()).add("bigLogo", "");
                Chapter last = book.chapters.get(book.chapters.size() - 1);
                rsp.child("LastestChapter").add("chapterId", last.id).add("chapterName", last.name)
                        .add("volumnName", volume(book)).add("chapterSize", last.text.length()).add("updateTime", "");
                Map<String, String> mark = systemBookmark(call.user, book.id);
                if (mark != null)
                {
                    rsp.child("Bookmark").add("chapterId", mark.get("chapterID")).add("chapterName", mark.get("chapterName"))
                            .add("offset", mark.get("position"));
                }
                Xml volume = rsp.child("VolumnInfoList").child("VolumnInfo").add("volumnName", volume(book));
                Xml list = volume.child("ChapterInfoList");
                for (Chapter chapter : page)
                {
                    list.child("ChapterInfo").addAll(chapterEntry(call.user, chapter));
                }
                return OK;
            }
        };
        portal.action("getChapterList", chapterList);
        portal.action("getCatalogList", chapterList);

        // Bookmarks.
        PortalServer.Action addBookmark = new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp) throws Exception
            {
                Map<String, String> mark = bookmark(portal, call, "1");
                if (mark == null)
                {
                    return REFUSED;
                }
                call.user.bookmarks.add(mark);
                rsp.add("bookmarkID", mark.get("bookmarkID"));
                return OK;
            }
        };
        portal.action("addUserBookMark", addBookmark);
        portal.action("addContentBookmark", addBookmark);
        portal.action("addSystemBookmark", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp) throws Exception
            {
                Map<String, String> mark = bookmark(portal, call, "2");
                if (mark == null)
                {
                    return REFUSED;
                }
                Map<String, String> old = systemBookmark(call.user, mark.get("contentID"));
                if (old != null)
                {
                    // A book has one reading mark: a new place keeps its id.
                    call.user.bookmarks.remove(old);
                    mark.put("bookmarkID", old.get("bookmarkID"));
                }
                call.user.bookmarks.add(mark);
                rsp.add("bookmarkID", mark.get("bookmarkID"));
                return OK;
            }
        });
        final PortalServer.Action userMarks = bookmarkList("1");
        final PortalServer.Action readingMarks = bookmarkList("2");
        portal.action("getUserBookmark", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp) throws Exception
            {
                // Asked for no one book and not for markType 1 alone, the reading marks come too,
                // as the GetSystemBookmarkRsp beside the user's own.
                if (call.p("contentId").length() + call.p("contentID").length() == 0 && !"1".equals(call.p("markType")))
                {
                    Xml sys = new Xml("GetSystemBookmarkRsp");
                    call.more.add(sys);
                    readingMarks.answer(call, sys);
                }
                return userMarks.answer(call, rsp);
            }
        });
        portal.action("getSystemBookmark", readingMarks);
        PortalServer.Action deleteBookmarks = new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                List<String> ids = Xml.values(call.req, "bookmarkID");
                ids.addAll(Xml.values(call.req, "bookmarkId"));
                ids.addAll(Xml.values(call.req, "bookmarkIds"));
                int removed = 0;
                for (Iterator<Map<String, String>> it = call.user.bookmarks.iterator(); it.hasNext();)
                {
                    if (ids.contains(it.next().get("bookmarkID")))
                    {
                        it.remove();
                        removed++;
                    }
                }
                return removed > 0 ? OK : REFUSED;
            }
        };
        portal.action("deleteUserBookmark", deleteBookmarks);
        portal.action("batchDeleteUserBookmark", deleteBookmarks);

        // Notes.
        portal.action("addUserNote", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Map<String, String> note = call.fields();
                note.put("noteId", portal.newId());
                note.put("createTime", now());
                call.user.notes.add(note);
                rsp.add("noteId", note.get("noteId"));
                return OK;
            }
        });
        portal.action("updateUserNote", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Map<String, String> note = find(call.user.notes, "noteId", call.p("noteId"));
                if (note == null)
                {
                    return REFUSED;
                }
                note.putAll(call.fields());
                return OK;
            }
        });
        portal.action("deleteUserNote", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                // Type 2 deletes all the notes of the book; otherwise the note named goes, and
                // none when the delete names none.
                int removed = 0;
                for (Iterator<Map<String, String>> it = call.user.notes.iterator(); it.hasNext();)
                {
                    Map<String, String> note = it.next();
                    if ("2".equals(call.p("type")) ? call.p("contentId").equals(note.get("contentId"))
                            : call.p("noteId").equals(note.get("noteId")))
                    {
                        it.remove();
                        removed++;
                    }
                }
                return removed > 0 ? OK : REFUSED;
            }
        });
        portal.action("getUserNotes", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Map<String, List<Map<String, String>>> byContent = new LinkedHashMap<String, List<Map<String, String>>>();
                for (Map<String, String> note : call.user.notes)
                {
                    String contentId = note.get("contentId");
                    if (call.p("contentId").length() == 0 || call.p("contentId").equals(contentId))
                    {
                        if (!byContent.containsKey(contentId))
                        {
                            byContent.put(contentId, new ArrayList<Map<String, String>>());
                        }
                        byContent.get(contentId).add(note);
                    }
                }
                rsp.add("totalCount", byContent.size());
                Xml list = rsp.child("ContentNoteInfoList");
                for (Map.Entry<String, List<Map<String, String>>> entry : byContent.entrySet())
                {
                    Xml info = list.child("ContentNoteInfo").add("contentId", entry.getKey());
                    Book book = books.book(entry.getKey());
                    info.add("contentName", book == null ? "" : book.get("name"));
                    Xml notes = info.child("NoteInfoList");
                    for (Map<String, String> note : entry.getValue())
                    {
                        notes.child("NoteInfo").addAll(note);
                    }
                }
                return OK;
            }
        });

        // The cloud shelf: bakCloudBookShelf stores, syncCloudBookShelf answers.
        portal.action("bakCloudBookShelf", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                // A backup ("0" the online books, "1" the downloaded ones) replaces the books of its
                // kind that an earlier backup run stored.
                User user = call.user;
                String kind = call.p("onlineOrdownload");
                if (!call.p("batch_id").equals(user.shelfBatches.get(kind)))
                {
                    for (Iterator<Map<String, String>> it = user.shelf.values().iterator(); it.hasNext();)
                    {
                        if (kind.equals(it.next().get("onlineOrdownload")))
                        {
                            it.remove();
                        }
                    }
                    user.shelfBatches.put(kind, call.p("batch_id"));
                }
                for (Element info : Xml.elements(call.req, "ContentInfo"))
                {
                    Map<String, String> entry = new LinkedHashMap<String, String>();
                    for (org.w3c.dom.Node n = info.getFirstChild(); n != null; n = n.getNextSibling())
                    {
                        entry.put(n.getNodeName(), n.getTextContent().trim());
                    }
                    entry.put("onlineOrdownload", kind);
                    entry.put("timeStamp", millis(entry.get("timeStamp")));
                    user.shelf.put(entry.get("contentID"), entry);
                }
                return OK;
            }
        });
        portal.action("syncCloudBookShelf", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String kind = call.p("onlineOrdownload");
                List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
                for (Map<String, String> entry : call.user.shelf.values())
                {
                    if (kind.equals(entry.get("onlineOrdownload")))
                    {
                        entries.add(entry);
                    }
                }
                rsp.add("onlineOrdownload", kind).add("totalRecordCount", entries.size());
                int start = Math.max(1, toInt(call.p("start"), 1));
                int count = toInt(call.p("count"), -1);
                Xml list = rsp.child("ContentInfoList");
                for (int i = start - 1; i < entries.size() && (count < 0 || i < start - 1 + count); i++)
                {
                    Map<String, String> entry = entries.get(i);
                    Book book = books.book(entry.get("contentID"));
                    Xml info = list.child("ContentInfo").add("contentID", entry.get("contentID"))
                            .add("contentName", entry.get("contentName")).add("contentType", "1").add("chargeMode", "0")
                            .add("bigLogo", "").add("smallLogo", "");
                    if (book != null)
                    {
                        Chapter last = book.chapters.get(book.chapters.size() - 1);
                        info.add("authorName", book.get("author")).add("isSerial", "0").add("description", book.get("description"));
                        info.child("LastestChapter").add("chapterID", last.id).add("chapterName", last.name);
                    }
                    Xml mark = info.child("BookmarkList").child("Bookmark");
                    mark.add("timeStamp", entry.get("timeStamp")).add("chapterID", entry.get("chapterID"))
                            .add("position", entry.get("position")).add("isFascicle", entry.get("isFascicle"))
                            .add("fascicleID", entry.get("fascicleID")).add("folderId", entry.get("folderId"))
                            .add("folderName", entry.get("folderName")).add("floderLastTime", entry.get("floderLastTime"));
                    Chapter chapter = books.chapter(entry.get("chapterID"));
                    mark.add("chapterName", chapter == null ? null : chapter.name);
                }
                return OK;
            }
        });

        Accounts.register(portal);
        Store.register(portal);
    }

    /** getChapterInfo2's answer for a chapter: its pages, or 2016 and the product when unpaid. */
    static int chapterInfo(User user, Chapter chapter, Xml rsp)
    {
        Book book = chapter.book;
        if (chapter.paid() && !user.paid.contains(book.id))
        {
            product(book, rsp.child("ContentProductInfo"));
            return NOT_PAID;
        }
        Xml info = rsp.child("ChapterInfo2");
        Chapter prev = chapter.index > 1 ? book.chapters.get(chapter.index - 2) : null;
        Chapter next = chapter.index < book.chapters.size() ? book.chapters.get(chapter.index) : null;
        info.add("chapterId", chapter.id).add("chapterName", chapter.name).add("chapterTitle", chapter.name)
                .add("prevChapterId", prev == null ? null : prev.id).add("nextChapterId", next == null ? null : next.id)
                .add("prevChargeMode", prev == null ? null : chargeMode(user, prev))
                .add("nextChargeMode", next == null ? null : chargeMode(user, next))
                .add("chargeMode", chargeMode(user, chapter)).add("defaultChargeMode", chapter.paid() ? "1" : "0")
                .add("productId", book.productId()).add("feeFlag", chapter.paid() ? "1" : "0")
                .add("nextChapterNeedsFee", String.valueOf(next != null && "1".equals(chargeMode(user, next))))
                .add("nextPrice", next != null && next.paid() ? book.get("price") : "0")
                .add("prevPrice", prev != null && prev.paid() ? book.get("price") : "0")
                .add("orderNum", chapter.index).add("downloadAttribute", book.paid.isEmpty() ? "2" : "1").add("version", "1").add("style", "1")
                .add("totalLength", chapter.text.length()).add("contentFormat", "1");
        Xml pages = info.child("PageInfoList");
        List<int[]> parts = chapter.pages();
        for (int i = 0; i < parts.size(); i++)
        {
            pages.child("PageInfo").add("pageId", chapter.id + "_" + (i + 1)).add("pageNumber", parts.size())
                    .add("startOffset", parts.get(i)[0]).add("length", parts.get(i)[1])
                    .add("content", chapter.html(parts.get(i)[0], parts.get(i)[1]));
        }
        return OK;
    }

    /** "1" when the user must still pay for the chapter, else "0". */
    static String chargeMode(User user, Chapter chapter)
    {
        return chapter.paid() && !user.paid.contains(chapter.book.id) ? "1" : "0";
    }

    /** The product of a book: the chapters sold one by one at the data's price. */
    static Xml product(Book book, Xml info)
    {
        return info.add("contentId", book.id).add("productId", book.productId()).add("productName", book.get("name"))
                .add("price", book.get("price")).add("chargeMode", "1").add("orderType", "1")
                .add("description", book.get("name") + ": " + book.get("price") + " fen")
                .add("productButtonText", "Buy").add("productButtonType", "1").add("productDescription", book.get("description"));
    }

    static Map<String, String> chapterEntry(User user, Chapter chapter)
    {
        Map<String, String> entry = new LinkedHashMap<String, String>();
        entry.put("chapterID", chapter.id);
        entry.put("chapterName", chapter.name);
        entry.put("type", "3");
        entry.put("feeType", chargeMode(user, chapter));
        entry.put("chapterSize", String.valueOf(chapter.text.length()));
        entry.put("fileSize", String.valueOf(chapter.text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length));
        entry.put("chapterIndex", String.valueOf(chapter.index));
        return entry;
    }

    static String volume(Book book)
    {
        return book.get("volume").length() > 0 ? book.get("volume") : "Volume 1";
    }

    /** A new bookmark of the given type (1 user, 2 system) from the request, null for an unknown book. */
    static Map<String, String> bookmark(PortalServer portal, Call call, String type) throws java.io.IOException
    {
        String contentId = call.p("contentID").length() > 0 ? call.p("contentID") : call.p("contentId");
        String chapterId = call.p("chapterID").length() > 0 ? call.p("chapterID") : call.p("chapterId");
        Book book = portal.books.book(contentId);
        if (book == null)
        {
            return null;
        }
        Chapter chapter = book.chapter(chapterId);
        Map<String, String> mark = new LinkedHashMap<String, String>();
        mark.put("contentID", book.id);
        mark.put("contentName", book.get("name"));
        mark.put("bigLogo", "");
        mark.put("smallLogo", "");
        mark.put("authorName", book.get("author"));
        mark.put("bookmarkID", portal.newId());
        mark.put("position", call.p("position").length() > 0 ? call.p("position") : "0");
        mark.put("chapterName", chapter == null ? "" : chapter.name);
        mark.put("chapterID", chapter == null ? chapterId : chapter.id);
        mark.put("lastestChapter", book.chapters.get(book.chapters.size() - 1).name);
        mark.put("contentType", "1");
        // The book's fields the sign-in's getSystemBookmark reads: a finished book (2 is one still
        // being updated) and the size of its file.
        mark.put("categoryType", "1");
        mark.put("contentSize", String.valueOf(Downloads.book(book, book.chapters).length));
        mark.put("time", now());
        mark.put("isUpdate", "0");
        mark.put("isSteal", "0");
        mark.put("markType", type);
        return mark;
    }

    static Map<String, String> systemBookmark(User user, String contentId)
    {
        for (Map<String, String> mark : user.bookmarks)
        {
            if ("2".equals(mark.get("markType")) && mark.get("contentID").equals(contentId))
            {
                return mark;
            }
        }
        return null;
    }

    static PortalServer.Action bookmarkList(final String type)
    {
        return new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String contentId = call.p("contentId").length() > 0 ? call.p("contentId") : call.p("contentID");
                List<Map<String, String>> marks = new ArrayList<Map<String, String>>();
                for (Map<String, String> mark : call.user.bookmarks)
                {
                    if (type.equals(mark.get("markType")) && (contentId.length() == 0 || contentId.equals(mark.get("contentID"))))
                    {
                        marks.add(mark);
                    }
                }
                rsp.add("totalRecordCount", marks.size());
                Xml list = rsp.child("ContentInfoList");
                for (Map<String, String> mark : marks)
                {
                    // The latest chapter is an element of its own, as BookmarkXmlParser skips it.
                    Map<String, String> fields = new LinkedHashMap<String, String>(mark);
                    String latest = fields.remove("lastestChapter");
                    list.child("ContentInfo").addAll(fields).child("lastestChapter").add("chapterName", latest);
                }
                return OK;
            }
        };
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value)
    {
        for (Map<String, String> item : list)
        {
            if (value.equals(item.get(key)))
            {
                return item;
            }
        }
        return null;
    }

    static int toInt(String value, int otherwise)
    {
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            return otherwise;
        }
    }

    /** A time as epoch milliseconds: kept when it is a number, else read as yyyy/MM/dd HH:mm:ss. */
    static String millis(String time)
    {
        try
        {
            return String.valueOf(Long.parseLong(time));
        }
        catch (RuntimeException e)
        {
            try
            {
                return String.valueOf(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time).getTime());
            }
            catch (Exception notADate)
            {
                return String.valueOf(System.currentTimeMillis());
            }
        }
    }

    static String now()
    {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static String code()
    {
        return String.format("%06d", random.nextInt(1000000));
    }
}
