/*
 * Builds a one-row list with a title and a download button for a single fascicle, and sends the
 * order request when a fascicle download is started. The constructor stores the ids and the title,
 * and then initView inflates the list and attaches a FascicleBlockAdapter that reads title,
 * fascicleMode and items from this object. initView also takes the content and order presenters
 * from the hosting activity. The click listener and the login listener are each created with a
 * reference to this block.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.bplusc.login.LoginCallback2;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.ContentPresenter;
import com.obletec.bplusc.presenter.OrderPresenter;
import com.norvovik.client.R;

import java.util.HashMap;
import java.util.List;

public class FascicleBlock
{
    private ListView listView;
    private LayoutInflater inflater;
    FascicleViewHolder viewHolder = null;

    public FascicleBlockAdapter adapter;
    Context context;
    /**
     * When true, the adapter sets the fascicle download label on the button; when false, the
     * button keeps the text from the layout.
     */
    boolean fascicleMode = false;

    List items = null;

    private String simSi;
    private String sToken;
    private int counter;

    private String contentId = null;
    private String subjectId = null;
    private String fascicleId = null;
    String title;
    private String productId;
    Dialog dialog;

    private ContentPresenter syncPresenter;
    private OrderPresenter downloadPresenter;

    public FascicleBlock(Context context, Dialog dialog, String simSi, String contentId, String subjectId,
            String fascicleId, String title, String productId, boolean isNeedSession, boolean isFascicleList,
            String counter, String urlPara, List items, String isPreDownload)
    {
        this.context = context;
        this.contentId = contentId;
        this.subjectId = subjectId;
        this.fascicleId = fascicleId;
        this.title = title;
        this.productId = productId;
        this.dialog = dialog;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fascicleMode = isFascicleList;
        this.items = items;

        initView();
    }

    private void initView()
    {
        LinearLayout linnerlayout = (LinearLayout) inflater.inflate(R.layout.single_list_block, null);
        listView = (ListView) linnerlayout.findViewById(R.id.block_inner_list);
        listView.setFocusable(false);

        adapter = new FascicleBlockAdapter(this, context);
        listView.setAdapter(adapter);

        // The context must be a LocalBookShelfFascicleList, because both presenters are read from
        // its fields; with any other context this cast throws ClassCastException.
        syncPresenter = ((LocalBookShelfFascicleList) context).contentPresenter;
        downloadPresenter = ((LocalBookShelfFascicleList) context).orderPresenter;
    }

    /**
     * Field initializers run before the constructor body, so this listener receives the block
     * before any of the block's fields are assigned.
     */
    View.OnClickListener downloadClickListener = new ClickAreaListener(this);

    LoginCallback2 loginListener = new UpdateReceiver(this);

    // 发送订购请求
    public void startFascicleDownload()
    {

        // The order is sent through the activity's orderPresenter with the product, content and
        // fascicle ids, counter, simsi and stoken, a null verification code, and the encoded
        // msisdn as a header map under the key "hesders".
        Bundle bundleOrder = new Bundle();

        bundleOrder.putString("productId", productId);
        bundleOrder.putString("contentId", contentId);
        bundleOrder.putString("fascicleId", fascicleId);
        bundleOrder.putInt("counter", counter);

        bundleOrder.putString("simsi", simSi);
        bundleOrder.putString("stoken", sToken);

        bundleOrder.putString("verifyCode", null);

        HashMap msisdn = new HashMap();
        msisdn.put("x-obletec-msisdn", LoginModel.getEncodedMsisdn());
        bundleOrder.putSerializable("hesders", msisdn);

        downloadPresenter.sendRequestWithBundle(bundleOrder);
    }

}
