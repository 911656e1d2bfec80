/*
 * Contact picker over the ContactsContract Data table. onResume shows the progress dialog and
 * starts a thread on run(), which queries phone rows whose display name or number contains the
 * search box text into cursor. run then sends PickContacts20Handler 0 on success or -1 otherwise,
 * and the handler calls updateList, which wraps cursor in a new PickContacts20Adapter. The adapter
 * marks the exact-match row and fills selectedText, checkedPosition and selectionDone;
 * PickContacts20ConfirmListener splits selectedText into the returned name and number.
 * updateButtons restyles the confirm and cancel buttons to match whether confirm is enabled.
 */
package com.obletec.bplusc.contacts;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

public class PickContactsNew20 extends ListActivity implements Runnable
{
    private PickContacts20Adapter adapter;
    private TextView cancelButton;
    
    private TextView titleText;
    private ImageView backButton;

    final String displayNameColumn = Phone.DISPLAY_NAME;
    final String sortOrder = "display_name COLLATE LOCALIZED ASC";

    TextView confirmButton;
    Intent intent = null;
    /**
     * Result of the latest query; it is assigned on the loader thread, read on the UI thread by
     * the handler and updateList, and closed in onDestroy.
     */
    Cursor cursor = null;
    /**
     * The first cursor queried with an empty filter; later searches replace cursor but keep this
     * one, which updateList scans to restore a selection.
     */
    private Cursor allContactsCursor = null;

    String selectedText = "";
    EditTextWithDel searchBox = null;

    private LoadingDialog progressDialog = null;
    Thread loaderThread = null;
    PickContacts20ViewHolder lastHolder; 

    TextView emptyView; 

