/*
 * Part of the portal stand-in (see PortalServer): what a user records (comments, feedback,
 * scores, votes, recommendations), products and billing (which always answers unpaid), the
 * downloads, fascicles, update and plugins.
 */
package portal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import portal.Books.Book;
import portal.Books.Chapter;
import portal.PortalServer.Call;
import portal.PortalServer.User;

final class Store
{
    private Store()
    {
    }

    static void register(final PortalServer portal)
    {
        final Books books = portal.books;

        // Recorded and acknowledged: the request is kept with the user's records.
        for (final String name : new String[] { "submitComment", "submitBookComment", "submitFeedback", "scoreContent",
                "voteContent", "recommendApp", "reportRecommend", "installSoftAck", "downloadContentAck" })
        {
            portal.action(name, new PortalServer.Action()
            {
                public int answer(Call call, Xml rsp)
                {
                    Map<String, String> record = call.fields();
                    record.put("action", name);
                    record.put("time", Actions.now());
                    call.user.records.add(record);
                    return Actions.OK;
                }
            });
        }
        // A book recommended to a phone number reaches that account's recommendations.
        portal.action("recommendContent", new BookAction(books, "contentID")
        {
            int answer(Call call, Xml rsp, Book book)
            {
                for (String phone : call.p("msisdn").split("[,;]"))
                {
                    User to = portal.accounts.get(phone.trim());
                    if (to != null)
                    {
                        Map<String, String> msg = new LinkedHashMap<String, String>();
                        msg.put("recommendMsgId", portal.newId());
                        msg.put("title", book.get("name"));
                        msg.put("summary", call.p("message"));
                        msg.put("contentId", book.id);
                        msg.put("contentType", "1");
                        msg.put("recommendType", "1");
                        msg.put("displayType", "1");
                        to.recommendations.add(msg);
                    }
                }
                return Actions.OK;
            }
        });

        // A share by SMS is recorded; its answer is the record and a link to the book's file.
        portal.action("shareContent", new BookAction(books, "bid")
        {
            int answer(Call call, Xml rsp, Book book)
            {
                Map<String, String> record = call.fields();
                record.put("action", "shareContent");
                record.put("transId", portal.newId());
                record.put("time", Actions.now());
                call.user.records.add(record);
                rsp.child("RecommendTran").add("transId", record.get("transId")).add("recommendTime", record.get("time"))
                        .add("recommendType", call.p("actionType")).add("recommendWay", call.p("shareObj"))
                        .add("status", "0").add("portalType", "1").add("contentId", book.id).add("catalogId", "");
                rsp.add("shortLink", portal.base() + "/files/book/" + book.id + ".meb");
                return Actions.OK;
            }
        });

        // Products.
        PortalServer.Action productInfo = new BookAction(books, "contentId")
        {
            int answer(Call call, Xml rsp, Book book)
            {
                Actions.product(book, rsp.child("ContentProductInfo"));
                return Actions.OK;
            }
        };
        portal.action("getContentProductInfo", productInfo);
        portal.action("getCatalogProduct", productInfo);
        portal.action("getPresentBookInfo", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Book book = books.book(call.p("contentId"));
                rsp.add("description", book == null ? "" : book.get("name") + ": "
                        + (book.get("price").length() == 0 ? "free" : book.get("price") + " fen"));
                return book == null ? Actions.REFUSED : Actions.OK;
            }
        });
        // A gift answers one result per friend's number; billing answers unpaid (2053).
        portal.action("presentBookReq", new BookAction(books, "contentId")
        {
            int answer(Call call, Xml rsp, Book book)
            {
                Xml list = rsp.child("ResultList");
                for (String phone : call.p("msisdn").split("[,;]"))
                {
                    list.child("Result").add("msisdn", phone.trim()).add("resultCode", Actions.CANT_PAY);
                }
                rsp.add("description", book.get("name"));
                return Actions.OK;
            }
        });
        portal.action("getUserTicket", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                // Tickets come with payments, and the stand-in takes none.
                rsp.add("ticketInfo", "0");
                return Actions.OK;
            }
        });
        portal.action("presentMonthTicket", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Book book = books.book(call.p("contentId"));
                rsp.add("contentId", call.p("contentId")).add("bookName", book == null ? null : book.get("name"))
                        .add("monthlyTicketValue", "0").add("rankValue", "0")
                        .add("ticketTitle", "No month tickets").add("ticketSubtitle", "You have 0 month tickets.");
                return Actions.NO_TICKETS;
            }
        });
        // A volume or chapter read online through an order: free content is served as
        // getChapterInfo2 serves it (the volume's first chapter when none is named); what the data
        // sells stays unpaid.
        portal.action("subscribeContent2", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Book book = books.book(call.p("fascicleId").length() > 0 ? call.p("fascicleId") : call.p("contentId"));
                Chapter chapter = books.chapter(call.p("chapterId"));
                if (chapter == null && (book == null || book.chapters.isEmpty()))
                {
                    return Actions.REFUSED;
                }
                chapter = chapter == null ? book.chapters.get(0) : chapter;
                if ("1".equals(Actions.chargeMode(call.user, chapter)))
                {
                    Actions.product(chapter.book, rsp.child("ContentProductInfo"));
                    return Actions.CANT_PAY;
                }
                return Actions.chapterInfo(call.user, chapter, rsp);
            }
        });
        // Billing answers unpaid: the account can't pay, whatever is ordered or bound.
        for (String name : new String[] { "subscribeContent", "subscribeContent4",
                "subscribeContentDetail", "subscribeCatalog", "subscribeCatalogChapters",
                "subscribeListenContent", "batchSubscribeChapter", "bindPaymentMsisdn",
                "unbindPaymentMsisdn" })
        {
            portal.action(name, new PortalServer.Action()
            {
                public int answer(Call call, Xml rsp)
                {
                    Book book = books.book(call.p("contentId").length() > 0 ? call.p("contentId") : call.p("bookId"));
                    if (book != null)
                    {
                        Actions.product(book, rsp.child("ContentProductInfo"));
                    }
                    return Actions.CANT_PAY;
                }
            });
        }
        // A volume's order: one open to the user (free or paid for) is ordered already (2022), and
        // answered with the volume to download; billing answers any other unpaid.
        portal.action("subscribeFascicle", new BookAction(books, "fascicleId")
        {
            int answer(Call call, Xml rsp, Book book) throws Exception
            {
                if (!book.paid.isEmpty() && !call.user.paid.contains(book.id))
                {
                    Actions.product(book, rsp.child("ContentProductInfo"));
                    return Actions.CANT_PAY;
                }
                fascicle(portal, call.user, book, rsp.child("FascicleInfo"));
                return Actions.ORDERED;
            }
        });

        // Downloads: the address of a file built on this server from the book's data.
        portal.action("downloadContent", new BookAction(books, "contentId")
        {
            int answer(Call call, Xml rsp, Book book) throws Exception
            {
                if (!book.paid.isEmpty() && !call.user.paid.contains(book.id))
                {
                    Actions.product(book, rsp.child("ContentProductInfo"));
                    return Actions.NOT_PAID;
                }
                rsp.add("downloadUrl", portal.base() + "/files/book/" + book.id + ".meb")
                        .add("payTypeNo", book.paid.isEmpty() ? "5" : "1")
                        .add("contentSize", Downloads.book(book, book.chapters).length)
                        .add("tradeId", portal.newId()).add("transactionId", portal.newId()).add("type", "1");
                return Actions.OK;
            }
        });
        portal.action("batchDownloadChapter", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp) throws Exception
            {
                Book book = books.book(call.p("bookId").length() > 0 ? call.p("bookId") : call.p("contentId"));
                if (book == null)
                {
                    return Actions.REFUSED;
                }
                Xml list = rsp.child("ChapterInfoList");
                for (String chapterId : Xml.values(call.req, "chapterId"))
                {
                    Chapter chapter = book.chapter(chapterId);
                    if (chapter == null)
                    {
                        continue;
                    }
                    if ("1".equals(Actions.chargeMode(call.user, chapter)))
                    {
                        rsp.children.clear();
                        Actions.product(book, rsp.child("ContentProductInfo"));
                        return Actions.NOT_PAID;
                    }
                    list.child("ChapterInfo").add("chapterId", chapter.id)
                            .add("downloadUrl", portal.base() + "/files/chapter/" + book.id + "/" + chapter.id + ".meb")
                            .add("payTypeNo", "5").add("tradeId", portal.newId()).add("chapterType", "1")
                            .add("contentSize", Downloads.book(book, java.util.Collections.singletonList(chapter)).length);
                }
                return Actions.OK;
            }
        });

        // Fascicles (volumes of a periodical): the books the data links, each naming the next
        // (nextFascicle), from the first; a book no other names and naming none is one of itself.
        PortalServer.Action fascicleList = new BookAction(books, "contentId")
        {
            int answer(Call call, Xml rsp, Book book) throws Exception
            {
                java.util.LinkedList<Book> volumes = new java.util.LinkedList<Book>();
                for (Book v = book; v != null && !volumes.contains(v); v = books.book(v.get("nextFascicle")))
                {
                    volumes.addLast(v);
                }
                for (Book v = previous(books, book); v != null && !volumes.contains(v); v = previous(books, v))
                {
                    volumes.addFirst(v);
                }
                if (rsp.name.equals("GetFascicleListRsp"))
                {
                    rsp.add("totalRecordCount", volumes.size());
                }
                Xml list = rsp.child("FascicleInfoList");
                for (Book v : volumes)
                {
                    fascicle(portal, call.user, v, list.child("FascicleInfo"));
                }
                return Actions.OK;
            }
        };
        portal.action("getFascicleList", fascicleList);
        portal.action("batchDownloadFascicle", fascicleList);
        portal.action("getNextFascicle", new BookAction(books, "contentId")
        {
            int answer(Call call, Xml rsp, Book book) throws Exception
            {
                // The next volume is the book that the data names after this one (nextFascicle).
                Book next = books.book(book.get("nextFascicle"));
                if (next == null)
                {
                    return 2013;
                }
                fascicle(portal, call.user, next, rsp.child("FascicleInfo"));
                return Actions.OK;
            }
        });

        // The client's version (from uploadTerminalInfo) against the data's.
        portal.action("checkUpdate", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String latest = portal.config.getProperty("clientVersion", "");
                String client = call.user.clientVersion != null ? call.user.clientVersion : portal.lastClientVersion;
                if (client == null || compare(latest, client) <= 0)
                {
                    return Actions.NO_UPDATE;
                }
                rsp.child("ClientInfo").add("updateVersion", latest)
                        .add("updateURL", portal.base() + "/files/update/" + latest + ".apk")
                        .add("mustUpdate", "false").add("updateMessage", portal.config.getProperty("updateMessage", latest));
                return Actions.OK;
            }
        });
        portal.action("getPluginList", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp) throws Exception
            {
                Xml list = rsp.child("PluginInfoList");
                for (File dir : Downloads.plugins(portal))
                {
                    java.util.Properties plugin = Downloads.pluginProperties(dir);
                    list.child("PluginInfo").add("pluginId", dir.getName()).add("version", plugin.getProperty("version"))
                            .add("size", Downloads.plugin(dir).length)
                            .add("downloadUrl", portal.base() + "/files/plugin/" + dir.getName() + ".zip")
                            .add("packageName", plugin.getProperty("packageName"))
                            .add("pluginName", plugin.getProperty("name"));
                }
                return Actions.OK;
            }
        });
        portal.action("getPersonalLinkList", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                Xml list = rsp.child("PersonalLinkList");
                for (String key : portal.config.stringPropertyNames())
                {
                    if (key.startsWith("link."))
                    {
                        list.child("PersonalLink").add("linkType", key.substring(5)).add("description", key.substring(5))
                                .add("url", portal.config.getProperty(key).replace("${base}", portal.base()));
                    }
                }
                return Actions.OK;
            }
        });
        portal.action("getBlockLink", new PortalServer.Action()
        {
            public int answer(Call call, Xml rsp)
            {
                String url = portal.config.getProperty("link." + call.p("blockId"));
                rsp.add("url", url == null ? null : url.replace("${base}", portal.base()));
                return url == null ? Actions.REFUSED : Actions.OK;
            }
        });
    }

    /** An action on the book that a field of the request names: 2010 when there is no such book. */
    abstract static class BookAction implements PortalServer.Action
    {
        private final Books books;
        private final String field;

        BookAction(Books books, String field)
        {
            this.books = books;
            this.field = field;
        }

        public int answer(Call call, Xml rsp) throws Exception
        {
            Book book = books.book(call.p(field));
            return book == null ? Actions.REFUSED : answer(call, rsp, book);
        }

        abstract int answer(Call call, Xml rsp, Book book) throws Exception;
    }

    /** The volume whose next one (nextFascicle) is book, or null. */
    static Book previous(Books books, Book book)
    {
        for (Book other : books.books.values())
        {
            if (book.id.equals(other.get("nextFascicle")))
            {
                return other;
            }
        }
        return null;
    }

    static void fascicle(PortalServer portal, User user, Book book, Xml info) throws java.io.IOException
    {
        boolean open = book.paid.isEmpty() || user.paid.contains(book.id);
        info.add("fascicleID", book.id).add("contentID", book.id).add("productID", book.productId())
                .add("fascicleName", book.get("name"))
                .add("feeDescription", book.get("name") + ": " + (book.paid.isEmpty() ? "free" : book.get("price") + " fen"))
                .add("isOrdered", String.valueOf(open)).add("payType", open ? "5" : "1")
                .add("downloadUrl", open ? portal.base() + "/files/book/" + book.id + ".meb" : null)
                .add("transactionId", portal.newId()).add("mebSize", Downloads.book(book, book.chapters).length);
    }

    /**
     * The books recommended at the end of book bid (GET /realpub/prsinterface/get, JSONP): the
     * data's other books, at most page_booknum, those most read by the book's readers (users with
     * a bookmark in both) first, with that share (co_percent) and a cover address.
     */
    static void recommendBooks(PortalServer portal, com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException
    {
        Map<String, String> query = new LinkedHashMap<String, String>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&"))
        {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String bid = String.valueOf(query.get("bid"));
        final Map<String, Integer> percent = new LinkedHashMap<String, Integer>();
        java.util.List<String> ids = new java.util.ArrayList<String>();
        // Under the lock the actions that store bookmarks hold.
        synchronized (portal)
        {
            java.util.List<User> readers = new java.util.ArrayList<User>();
            for (User user : portal.users.values())
            {
                if (Actions.find(user.bookmarks, "contentID", bid) != null)
                {
                    readers.add(user);
                }
            }
            for (Book book : portal.books.books.values())
            {
                int both = 0;
                for (User user : readers)
                {
                    both += Actions.find(user.bookmarks, "contentID", book.id) != null ? 1 : 0;
                }
                if (!book.id.equals(bid))
                {
                    ids.add(book.id);
                    percent.put(book.id, readers.isEmpty() ? 0 : 100 * both / readers.size());
                }
            }
        }
        java.util.Collections.sort(ids, new java.util.Comparator<String>()
        {
            public int compare(String a, String b)
            {
                return percent.get(b) - percent.get(a);
            }
        });
        StringBuilder json = new StringBuilder();
        for (String id : ids.subList(0, Math.min(ids.size(), Math.max(0, Actions.toInt(String.valueOf(query.get("page_booknum")), 10)))))
        {
            json.append(json.length() == 0 ? "" : ",").append("{\"bookid\":\"").append(id).append("\",\"booknm\":\"")
                    .append(portal.books.book(id).get("name").replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"cover_180_240\":\"").append(portal.base()).append("/files/cover/").append(id)
                    .append(".png\",\"co_percent\":\"").append(percent.get(id)).append("%\"}");
        }
        String callback = query.containsKey("jsonpcallback") ? query.get("jsonpcallback") : "callback";
        PortalServer.send(exchange, 200, "application/javascript; charset=UTF-8",
                (callback + "({\"books\":[" + json + "]})").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Compares dotted versions such as "V4.11" and "4.12" part by part. */
    static int compare(String a, String b)
    {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Actions.toInt(i < x.length ? x[i] : "0", 0) - Actions.toInt(i < y.length ? y[i] : "0", 0);
            if (d != 0)
            {
                return d;
            }
        }
        return 0;
    }
}
