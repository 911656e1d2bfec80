/*
 * Stand-in for the book store's portal server (not the real service, which can't be had): it
 * answers the client's portal actions (POST /reader/portalapi/<action>, gzip XML answers with the
 * header result-code), the charge template, the download files, the recharge page, the
 * end-of-book recommendations (/realpub/, JSONP) and the DRM licence server (which always
 * refuses), on 127.0.0.1. Books, plugins, the client version and the configuration come from its
 * data folder (stubs/portal/data); what a user sends (bookmarks, notes, the cloud
 * shelf, comments, accounts) is kept in memory per user. Sign-in is a plain stand-in, not an
 * account service, and billing answers unpaid: nothing is paid unless a test calls markPaid.
 * Start: PortalServer.start(port, dataDir), or run main(port, dataDir) and point the client's
 * setting bplusc.server at 127.0.0.1:port.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Element;

public class PortalServer
{
    /** What the portal keeps of one user. */
    static final class User
    {
        final String id;
        String account = "";
        String password = "";
        String nickName = "";
        String question = "";
        String answer = "";
        String lastTerminal = "";
        String clientVersion;
        final List<Map<String, String>> bookmarks = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> notes = new ArrayList<Map<String, String>>();
        final Map<String, Map<String, String>> shelf = new LinkedHashMap<String, Map<String, String>>();
        final List<Map<String, String>> recommendations = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        final Map<String, String> settings = new HashMap<String, String>();
        /** The id of the last cloud shelf backup run, by kind (onlineOrdownload). */
        final Map<String, String> shelfBatches = new HashMap<String, String>();
        final Set<String> paid = new HashSet<String>();

        User(String id)
        {
            this.id = id;
        }

        boolean visitor()
        {
            return account.length() == 0;
        }
    }

    /** One portal action: fills the answer element and returns the result code. */
    interface Action
    {
        int answer(Call call, Xml rsp) throws Exception;
    }

    /** A request being answered. */
    final class Call
    {
        final Element req;
        final HttpExchange exchange;
        User user;
        String session;
        /** A picture answered as the one part of a multipart answer instead of XML. */
        byte[] image;
        /** Answer elements written after the action's own, in the same Response. */
        final List<Xml> more = new ArrayList<Xml>();

        Call(Element req, HttpExchange exchange)
        {
            this.req = req;
            this.exchange = exchange;
        }

        String p(String name)
        {
            return Xml.value(req, name);
        }

        String header(String name)
        {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The request's top-level fields. */
        Map<String, String> fields()
        {
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (org.w3c.dom.Node n = req == null ? null : req.getFirstChild(); n != null; n = n.getNextSibling())
            {
                if (n instanceof Element && ((Element) n).getElementsByTagName("*").getLength() == 0)
                {
                    fields.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
            return fields;
        }
    }

    /** The actions the client reads as a multipart answer. */
    private static final List<String> MULTIPART = java.util.Arrays.asList("getPartContent", "subscribeContent4",
            "getVerifications");

    private final HttpServer server;
    final File dataDir;
    final Books books;
    final Properties config = new Properties();
    private final Map<String, Action> actions = new HashMap<String, Action>();
    /** Users by id; accounts by account name; sessions (JSESSIONID) to user ids. */
    final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
    final Map<String, User> accounts = Collections.synchronizedMap(new HashMap<String, User>());
    final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    /** The SMS codes sent, by phone number. */
    final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** Users whose session a test let expire (expireSession): answered 7071 until they sign in. */
    final Set<String> expired = Collections.synchronizedSet(new HashSet<String>());
    /** How many times each action was asked. */
    private final Map<String, Integer> asked = new HashMap<String, Integer>();
    /** The client version last reported by uploadTerminalInfo. */
    volatile String lastClientVersion;
    private final AtomicLong ids = new AtomicLong(10000000000L);
    private final User nobody = new User("");

    private PortalServer(int port, File dataDir) throws IOException
    {
        this.dataDir = dataDir;
        this.books = new Books(new File(dataDir, "books"));
        FileInputStream in = new FileInputStream(new File(dataDir, "portal.properties"));
        try
        {
            config.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        finally
        {
            in.close();
        }
        Actions.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    route(exchange);
                }
                catch (Exception e)
                {
                    System.err.println("portal: " + exchange.getRequestURI() + ": " + e);
                    send(exchange, 500, null, new byte[0]);
                }
                finally
                {
                    exchange.close();
                }
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port) with the data of dataDir. */
    public static PortalServer start(int port, File dataDir)
    {
        try
        {
            return new PortalServer(port, dataDir);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("portal stand-in did not start: " + e, e);
        }
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * Marks a book (all its chapters) paid for the user with that id or account: the one way to
     * make anything paid, for a test's own use.
     */
    public void markPaid(String user, String contentId)
    {
        User u = accounts.containsKey(user) ? accounts.get(user) : users.get(user);
        if (u != null)
        {
            u.paid.add(contentId);
        }
    }

    /** Lets the session of the user with that id or account expire, for a test's own use. */
    public void expireSession(String user)
    {
        User u = accounts.containsKey(user) ? accounts.get(user) : users.get(user);
        if (u != null)
        {
            expired.add(u.id);
        }
    }

    /** How many times the action (any action, for null) was asked, for a test's own use. */
    public synchronized int asked(String action)
    {
        Integer n = asked.get(action);
        return n == null ? 0 : n;
    }

    /** True when the stand-in gave that user id (to a visitor or an account). */
    public boolean isUser(String userId)
    {
        return users.containsKey(userId);
    }

    /** What the user with that id or account sent to be recorded (scores, votes, reports...), for a test's own use. */
    public List<Map<String, String>> records(String user)
    {
        User u = accounts.containsKey(user) ? accounts.get(user) : users.get(user);
        return u == null ? new ArrayList<Map<String, String>>() : u.records;
    }

    /** The bookmarks (or, with notes true, the notes) the portal holds for that user id or account, for a test's own use. */
    public List<Map<String, String>> held(String user, boolean notes)
    {
        User u = accounts.containsKey(user) ? accounts.get(user) : users.get(user);
        return u == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(notes ? u.notes : u.bookmarks);
    }

    /** The SMS verification code last sent to that phone number (the stand-in logs it too). */
    public String smsCode(String phone)
    {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/portal/data");
        PortalServer portal = start(port, data);
        System.out.println("portal stand-in on 127.0.0.1:" + portal.port() + " with " + data
                + "; point the client at it with -Dbplusc.server=127.0.0.1:" + portal.port());
    }

    void action(String name, Action action)
    {
        actions.put(name, action);
    }

    /** Base address of this server as the client reaches it. */
    String base()
    {
        return "http://127.0.0.1:" + port();
    }

    User newUser()
    {
        User user = new User(String.valueOf(ids.incrementAndGet()));
        users.put(user.id, user);
        return user;
    }

    String newId()
    {
        return String.valueOf(ids.incrementAndGet());
    }

    private void route(HttpExchange exchange) throws Exception
    {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        if (path.startsWith("/reader/portalapi/"))
        {
            portal(exchange, path.substring("/reader/portalapi/".length()), body);
        }
        else if (path.startsWith("/drmc/"))
        {
            // The licence server always refuses: no ticket, no registration code.
            exchange.getResponseHeaders().add("result-code", "1");
            send(exchange, 403, "text/plain", "licence refused".getBytes(StandardCharsets.UTF_8));
        }
        else if (path.startsWith("/files/"))
        {
            Downloads.serve(this, exchange, path.substring("/files/".length()));
        }
        else if (path.equals("/recharge"))
        {
            // The recharge page (pub_rechargeable_bc_id): billing takes no payment, so the
            // balance of the session's user stays 0.
            String userId = session(exchange) == null ? null : sessions.get(session(exchange));
            User user = userId == null ? null : users.get(userId);
            String page = "<html><body><p>Recharge for " + (user == null || user.visitor() ? "a visitor" : user.account)
                    + ": balance 0 fen. This server takes no payment.</p></body></html>";
            send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
        else if (path.equals("/realpub/prsinterface/get"))
        {
            Store.recommendBooks(this, exchange);
        }
        else
        {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void portal(HttpExchange exchange, String name, byte[] body) throws Exception
    {
        Action action = actions.get(name);
        if (action == null)
        {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Call call = new Call(Xml.parseRequest(body), exchange);
        call.session = session(exchange);
        String userId = call.session == null ? null : sessions.get(call.session);
        call.user = userId == null ? null : users.get(userId);
        if (call.user == null)
        {
            User byAccount = accounts.get(Accounts.account(call));
            call.user = byAccount != null ? byAccount : nobody;
        }
        String element = Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Rsp";
        Xml rsp = new Xml(element);
        int code;
        // One action at a time, so each sees what the ones before it stored.
        synchronized (this)
        {
            asked.put(name, asked(name) + 1);
            asked.put(null, asked(null) + 1);
            // 7071: the session expired; a sign-in renews it.
            code = expired.contains(call.user.id) && !name.equals("authenticate4") ? 7071 : action.answer(call, rsp);
        }
        System.out.println("portal stand-in: " + name + " (user " + call.user.id + ") -> " + code);
        if (call.session != null && call.user != nobody)
        {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + call.session + "; Path=/");
        }
        exchange.getResponseHeaders().add("result-code", String.valueOf(code));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        rsp.write(xml);
        for (Xml extra : call.more)
        {
            extra.write(xml);
        }
        xml.append("</Response>");
        byte[] text = xml.toString().getBytes(StandardCharsets.UTF_8);
        if (MULTIPART.contains(name))
        {
            // One part, the picture or the XML, not zipped; part headers have no space after the
            // colon, as the client's MultipartParser reads them.
            byte[] part = call.image != null ? call.image : text;
            String boundary = "portal" + newId();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(("--" + boundary + "\r\nContent-Type:" + (call.image != null ? "image/png" : "application/xml")
                    + "\r\nContent-Length:" + part.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(part);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            send(exchange, 200, "multipart/mixed; boundary=" + boundary, out.toByteArray());
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(text);
        gzip.close();
        send(exchange, 200, "application/xml", zipped.toByteArray());
    }

    /** Signs the call's session in as user (a new session when it has none). */
    void signIn(Call call, User user)
    {
        if (call.session == null)
        {
            call.session = "S" + newId();
        }
        sessions.put(call.session, user.id);
        expired.remove(user.id);
        call.user = user;
    }

    private static String session(HttpExchange exchange)
    {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null)
        {
            for (String cookie : cookies)
            {
                for (String part : cookie.split(";"))
                {
                    if (part.trim().startsWith("JSESSIONID="))
                    {
                        return part.trim().substring("JSESSIONID=".length());
                    }
                }
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException
    {
        if (type != null)
        {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
