package com.obletec.bplusc.presenter.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One element of a response XML tree: its name, its text and its child elements.
 * Child lookups take a dotted path relative to this node ("NoteInfoList.NoteInfo") and return
 * null when nothing matches.
 */
public class ResponseNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    /**
     * The value starts as "", so an element with no text reads as "", never null.
     */
    private String value = "";
    private final ArrayList<ResponseNode> children = new ArrayList<ResponseNode>();

    public ResponseNode(String name)
    {
        this.name = name;
    }

    void appendText(String text)
    {
        // Text may arrive in several events. The pieces are joined here and trimmed once at the
        // end tag.
        value = value + text;
    }

    void trimText()
    {
        value = value.trim();
    }

    void addChild(ResponseNode child)
    {
        children.add(child);
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String getText()
    {
        return value;
    }

    /**
     * Each path part moves one level down across all the nodes found so far, so "A.B" collects
     * every B under every A in document order. No match gives null, not an empty list.
     */
    public ArrayList<ResponseNode> getChildren(String path)
    {
        ArrayList<ResponseNode> current = new ArrayList<ResponseNode>();
        current.add(this);
        for (String part : path.split("\\."))
        {
            ArrayList<ResponseNode> next = new ArrayList<ResponseNode>();
            for (ResponseNode node : current)
            {
                for (ResponseNode child : node.children)
                {
                    if (child.name.equals(part))
                    {
                        next.add(child);
                    }
                }
            }
            current = next;
        }
        return current.isEmpty() ? null : current;
    }

    /** All child elements. */
    public ArrayList<ResponseNode> getChildNodes()
    {
        // Returns the live list, not a copy, so a change made by a caller changes the tree.
        return children;
    }

    /** The first element of this name in the subtree (depth first), or null. */
    public ResponseNode findFirst(String elementName)
    {
        for (ResponseNode child : children)
        {
            // A matching child is returned before its own descendants are searched. This node's
            // own name is never compared.
            ResponseNode found = child.name.equals(elementName) ? child : child.findFirst(elementName);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** Text of the first child element of this name, or null. */
    public String getChildValue(String elementName)
    {
        // Only direct children are checked. A child that is present but empty gives "", not null.
        for (ResponseNode child : children)
        {
            if (child.name.equals(elementName))
            {
                return child.value;
            }
        }
        return null;
    }

    /**
     * getChildList and findNodes do the same lookup as getChildren.
     */
    public ArrayList<ResponseNode> getChildList(String path)
    {
        return getChildren(path);
    }

    public ArrayList<ResponseNode> findNodes(String path)
    {
        return getChildren(path);
    }
}
