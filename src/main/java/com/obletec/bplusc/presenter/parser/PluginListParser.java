package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.presenter.xml.ChapterViewHolder;
import com.obletec.bplusc.presenter.xml.ResponseData;
import com.obletec.bplusc.presenter.xml.ResponseNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a getPluginList answer file,
 * Response.GetPluginListRsp.PluginInfoList.PluginInfo{pluginId, version, size, downloadUrl,
 * packageName}, and deletes the file. An unreadable file gives an empty list.
 */
public class PluginListParser
{
    /**
     * The file is deleted after reading in every case, even when it could not be parsed.
     */
    public static List<PluginInfoData> parse(String path)
    {
        List<PluginInfoData> list = new ArrayList<PluginInfoData>();
        FileInputStream is = null;
        try
        {
            is = new FileInputStream(path);
            ResponseData doc = new ChapterViewHolder().parse(is, path);
            ArrayList<ResponseNode> nodes = doc == null ? null
                    : doc.getNodes("Response.GetPluginListRsp.PluginInfoList.PluginInfo");
            if (nodes != null)
            {
                for (ResponseNode node : nodes)
                {
                    PluginInfoData data = new PluginInfoData();
                    data.pluginId = node.getChildValue("pluginId");
                    data.version = node.getChildValue("version");
                    data.size = node.getChildValue("size");
                    // totalSize starts equal to size, both as the raw text.
                    data.totalSize = data.size;
                    data.downloadUrl = node.getChildValue("downloadUrl");
                    data.packageName = node.getChildValue("packageName");
                    // Entries without a pluginId are dropped.
                    if (data.pluginId != null)
                    {
                        list.add(data);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An error stops the reading, but the plugins collected before it are still returned.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Deletion runs after the stream is closed, and a failed delete is not reported.
            new File(path).delete();
        }
        return list;
    }
}
