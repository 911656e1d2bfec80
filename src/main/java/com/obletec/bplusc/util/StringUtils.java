package com.obletec.bplusc.util;

/** String helpers: emptiness, number parsing, text clean-up, URL kinds. */
public class StringUtils {

    /**
     * Whitespace-only text counts as empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The number in s, or def when s is empty or not a number. */
    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // Trimmed first. Out-of-int-range text such as "3000000000" gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The number in s, or Integer.MIN_VALUE (a value no switch lists) when it does not parse. */
    public static int parseInt(String s) {
        return parseInt(s, Integer.MIN_VALUE);
    }

    /** The number in s, or -1 when it does not parse. */
    public static int toInt(String s) {
        return parseInt(s, -1);
    }

    /** The number in s, or 0 when it does not parse. */
    public static long toLong(String s) {
        // 0 also means "0" was parsed, so callers cannot tell the two apart.
        if (s == null) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static double parseDouble(String s, double def) {
        if (s == null) {
            return def;
        }
        try {
            // Double.parseDouble also accepts "NaN", "Infinity" and "1e3", so these do not give
            // def.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Content type code ("1".."5") as a number, -1 when absent. */
    public static int getContentType(String contentType) {
        // Any text that is not an integer also gives -1.
        return parseInt(contentType, -1);
    }

    /** Charge mode code as the download record keeps it: trimmed, "0" when absent. */
    public static String formatChargeMode(String chargeMode) {
        // Whitespace-only counts as absent and gives "0".
        return isEmpty(chargeMode) ? "0" : chargeMode.trim();
    }

    /** Turns full-width characters (digits, letters, the ideographic space) into ASCII. */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Full-width U+FF01..U+FF5E map to ASCII 0x21..0x7E: '１' (U+FF11) minus 0xFEE0 is
                // '1'.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        // The trim runs after the mapping, so a leading ideographic space is removed too.
        return new String(c).trim();
    }

    /** Escapes the XML special characters, for values put into a request body. */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            // Each character is escaped once, so an existing "&amp;" becomes "&amp;amp;".
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Drops HTML tags and line breaks from a title. */
    public static String cleanText(String s) {
        if (s == null) {
            return null;
        }
        // Tabs are dropped too. A '<' with no closing '>' is kept.
        return s.replaceAll("<[^>]*>", "").replaceAll("[\\r\\n\\t]", "").trim();
    }

    /** Decodes the basic HTML entities (the caller replaces &nbsp; and the quote entities). */
    public static String formatText(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    /** True for a URL of a page (html/jsp/php/asp/do or a folder), not of an image, script or style. */
    public static boolean isPageResource(String url) {
        if (url == null) {
            return false;
        }
        // Query and fragment are cut first, so "a.png?x=.html" is not a page.
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(0, hash);
        }
        // Lowercased so ".HTML" matches. ".aspx" is listed because ".asp" does not match it.
        path = path.toLowerCase();
        return path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".jsp") || path.endsWith(".php")
                || path.endsWith(".asp") || path.endsWith(".aspx") || path.endsWith(".do") || path.endsWith("/");
    }

}
