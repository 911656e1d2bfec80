package com.obletec.bplusc.httpservice.block.parser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.constant.RequestType;
import com.obletec.bplusc.presenter.DownloadContentPresenter;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;
import com.obletec.bplusc.view.ShelfItemData;

import java.util.ArrayList;

/**
 * Reads the welcome page block of a portal answer: how the welcome pages are rotated
 * (pollingType, pollingTime) and its items (WelcomeItem: showType, detailUrl, imageUrl,
 * shareText, onlineUrl). The items' images are fetched into the image cache; when the last one
 * arrived, the handler gets an empty message (the rows can then be stored).
 */
public class BlockDataParser
{
    final Context context;

    final Handler handler;

    /**
     * One list, reused. Every getWelcomeItems call clears and returns this same instance, so an
     * earlier result changes with it.
     */
    final ArrayList items = new ArrayList();

    int pendingImages;

    public BlockDataParser(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    public String getPollingType(ResponseData response)
    {
        return firstValue(response, "pollingType");
    }

    public String getPollingTime(ResponseData response)
    {
        return firstValue(response, "pollingTime");
    }

    public ArrayList getWelcomeItems(ResponseData response)
    {
        // Cleared first, so a null answer returns an empty list rather than the previous items.
        items.clear();
        if (response == null || response.getRoot() == null)
        {
            return items;
        }
        ArrayList nodes = new ArrayList();
        collect(response.getRoot(), "WelcomeItem", nodes);
        for (int i = 0; i < nodes.size(); i++)
        {
            ResponseNode node = (ResponseNode) nodes.get(i);
            ShelfItemData item = new ShelfItemData();
            item.showType = node.getChildValue("showType");
            item.detailUrl = node.getChildValue("detailUrl");
            item.shareText = node.getChildValue("shareText");
            item.onlineUrl = node.getChildValue("onlineUrl");
            items.add(item);
        }
        // Set to the full count before any request is sent, so an image that arrives early cannot
        // reach zero too soon. With 3 items, the handler is told after the third callback, whether
        // it succeeded or failed.
        pendingImages = nodes.size();
        for (int i = 0; i < nodes.size(); i++)
        {
            String imageUrl = ((ResponseNode) nodes.get(i)).getChildValue("imageUrl");
            // The item at the same index gets this image, so both loops must go over nodes in the
            // same order.
            DownloadContentPresenter presenter = new DownloadContentPresenter(context,
                    new WelcomeImageHandler(this, (ShelfItemData) items.get(i)),
                    RequestType.DOWNLOAD_IMAGE_HTTP);
            Bundle bundle = new Bundle();
            bundle.putString("url", imageUrl);
            presenter.sendRequestWithBundle(bundle);
        }
        return items;
    }

    /** One welcome image arrived (or failed); after the last one the handler is told. */
    final synchronized void onImageDone()
    {
        // Synchronized so that two image callbacks cannot lose a decrement.
        pendingImages--;
        if (pendingImages == 0 && handler != null)
        {
            handler.sendEmptyMessage(0);
        }
    }

    private static String firstValue(ResponseData response, String name)
    {
        if (response == null || response.getRoot() == null)
        {
            return null;
        }
        // Only the first match anywhere in the tree counts.
        ResponseNode node = response.getRoot().findFirst(name);
        return node == null ? null : node.getValue();
    }

    private static void collect(ResponseNode node, String name, ArrayList out)
    {
        // The search stops at a match: a WelcomeItem nested inside another one is not collected.
        if (name.equals(node.getName()))
        {
            out.add(node);
            return;
        }
        ArrayList children = node.getChildNodes();
        for (int i = 0; children != null && i < children.size(); i++)
        {
            collect((ResponseNode) children.get(i), name, out);
        }
    }
}
