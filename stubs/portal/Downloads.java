/*
 * Part of the portal stand-in (see PortalServer): the files it serves at /files/, built from its
 * data. A book is an MEB file as the client's download.BookDownloader reads it (a ZIP of
 * book.properties, catalog.txt and chapters/<chapterId>.html, not encrypted); a plugin is a ZIP
 * of the files of its folder data/plugins/<pluginId>/ (plugin.properties left out); a cover is a
 * PNG drawn from the book's name; the update package of the client version the settings name
 * (clientVersion) is an .apk, a ZIP whose version.properties holds that version and its
 * updateMessage. Files are sent from the byte the Range header asks, with 206, Content-Range and
 * a Content-Disposition file name whose extension names the kind.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import portal.Books.Book;
import portal.Books.Chapter;

final class Downloads
{
    private Downloads()
    {
    }

    /** An MEB file of the given chapters of a book. */
    static byte[] book(Book book, List<Chapter> chapters) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Properties properties = new Properties();
        properties.setProperty("id", book.id);
        properties.setProperty("name", book.get("name"));
        properties.setProperty("author", book.get("author"));
        properties.setProperty("summary", book.get("description"));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        properties.store(new java.io.OutputStreamWriter(text, StandardCharsets.UTF_8), null);
        put(zip, "book.properties", strip(text.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
        StringBuilder catalog = new StringBuilder();
        for (Chapter chapter : chapters)
        {
            catalog.append(chapter.id).append('\t').append(chapter.name).append('\t')
                    .append(chapter.paid() ? "1" : "0").append('\n');
        }
        put(zip, "catalog.txt", catalog.toString().getBytes(StandardCharsets.UTF_8));
        for (Chapter chapter : chapters)
        {
            put(zip, "chapters/" + chapter.id + ".html", ("<html><body><h1>" + Xml.escape(chapter.name) + "</h1>"
                    + chapter.html(0, chapter.text.length()) + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** A book's cover, 180x240 PNG: a plain colour taken from its name, with a lighter title band. */
    static byte[] cover(Book book) throws IOException
    {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(180, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        java.awt.Color colour = java.awt.Color.getHSBColor((book.get("name").hashCode() & 7) / 8f, 0.5f, 0.6f);
        g.setColor(colour);
        g.fillRect(0, 0, 180, 240);
        g.setColor(colour.brighter().brighter());
        g.fillRect(15, 40, 150, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Properties text without its date comment, so the same book gives the same bytes. */
    private static String strip(String text)
    {
        return text.replaceAll("(?m)^#.*\\n", "");
    }

    static File[] plugins(PortalServer portal)
    {
        File[] dirs = new File(portal.dataDir, "plugins").listFiles();
        if (dirs == null)
        {
            return new File[0];
        }
        Arrays.sort(dirs);
        return dirs;
    }

    static Properties pluginProperties(File dir) throws IOException
    {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(new File(dir, "plugin.properties"));
        try
        {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        finally
        {
            in.close();
        }
        return properties;
    }

    /** The ZIP of a plugin folder. */
    static byte[] plugin(File dir) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        List<File> files = new ArrayList<File>();
        collect(dir, files);
        for (File file : files)
        {
            String name = dir.toURI().relativize(file.toURI()).getPath();
            if (!name.equals("plugin.properties"))
            {
                put(zip, name, Files.readAllBytes(file.toPath()));
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The update package of the newest client version: its version and message, as the settings give them. */
    static byte[] update(Properties config) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        put(zip, "version.properties", ("versionName=" + config.getProperty("clientVersion") + "\nupdateMessage="
                + config.getProperty("updateMessage", "") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private static void collect(File dir, List<File> files)
    {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory())
            {
                collect(child, files);
            }
            else
            {
                files.add(child);
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException
    {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /** Serves book/<id>.meb, cover/<id>.png, chapter/<id>/<chapterId>.meb, plugin/<pluginId>.zip and update/<version>.apk. */
    static void serve(PortalServer portal, HttpExchange exchange, String path) throws IOException
    {
        String[] parts = path.split("/");
        byte[] data = null;
        String name = parts[parts.length - 1];
        if (parts.length == 2 && parts[0].equals("book") && portal.books.book(base(name)) != null)
        {
            Book book = portal.books.book(base(name));
            if (book.paid.isEmpty())
            {
                data = book(book, book.chapters);
            }
        }
        else if (parts.length == 2 && parts[0].equals("cover") && portal.books.book(base(name)) != null)
        {
            data = cover(portal.books.book(base(name)));
        }
        else if (parts.length == 3 && parts[0].equals("chapter") && portal.books.book(parts[1]) != null)
        {
            Chapter chapter = portal.books.book(parts[1]).chapter(base(name));
            if (chapter != null && !chapter.paid())
            {
                data = book(chapter.book, java.util.Collections.singletonList(chapter));
            }
        }
        else if (parts.length == 2 && parts[0].equals("plugin") && new File(new File(portal.dataDir, "plugins"), base(name)).isDirectory())
        {
            data = plugin(new File(new File(portal.dataDir, "plugins"), base(name)));
        }
        else if (parts.length == 2 && parts[0].equals("update") && base(name).equals(portal.config.getProperty("clientVersion")))
        {
            data = update(portal.config);
        }
        if (data == null)
        {
            PortalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes="))
        {
            from = Math.min(data.length, Actions.toInt(range.substring(6).split("-")[0], 0));
        }
        exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=" + name);
        PortalServer.send(exchange, range == null ? 200 : 206, "application/octet-stream",
                Arrays.copyOfRange(data, from, data.length));
    }

    private static String base(String name)
    {
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