    private final String logTag ="PickContactsNew20"; 
    final int noPosition = -1;
    int checkedPosition = noPosition;
    int restorePosition = noPosition;
    /**
     * Selection in "name:\nnumber" form that updateList looks up in allContactsCursor.
     */
    String pendingSelection = "";
    ListView listView = null;
    /**
     * 0 until the adapter checks a matching row, then 1.
     */
    int selectionDone = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_picker_new);
        
        titleText = (TextView) findViewById(R.id.titlebar_text);
        titleText.setText(this.getResources().getString(R.string.rcm_book_friends));
        
        backButton = (ImageView)findViewById(R.id.titlebar_level_2_back_button);
        backButton.setOnClickListener(new PickContacts20BackListener(this));


        progressDialog = new LoadingDialog(this, false);
        progressDialog.setMessage(getString(R.string.picker_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        emptyView = (TextView) findViewById(R.id.emptyPicker);

        confirmButton = (TextView) findViewById(R.id.picker_button_confirm);
        cancelButton = (TextView) findViewById(R.id.picker_button_cancel);
        listView = getListView();

        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new PickContacts20ItemClickListener(this));
        
        searchBox = (EditTextWithDel)findViewById(R.id.picker_search);
        searchBox.setDrawables(null, null, null, null, false);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchBox.setOnClickListener(new PickContacts20SearchClickListener(this));

        searchBox.setOnKeyListener(new PickContacts20SearchKeyListener(this));

        searchBox.addTextChangedListener(new PickContacts20SearchWatcher(this));

        // Placeholder text without a line break; if it were confirmed unchanged, the listener
        // would return it whole as the number with an empty name.
        selectedText =  this.getString(R.string.pickcontactsnew_noophonenumber);

        if (confirmButton != null)
        {
            confirmButton.setEnabled(false);
            updateButtons(confirmButton);
            confirmButton.setOnClickListener(confirmListener);
        }
        if (cancelButton != null) cancelButton.setOnClickListener(cancelListener);
        
        AppSettings.init(this);
    }
    
    /**
     * Styles both buttons from the enabled state of the given view. Enabled makes confirm
     * highlighted and clickable with a plain cancel button; disabled swaps the colours and makes
     * confirm unclickable. confirmButton and cancelButton are restyled whatever view is passed,
     * and cancelButton must already be set.
     */
    void updateButtons( TextView button)
    {
        if (button.isEnabled())
        {
            confirmButton.setBackgroundColor(getResources().getColor(R.color.delete_text_color));
            confirmButton.setTextColor(getResources().getColor(R.color.white));
            confirmButton.setClickable(true);
            cancelButton.setBackgroundColor(getResources().getColor(R.color.white));
            cancelButton.setTextColor(getResources().getColor(R.color.cmalertdialog_cancelbtn_text_color));
        }
        else
        {
            confirmButton.setBackgroundColor(getResources().getColor(R.color.white));
            confirmButton.setTextColor(getResources().getColor(R.color.chapterlist_interal_line));
            confirmButton.setClickable(false);
            cancelButton.setBackgroundColor(getResources().getColor(R.color.delete_text_color));
            cancelButton.setTextColor(getResources().getColor(R.color.white));
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        if (confirmButton != null)
        {
            confirmButton.setEnabled(false);
            updateButtons(confirmButton);
        }
        progressDialog.show();
        loaderThread = new Thread(this);
        loaderThread.start();
    }

    /**
     * AND binds tighter than OR, so the selection reads (name LIKE ? AND phone mimetype) OR
     * (number LIKE ? AND phone mimetype). Both arguments carry the same %filter% pattern, so the
     * filter "55" matches a contact named Ann whose number is 555-1234.
     */
    private void queryContacts(final String searchFilter)
    {
        String[] projection;
        String selection;
        String[] selectionArgs;

        projection = new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone._ID };

        selection = Phone.DISPLAY_NAME
            + " like ? AND mimetype = 'vnd.android.cursor.item/phone_v2' OR "
            + Phone.NUMBER
            + " like ? AND mimetype = 'vnd.android.cursor.item/phone_v2'";
        selectionArgs = new String[] { "%" + searchFilter + "%", "%" + searchFilter + "%" };
        cursor = getContentResolver().query(Data.CONTENT_URI, projection,
            selection, selectionArgs, sortOrder);
        // Only the first empty-filter cursor is kept.
        if (allContactsCursor == null && "".equals(searchFilter)) allContactsCursor = cursor;

    }

    @Override
    protected void onDestroy()
    {
        adapter = null;
        if (cursor != null) 
        {
            cursor.close();
            cursor = null;
        }
        intent = null;
        searchBox = null;
        progressDialog = null;
        
        super.onDestroy();
        
    }
    
    private View.OnClickListener confirmListener = new PickContacts20ConfirmListener(this);

    private View.OnClickListener cancelListener = new PickContacts20CancelListener(this);

    final void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isDialogShowing())
        {
            progressDialog.dismissDialog();
        }
    }

    private Handler handler = new PickContacts20Handler(this);

    @Override
    public void run()
    {
        // Stays -1 when the query throws or returns null, which makes the handler show the
        // permissions toast.
        int result = -1;
        try
        {
            Logger.debug(logTag, "Search filter =" + searchBox.getText().toString());
            queryContacts(searchBox.getText().toString());
            if (cursor != null)
            {
                result = 0;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(result);
    }

    public void updateList()
    {
        cursor.moveToFirst();
        adapter = new PickContacts20Adapter(this, this, cursor);
        setListAdapter(adapter);

        // Confirm starts disabled for the new list when no match is pending; highlightMatch
        // re-enables it once a bound row matches the search.
        if ( checkedPosition == -1)
        {
            confirmButton.setEnabled(false);
            updateButtons(confirmButton);
        }

        // Looks up pendingSelection in the unfiltered cursor. For "Ann:\n555", the scan wants the
        // row whose number column is "555" and whose name column is "Ann", and uses its index.
        // Without a match, restorePosition keeps its earlier value, and an empty cursor ends the
        // loop at once.
        if (searchBox.getText().toString().equals("") && restorePosition >= 0)
        {
            allContactsCursor.moveToFirst();
            int index = 0;
            while(allContactsCursor.getCount() != 0)
            {
                if (allContactsCursor.getString(0).equals(pendingSelection.split(":\n")[1]) &&
                    allContactsCursor.getString(1).equals(pendingSelection.split(":\n")[0])
                   )
                {
                    restorePosition = index;
                    break;
                }
                index++;
                if (!allContactsCursor.moveToNext()) break;
            }

            // With an empty search, the shown list comes from the same query and sort order as
            // allContactsCursor, so the index names the same row.
            listView.setItemChecked(restorePosition, true);
            selectedText = pendingSelection;
            if (confirmButton != null)
            {
                confirmButton.setEnabled(true);
                updateButtons(confirmButton);
            }
        }

    }


}
