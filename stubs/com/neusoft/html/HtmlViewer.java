// Stand-in for the Neusoft reading engine (com.neusoft.html.HtmlViewer, "getIntance" as the engine
// names it): lays text out into pages with the platform's StaticLayout, using the size, margins,
// font, line and paragraph spacing and colours of the current LayoutView; parses simple HTML into
// text and images (parseHtmlDocument).
//
// layoutParagraph fills one page: forward, from the start of the given paragraph on, asking the
// callback for the following paragraphs until the page is full; backward, ending at the end of
// the given paragraph, asking for the paragraphs before it. The returned page's a() is the part
// of that text that fits, exactly as in the source, so callers can count it in their own units.
package com.neusoft.html;

import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.neusoft.b.b.a.b;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.layout.nodes.MebPageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlViewer {

    /** The image drawn for an image the document names but that has no file yet. */
    public static String DefaultImagePath;

    private static HtmlViewer instance;

    private LayoutView layoutView;

    private HtmlViewer() {
    }

    public static synchronized HtmlViewer getIntance() {
        if (instance == null) {
            instance = new HtmlViewer();
        }
        return instance;
    }

    /** The view whose settings pages are laid out with (the newest one made). */
    synchronized void attach(LayoutView view) {
        layoutView = view;
    }

    synchronized void detach(LayoutView view) {
        if (layoutView == view) {
            layoutView = null;
        }
    }

    synchronized LayoutView getLayoutView() {
        return layoutView;
    }

    /**
     * Lays one page out.
     *
     * @param paragraph     the first text: the page starts with it (isNext) or ends with it
     * @param isNext        true to fill the page forward, false backward
     * @param layoutEnabled false to work out only the page's text, without lines to draw
     * @param callback      gives further paragraphs while the page is not full (may be null)
     * @return the page (a MebPageEntry), or null when there is no text
     */
    public b layoutParagraph(ParagraphData paragraph, boolean isNext, boolean layoutEnabled,
            ParagraphCallback callback) {
        if (paragraph == null) {
            return null;
        }
        LayoutView view = getLayoutView();
        Settings s = new Settings(view);

        if (paragraph instanceof HtmlDocumentRsp) {
            HtmlDocumentRsp doc = (HtmlDocumentRsp) paragraph;
            if (doc.getPageText().trim().length() == 0 && !doc.mImageList.isEmpty()) {
                HtmlImg img = doc.mImageList.get(0);
                String path = img.attr("filepath") != null ? img.attr("filepath") : DefaultImagePath;
                return MebPageEntry.imagePage(path, s.left, s.top, s.width, s.height, 0);
            }
        }

        String first = paragraph.getPageText();
        if (first == null) {
            first = "";
        }
        StringBuilder source = new StringBuilder(first);
        // where the first paragraph starts within source
        int firstStart = 0;
        int maxChars = s.maxChars();
        // only a window of at most maxChars at the page's end of the text is laid out
        int ws = isNext ? 0 : Math.max(0, source.length() - maxChars);
        StaticLayout layout = buildLayout(window(source, ws, maxChars), paragraph, firstStart - ws, s);
        while (layout.getHeight() <= s.height && callback != null && source.length() < maxChars) {
            ParagraphData more = callback.nextParagraph();
            if (more == null || more.getPageText() == null) {
                break;
            }
            if (isNext) {
                source.append(more.getPageText());
            } else {
                source.insert(0, more.getPageText());
                firstStart += more.getPageText().length();
            }
            ws = isNext ? 0 : Math.max(0, source.length() - maxChars);
            layout = buildLayout(window(source, ws, maxChars), paragraph, firstStart - ws, s);
        }
        if (source.length() == 0) {
            return null;
        }

        int windowLength = layout.getText().length();
        int start;
        int end;
        if (layout.getHeight() <= s.height) {
            start = 0;
            end = windowLength;
        } else if (isNext) {
            int last = layout.getLineForVertical(s.height);
            while (last > 0 && layout.getLineBottom(last) > s.height) {
                last--;
            }
            start = 0;
            end = layout.getLineEnd(last);
        } else {
            int lastLine = layout.getLineCount() - 1;
            int bottom = layout.getLineBottom(lastLine);
            int firstLine = lastLine;
            while (firstLine > 0 && bottom - layout.getLineTop(firstLine - 1) <= s.height) {
                firstLine--;
            }
            start = layout.getLineStart(firstLine);
            end = windowLength;
        }
        if (end <= start) {
            end = Math.min(windowLength, start + 1);
        }
        start += ws;
        end += ws;
        String pageText = source.substring(start, end);
        int offset = isNext ? 0 : first.length() - (end - start);
        StaticLayout pageLayout = null;
        if (layoutEnabled) {
            pageLayout = buildLayout(new StringBuilder(pageText), paragraph, firstStart - start, s);
        }
        return new MebPageEntry(pageText, pageLayout, s.paint, s.left, s.top, s.width, s.height, offset);
    }

    /** Sets a laid-out page's text to the current text colour (after a theme change). */
    public void refreshPageFontColor(MebPageEntry entry) {
        LayoutView view = getLayoutView();
        if (entry != null && view != null) {
            entry.setTextColor(view.getTextColor());
        }
    }

    /** Drops the app's annotations from a page before it is reused. */
    public void clearCustomizeNode(MebPageEntry entry) {
        if (entry != null) {
            entry.clearExtraAnnotations();
            entry.setHasFillExtraAnt(false);
        }
    }

    private static CharSequence window(StringBuilder source, int ws, int maxChars) {
        return source.substring(ws, Math.min(source.length(), ws + maxChars));
    }

    private static StaticLayout buildLayout(CharSequence raw, ParagraphData first, int firstStart, Settings s) {
        SpannableStringBuilder text = new SpannableStringBuilder(raw.toString().replace('\r', '\u200B'));
        if (text.length() > 0) {
            text.setSpan(new ParagraphSpacing(s.paragraphExtra), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (first instanceof HtmlDocumentRsp) {
            for (int[] h : ((HtmlDocumentRsp) first).headings) {
                int hs = h[0] + firstStart;
                int he = h[1] + firstStart;
                if (hs < 0 || he > text.length() || hs >= he) {
                    continue;
                }
                text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), hs, he, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new RelativeSizeSpan(1.21f), hs, he, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(s.titleColor), hs, he, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return StaticLayout.Builder.obtain(text, 0, text.length(), s.paint, s.width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, s.lineSpace)
                .setIncludePad(false)
                .build();
    }

    /**
     * Parses simple HTML: paragraphs, divs, list items and line breaks become lines, headings are
     * marked, images are collected with their attributes, entities are decoded, other tags
     * dropped.
     */
    public HtmlDocumentRsp parseHtmlDocument(String html, HtmlParseType type, boolean keepImages, int pageNumber,
            String configuration) {
        HtmlDocumentRsp doc = new HtmlDocumentRsp();
        doc.pageNumber = pageNumber;
        if (html == null) {
            return doc;
        }
        String s = html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", "");
        StringBuilder out = new StringBuilder();
        Matcher m = Pattern.compile("(?s)<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>|<!--.*?-->").matcher(s);
        int pos = 0;
        int headingStart = -1;
        while (m.find()) {
            appendText(out, s.substring(pos, m.start()));
            pos = m.end();
            if (m.group(2) == null) {
                continue;
            }
            boolean closing = m.group(1).length() > 0;
            String tag = m.group(2).toLowerCase();
            if (tag.equals("br")) {
                newLine(out, true);
            } else if (tag.equals("img")) {
                if (keepImages) {
                    HtmlImg img = new HtmlImg();
                    Matcher a = Pattern.compile("([a-zA-Z_:-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)").matcher(m.group(3));
                    while (a.find()) {
                        String v = a.group(2);
                        if (v.startsWith("\"") || v.startsWith("'")) {
                            v = v.substring(1, v.length() - 1);
                        }
                        img.attr(a.group(1).toLowerCase(), decodeEntities(v));
                    }
                    doc.mImageList.add(img);
                }
            } else if (tag.matches("h[1-6]")) {
                if (!closing) {
                    newLine(out, false);
                    headingStart = out.length();
                } else {
                    if (headingStart >= 0 && out.length() > headingStart) {
                        doc.headings.add(new int[] {headingStart, out.length()});
                    }
                    headingStart = -1;
                    newLine(out, false);
                }
            } else if (tag.equals("p") || tag.equals("div") || tag.equals("li") || tag.equals("tr")
                    || tag.equals("blockquote") || tag.equals("section") || tag.equals("title")) {
                newLine(out, false);
            }
        }
        appendText(out, s.substring(pos));
        while (out.length() > 0 && out.charAt(out.length() - 1) == '\n') {
            out.setLength(out.length() - 1);
        }
        doc.text = out.toString();
        doc.style = configuration;
        return doc;
    }

    private static void appendText(StringBuilder out, String raw) {
        String t = decodeEntities(raw.replaceAll("\\s+", " "));
        if (out.length() == 0 || out.charAt(out.length() - 1) == '\n') {
            t = t.replaceAll("^ +", "");
        }
        out.append(t);
    }

    private static void newLine(StringBuilder out, boolean always) {
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
        if (out.length() > 0 && (always || out.charAt(out.length() - 1) != '\n')) {
            out.append('\n');
        }
    }

    private static String decodeEntities(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|[a-zA-Z]+);").matcher(s);
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x")) {
                r = String.valueOf((char) Integer.parseInt(e.substring(2), 16));
            } else if (e.startsWith("#")) {
                r = String.valueOf((char) Integer.parseInt(e.substring(1)));
            } else if (e.equals("nbsp")) {
                r = " ";
            } else if (e.equals("lt")) {
                r = "<";
            } else if (e.equals("gt")) {
                r = ">";
            } else if (e.equals("amp")) {
                r = "&";
            } else if (e.equals("quot")) {
                r = "\"";
            } else if (e.equals("apos")) {
                r = "'";
            } else {
                r = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Adds the paragraph spacing below each line that ends a paragraph. */
    private static final class ParagraphSpacing implements LineHeightSpan {
        private final int extra;

        ParagraphSpacing(int extra) {
            this.extra = extra;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                Paint.FontMetricsInt fm) {
            if (extra > 0 && end > start && text.charAt(end - 1) == '\n') {
                fm.descent += extra;
                fm.bottom += extra;
            }
        }
    }

    /** The layout values read from the current LayoutView (or defaults without one). */
    static final class Settings {
        final TextPaint paint;
        final int width;
        final int height;
        final float left;
        final float top;
        final float lineSpace;
        final int paragraphExtra;
        final int titleColor;

        Settings(LayoutView view) {
            if (view != null) {
                paint = view.newTextPaint();
                width = view.getContentWidth();
                height = view.getContentHeight();
                left = view.getContentLeft();
                top = view.getContentTop();
                lineSpace = view.getLineSpace();
                paragraphExtra = (int) (view.getParagraphSpace() * paint.getTextSize());
                titleColor = view.getTitleColor();
            } else {
                paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(24);
                width = 480;
                height = 760;
                left = 0;
                top = 0;
                lineSpace = 1.34f;
                paragraphExtra = 8;
                titleColor = 0xFF000000;
            }
        }

        /** Text beyond about twice what a page holds is not gathered. */
        int maxChars() {
            float size = Math.max(1f, paint.getTextSize());
            int perLine = (int) (width / (size * 0.5f)) + 1;
            int lines = (int) (height / (size * lineSpace)) + 1;
            return Math.max(64, perLine * lines * 2);
        }
    }
}
