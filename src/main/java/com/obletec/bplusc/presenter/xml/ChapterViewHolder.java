package com.obletec.bplusc.presenter.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Parses a cached response XML file into a {@link ResponseData} tree.
 */
public class ChapterViewHolder
{
    /**
     * path is not read here. The first start tag becomes the root, and a document with no element
     * gives null.
     */
    public ResponseData parse(InputStream is, String path) throws Exception
    {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        ArrayList<ResponseNode> stack = new ArrayList<ResponseNode>();
        ResponseNode root = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT)
        {
            if (event == XmlPullParser.START_TAG)
            {
                ResponseNode node = new ResponseNode(parser.getName());
                if (stack.isEmpty())
                {
                    root = node;
                }
                else
                {
                    stack.get(stack.size() - 1).addChild(node);
                }
                stack.add(node);
            }
            else if (event == XmlPullParser.TEXT && !stack.isEmpty())
            {
                // Text outside any element is skipped. Text that arrives in several events is
                // joined before the end tag trims it.
                stack.get(stack.size() - 1).appendText(parser.getText());
            }
            else if (event == XmlPullParser.END_TAG)
            {
                // Trimming at the end tag means indentation around child elements leaves a parent
                // without text with the value "".
                stack.remove(stack.size() - 1).trimText();
            }
            event = parser.next();
        }
        return root == null ? null : new ResponseData(root);
    }
}
