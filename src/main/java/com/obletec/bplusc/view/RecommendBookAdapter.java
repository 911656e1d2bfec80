/*
 * Feeds a list of books to a list view, inflating one row per item with a cached view holder and
 * filling in cover, name and progress text. A cover is decoded from the image cache when it is
 * there or when there is no network; otherwise a background download into the cache is started and
 * the row shows no cover for now. The first time any cover bitmap is set, message 291 is sent to
 * the handler passed with setItems. Before setItems the adapter reports ten empty rows.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.ImageDownloadTask;
import com.obletec.bplusc.util.StorageUtil;
import com.norvovik.client.R;

import java.util.List;

public class RecommendBookAdapter extends BaseAdapter
{
    /** 上下文 */
    private Context context;

    /** BookItem的列表 */
    private List items;

    /** Handler引用 */
    private Handler handler;

    /** 是否已向handler发送过封面加载消息 */
    private boolean imageRequested;

    public RecommendBookAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // With no list set, ten rows are reported and bindItem leaves them unfilled.
        return (items == null) ? 10 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return (items == null) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // This fresh holder is only filled when a row is inflated; a recycled row's holder comes
        // from its tag instead.
        BookViewHolder holder = new BookViewHolder();
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.recommend_book_item, null);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.book_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.book_item_name);
            holder.record = (TextView) convertView.findViewById(R.id.book_item_record);
            convertView.setTag(holder);
        }
        else
        {
            holder = (BookViewHolder) convertView.getTag();
        }

        bindItem(holder, position);

        return convertView;
    }

    private void bindItem(BookViewHolder holder, int position)
    {
        // Rows are left as inflated until a non-empty list is set; this also keeps the handler,
        // set along with the list, from being used while null.
        if (items == null || items.size() == 0)
        {
            return;
        }

        // Items must be BookInfo instances, since each is cast before reading.
        String coverUrl = ((BookInfo) items.get(position)).getCoverUrl();
        Bitmap coverImage = loadCover(coverUrl);
        if (coverImage != null)
        {
            holder.icon.setImageBitmap(coverImage);
            // 首次加载到封面时向handler发送一次消息
            if (!imageRequested)
            {
                handler.sendEmptyMessage(291);
                imageRequested = true;
            }
        }
        holder.name.setText(((BookInfo) items.get(position)).getBookName());
        holder.record.setText(((BookInfo) items.get(position)).getPercent());
    }

    /** 加载item cover */
    private Bitmap loadCover(String iconUrl)
    {
        // Returns null when no file name can be derived from the URL, so the row gets no cover.
        String fileName = StorageUtil.getImageFileName(iconUrl);
        if (fileName != null)
        {
            String cachePath = StorageUtil.getImagePath() + fileName;
            // 检查缓存中是否已经有图片了
            if (FileUtil.exists(cachePath) || !NetworkManager.getInstance().isNetworkAvailable())
            {
                // 缓存中有图片或无网络：从缓存路径加载
                int screenWidth = AppConfig.getScreenWidth();
                Bitmap bitmap ;
                //屏幕宽度小于480的情况下，对bitmap压缩
                if(screenWidth < 480)
                {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // A sample size of 2 halves each dimension, so a 400x600 cover decodes to
                    // 200x300, and RGB_565 uses 2 bytes per pixel instead of 4.
                    options.inSampleSize = 2;
                    bitmap = BitmapFactory.decodeFile(cachePath, options);
                }
                else
                {
                    bitmap = BitmapFactory.decodeFile(cachePath);
                }

                return bitmap;
            }
            else
            {
                // 异步获取远程图片并缓存
                new ImageDownloadTask(context).execute(iconUrl, cachePath);
            }
        }
        return null;
    }

    /** 刷新 */
    public void refresh()
    {
        notifyDataSetChanged();
    }

    /** 设置item列表 */
    public void setItems(List itemList, Handler handler)
    {
        this.items = itemList;
        this.handler = handler;
        notifyDataSetChanged();
    }

}
