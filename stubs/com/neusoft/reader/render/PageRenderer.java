// Stand-in for the Neusoft reading engine (com.neusoft.reader.render): imported by the online
// reader, which draws pages with its own reader.book.PageRenderer; no call is made on this type.
package com.neusoft.reader.render;

public class PageRenderer {
}
