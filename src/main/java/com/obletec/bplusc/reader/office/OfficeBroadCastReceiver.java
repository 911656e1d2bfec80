/*
 * Records reading progress reported for office documents: when the broadcast's action matches, the
 * page number and page count carried in the intent become a one-decimal percentage string. That
 * string is stored with the page number for the file path through the bookshelf database manager.
 */
package com.obletec.bplusc.reader.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.bookshelf.BookshelfDbManager;

import java.math.BigDecimal;

/**
 * 
 * office广播
 * 
 */
public class OfficeBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        int pageCount = intent.getIntExtra("OFFICEPAGECOUNT", 0);
        int pageNum = intent.getIntExtra("PAGENUM", 1);
        String filePath = intent.getStringExtra("FILEPATH");
        if ("office_broadcast_receivercom.norvovik.client".equals(strAction)) {
            // Zero, which is also the default when the count extra is missing, would divide by
            // zero in percentOf, so such broadcasts store nothing.
            if(pageCount == 0) return;
            String percent = percentOf(pageNum, pageCount);
            BookshelfDbManager.getInstance(context).updateReadProgress(filePath, "", null, String.valueOf(pageNum),
                    percent);

        }
    }

    /**
     * 
     * 格式化占比
     * 
     * @param num
     *            数量
     * @param total
     *            总数
     * @return 格式化占比
     */
    private String percentOf(float num, float total) {
        StringBuilder percent = new StringBuilder();
        float percentNum = num / total;
        String percentValueString = String.valueOf(percentNum * 100);
        // Half-even rounding to one decimal: page 1 of 16 gives 6.25, which is stored as "6.2%".
        BigDecimal percentDecimal = new BigDecimal(percentValueString).setScale(1,
                BigDecimal.ROUND_HALF_EVEN);
        percent.append(percentDecimal.toString()).append("%");
        return percent.toString();
    }
}
