// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// what parseHtmlDocument parses.
package com.neusoft.html;

public enum HtmlParseType {
    PARSE_MEB_BOOK, PARSE_HTML
}
