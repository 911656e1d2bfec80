package com.obletec.bplusc.presenter.xml;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A parsed response document. Nodes are read by a dotted path from the root element, e.g.
 * getNodes("Response.GetUserNotesRsp.ContentNoteInfoList.ContentNoteInfo"); a path that matches
 * nothing gives null.
 */
public class ResponseData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ResponseNode root;

    public ResponseData(ResponseNode root)
    {
        this.root = root;
    }

    public ResponseNode getRoot()
    {
        return root;
    }

    /**
     * The first path segment must name the root itself, e.g. "Response". ResponseNode.getChildren
     * resolves the rest, and a path made of the root name alone gives a one-element list.
     */
    public ArrayList<ResponseNode> getNodes(String path)
    {
        if (root == null || path == null)
        {
            return null;
        }
        int dot = path.indexOf('.');
        String first = dot < 0 ? path : path.substring(0, dot);
        // A wrong root name gives null rather than a search deeper in the tree.
        if (!first.equals(root.getName()))
        {
            return null;
        }
        if (dot < 0)
        {
            ArrayList<ResponseNode> list = new ArrayList<ResponseNode>();
            list.add(root);
            return list;
        }
        return root.getChildren(path.substring(dot + 1));
    }

    /**
     * findNodes, getNodeList and findElements all do the same lookup as getNodes.
     */
    public ArrayList<ResponseNode> findNodes(String path)
    {
        return getNodes(path);
    }

    public ArrayList<ResponseNode> getNodeList(String path)
    {
        return getNodes(path);
    }

    public ArrayList<ResponseNode> findElements(String path)
    {
        return getNodes(path);
    }

    /** Text of the first node at the path, or null. */
    public String getValue(String path)
    {
        ArrayList<ResponseNode> nodes = getNodes(path);
        // getNodes never gives an empty list, so a non-null result always has a first node.
        return nodes == null ? null : nodes.get(0).getValue();
    }

    /** Drops the tree; the document reads as empty afterwards. */
    public void release()
    {
        // After this, getRoot, getNodes and getValue all give null.
        root = null;
    }

    public void reset()
    {
        release();
    }

    public void clear()
    {
        release();
    }

    public void clearResult()
    {
        release();
    }

    public void recycle()
    {
        release();
    }
}
