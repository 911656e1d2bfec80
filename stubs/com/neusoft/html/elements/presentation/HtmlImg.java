// Stand-in for the Neusoft reading engine (com.neusoft.html.*):
// an <img> of a parsed document with its attributes (src, width, height, filepath, ...).
package com.neusoft.html.elements.presentation;

import java.util.LinkedHashMap;
import java.util.Map;

public class HtmlImg {

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public String attr(String key) {
        return attributes.get(key);
    }

    public HtmlImg attr(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
