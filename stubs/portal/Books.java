/*
 * Part of the portal stand-in (see PortalServer): the books of its data folder. Each book is a
 * text file books/<contentId>.txt: "key: value" lines (name, author, description, paid = the
 * numbers of the chapters sold, price in fen), then its chapters, each starting with a line
 * "# <chapter name>".
 */
package portal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Books
{
    /** At most this many characters of a chapter's text go on one page of getChapterInfo2. */
    static final int PAGE_CHARS = 600;

    static final class Chapter
    {
        final Book book;
        final int index;
        final String id;
        final String name;
        final String text;

        Chapter(Book book, int index, String name, String text)
        {
            this.book = book;
            this.index = index;
            this.id = book.id + String.format("%03d", index);
            this.name = name;
            this.text = text.trim();
        }

        boolean paid()
        {
            return book.paid.contains(String.valueOf(index));
        }

        /** The chapter as pages: start offsets into text, each page ending at a paragraph. */
        List<int[]> pages()
        {
            List<int[]> pages = new ArrayList<int[]>();
            int start = 0;
            while (start < text.length())
            {
                int end = Math.min(text.length(), start + PAGE_CHARS);
                int cut = text.lastIndexOf('\n', end);
                if (end < text.length() && cut > start)
                {
                    end = cut + 1;
                }
                pages.add(new int[] { start, end - start });
                start = end;
            }
            if (pages.isEmpty())
            {
                pages.add(new int[] { 0, 0 });
            }
            return pages;
        }

        /** A part of the text as HTML paragraphs. */
        String html(int start, int length)
        {
            StringBuilder sb = new StringBuilder();
            for (String line : text.substring(start, start + length).split("\n"))
            {
                if (line.trim().length() > 0)
                {
                    sb.append("<p>").append(Xml.escape(line.trim())).append("</p>");
                }
            }
            return sb.toString();
        }
    }

    static final class Book
    {
        final String id;
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final List<Chapter> chapters = new ArrayList<Chapter>();
        final Set<String> paid = new HashSet<String>();

        Book(String id)
        {
            this.id = id;
        }

        String get(String key)
        {
            String value = fields.get(key);
            return value == null ? "" : value;
        }

        Chapter chapter(String chapterId)
        {
            for (Chapter chapter : chapters)
            {
                if (chapter.id.equals(chapterId))
                {
                    return chapter;
                }
            }
            return null;
        }

        String productId()
        {
            return "P" + id;
        }
    }

    final Map<String, Book> books = new LinkedHashMap<String, Book>();

    Books(File dir) throws IOException
    {
        File[] files = dir.listFiles();
        if (files == null)
        {
            return;
        }
        Arrays.sort(files);
        for (File file : files)
        {
            if (file.getName().endsWith(".txt"))
            {
                Book book = read(file.getName().replace(".txt", ""),
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                books.put(book.id, book);
            }
        }
    }

    private static Book read(String id, String data)
    {
        Book book = new Book(id);
        String name = null;
        StringBuilder text = new StringBuilder();
        for (String line : data.split("\r?\n"))
        {
            if (line.startsWith("# "))
            {
                if (name != null)
                {
                    book.chapters.add(new Chapter(book, book.chapters.size() + 1, name, text.toString()));
                }
                name = line.substring(2).trim();
                text.setLength(0);
            }
            else if (name != null)
            {
                text.append(line).append('\n');
            }
            else if (line.indexOf(':') > 0)
            {
                book.fields.put(line.substring(0, line.indexOf(':')).trim(),
                        line.substring(line.indexOf(':') + 1).trim());
            }
        }
        if (name != null)
        {
            book.chapters.add(new Chapter(book, book.chapters.size() + 1, name, text.toString()));
        }
        for (String number : book.get("paid").split("[ ,]+"))
        {
            if (number.length() > 0)
            {
                book.paid.add(number);
            }
        }
        return book;
    }

    Book book(String contentId)
    {
        return books.get(contentId);
    }

    /** The chapter of that id in any book, or null. */
    Chapter chapter(String chapterId)
    {
        for (Book book : books.values())
        {
            Chapter chapter = book.chapter(chapterId);
            if (chapter != null)
            {
                return chapter;
            }
        }
        return null;
    }
}
