package com.obletec.bplusc.shakelottery;

import android.content.Context;

import com.obletec.bplusc.web.JSWebView;

/**
 * The shake result page's web view: a JSWebView whose page refresh reloads the result page.
 */
class ResultWebView extends JSWebView {
    final ResultDialog owner;

    ResultWebView(Context context, ResultDialog owner) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void refreshView() {
        // A refresh asked for by the page reloads the result page through ResultDialog.
        owner.reload();
    }
}
