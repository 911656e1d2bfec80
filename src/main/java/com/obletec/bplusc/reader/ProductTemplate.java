package com.obletec.bplusc.reader;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A charge template of the product page, read from its XML file:
 * {@code <template><title/><blockOrder/><bindText/><entry name type linkText linkUrl showBorder/>...</template>}.
 * The title and block order shape the page; the entries (in block order) name each purchase
 * block and its out-link.
 */
class ProductTemplate {

    String title;
    String blockOrder;
    String bindText;
    /**
     * Starts empty, so entries is never null.
     */
    Entry[] entries = new Entry[0];

    static class Entry {
        String name;
        String type;
        String linkText;
        String linkUrl;
        boolean showBorder;
    }

    /** The template in the file, or null when it cannot be read. */
    static ProductTemplate parse(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            // The file is read as UTF-8.
            parser.setInput(in, "UTF-8");
            ProductTemplate template = new ProductTemplate();
            ArrayList<Entry> entries = new ArrayList<Entry>();
            int event = parser.getEventType();
            // A single pass that matches tags by name at any depth; a repeated title, blockOrder
            // or bindText keeps the last one.
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("title".equals(tag)) {
                        // nextText throws if the element holds child elements, and that fails the
                        // whole parse.
                        template.title = parser.nextText();
                    } else if ("blockOrder".equals(tag)) {
                        template.blockOrder = parser.nextText();
                    } else if ("bindText".equals(tag)) {
                        template.bindText = parser.nextText();
                    } else if ("entry".equals(tag)) {
                        Entry entry = new Entry();
                        // An absent attribute stays null.
                        entry.name = parser.getAttributeValue(null, "name");
                        entry.type = parser.getAttributeValue(null, "type");
                        entry.linkText = parser.getAttributeValue(null, "linkText");
                        entry.linkUrl = parser.getAttributeValue(null, "linkUrl");
                        // Only "true", in any case, sets the border; an absent or other value
                        // means no border.
                        entry.showBorder = "true".equalsIgnoreCase(parser.getAttributeValue(null, "showBorder"));
                        entries.add(entry);
                    }
                }
                event = parser.next();
            }
            // Entries keep their file order.
            template.entries = entries.toArray(new Entry[entries.size()]);
            return template;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path; a failed close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
