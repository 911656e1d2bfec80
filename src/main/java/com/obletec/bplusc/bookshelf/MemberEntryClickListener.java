package com.obletec.bplusc.bookshelf;

import android.content.Intent;
import android.view.View;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.web.CommonWebPage;

/**
 * A tap on the member banner opens the member page through the login flow.
 */
class MemberEntryClickListener implements View.OnClickListener
{
    final BookshelfHeaderMemberEntry entry;

    MemberEntryClickListener(BookshelfHeaderMemberEntry entry)
    {
        this.entry = entry;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(entry.context, CommonWebPage.class);
        intent.putExtra("URL", entry.url);
        intent.putExtra("right_icon", CommonWebPage.TOP_TITLE_ID_BOOKSTORE);
        // A context that is not a CMActivity, such as an application context, falls back to the
        // activity in front.
        CMActivity activity = entry.context instanceof CMActivity ? (CMActivity) entry.context
                : CMActivity.getCurrentActivity();
        // The intent is handed to the login flow instead of being started here.
        LoginManager.getInstance(activity).startLogin(entry.context, intent);
    }
}
