/*
 * Handles the reply to a content delete request: on a zero state it removes the content's rows
 * from the controller's database and from the bookshelf, then broadcasts the removed id so
 * listeners can drop it too.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Intent;

import com.obletec.bplusc.bookshelf.BookshelfDbManager;
import com.obletec.bplusc.util.StringUtils;

/**
 * Callback for deleting content
 *
 */
class ContentDeleteCallback implements DownloadContentCallback
{
    final DownloadContentController controller;

    ContentDeleteCallback(DownloadContentController controller)
    {
        this.controller = controller;
    }

    @Override
    public void onDownloadResponse(String state, String contentId)
    {
        // A state that parses to anything but 0, or a null id, leaves all data in place and sends
        // no broadcast.
        if (StringUtils.toInt(state) == 0 && contentId != null)
        {
            String[] args =
            { String.valueOf(contentId) };
            // 删除内容库数据
            controller.database.delete("content_id= ?", args);
            // 删除图书馆数据
            BookshelfDbManager.getInstance(DownloadContentController.sContext).deleteBook(contentId);
            // 发送删除广播
            Intent intent = new Intent("action_preset_book_delcom.norvovik.client");
            intent.putExtra("CONTENT_ID_TAG", contentId);
            DownloadContentController.sContext.sendBroadcast(intent);
        }
    }
}
