/*
 * Contact picker built on the legacy Contacts.People and Contacts.Phones provider. onResume shows
 * the progress dialog, copies the search text into loaderFilter and starts a thread on run(),
 * which calls buildDisplayItems. queryContacts produces one "name:\n number" string per phone of
 * every person whose name contains the filter; entries carrying the "N" no-number marker are
 * dropped, and the rest become displayItems. run then posts message 0 to handler. updateList shows
 * displayItems through an ArrayAdapter and checks the exact-match or restored row. noNumberText
 * holds the chosen row text that PickContactsNewConfirmListener splits into a name and a number.
 */
package com.obletec.bplusc.contacts;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.view.EditTextWithDel;
import com.obletec.bplusc.view.LoadingDialog;
import com.norvovik.client.R;

public class PickContactsNew extends ListActivity implements Runnable
{
    String logTag = "PickContactsNew";
    private Context context;
    private TextView cancelButton;
         
    private TextView titleText;
    private ImageView backButton;

    /**
     * Of these columns, queryContacts reads only _ID (by name) and NAME (as column 1).
     */
    private final String[] projection = new String[] { 
            Contacts.People._ID, Contacts.People.NAME,
            Contacts.Phones.NUMBER,
            Contacts.Phones.TYPE,
            Contacts.Phones.LABEL,
            Contacts.People.PRIMARY_PHONE_ID
    };
    
    final String sortKey = Contacts.People.NAME;
    /**
     * Sorts by name using the device locale's collation, ascending.
     */
    final String sortOrder = sortKey + " COLLATE LOCALIZED ASC";

    final int singleChoice = android.widget.ListView.CHOICE_MODE_SINGLE;
    private String[] queryResults = {};
    TextView confirmButton;
    Intent resultIntent = null;

    private ContentResolver resolver = null;
    private Cursor peopleCursor       = null;  
    private Cursor listCursor         = null;

    /**
     * Text of the selected row in "name:\n number" form, split by the confirm listener. It starts
     * as the no-phone-number string and is overwritten by queryContacts on an exact name match or
     * by updateList from restoreText. It is volatile because the loader thread writes it.
     */
    volatile String noNumberText = "";
    Boolean hasSearchFilter = true;
    EditTextWithDel searchBox = null;

    private LoadingDialog progressDialog = null;
    Thread loaderThread = null;
    /**
     * The search text, read from the search box on the UI thread before a loader thread starts;
     * the loader that runs last queries with the latest one.
     */
    volatile String loaderFilter = "";
    
    /**
     * Written by the loader thread in buildDisplayItems and read on the UI thread in updateList,
     * hence volatile.
     */
    private volatile String[] displayItems = {};
    final int noPosition = -1;
    /**
     * Index into queryContacts' result of the row whose name equals the filter exactly, or -1 when
     * there is none; updateList applies it once and resets it.
     */
    private volatile int checkedPosition = noPosition;
    /**
     * Row and text that updateList re-applies when the search box is empty; -1 means there is
     * nothing to restore.
     */
    int restorePosition = noPosition;
    String restoreText = "";
    private ListView listView = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        context = this;
        
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.contact_picker_new);
        
        titleText = (TextView) findViewById(R.id.titlebar_text);
        titleText.setText(this.getResources().getString(R.string.rcm_book_friends));
        backButton = (ImageView)findViewById(R.id.titlebar_level_2_back_button);
        backButton.setOnClickListener(backListener);

        noNumberText = getString(R.string.pickcontactsnew_noophonenumber);
        progressDialog = new LoadingDialog(this, false);
        progressDialog.setMessage(getString(R.string.picker_please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);

        listView = getListView();
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(singleChoice);
        
        listView.setOnItemClickListener(new PickContactsNewItemClickListener(this));

        searchBox = (EditTextWithDel)findViewById(R.id.picker_search);
        searchBox.setDrawables(null, null, null, null, false);
        searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchBox.setOnClickListener(new PickContactsNewSearchClickListener(this));

        searchBox.setOnKeyListener(new PickContactsNewSearchKeyListener(this));

        searchBox.addTextChangedListener(new PickContactsNewSearchWatcher(this));

        confirmButton = (TextView)findViewById(R.id.picker_button_confirm);
        if (confirmButton != null)
        {
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(confirmListener);
        }

        cancelButton = (TextView)findViewById(R.id.picker_button_cancel);
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(cancelListener);
        }
    
        AppSettings.init(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if(confirmButton != null)
        {
            // Confirm stays disabled until updateList finds a row to check.
            confirmButton.setEnabled(false);
        }
        progressDialog.show();
        loaderFilter = searchBox.getText().toString();
        // A fresh loader thread starts on every resume, so returning to the screen reloads the
        // contacts.
        loaderThread = new Thread(this);
        loaderThread.start();
    }
    
    /**
     * Runs the same name query twice. The first pass (peopleCursor) queries Phones for each
     * matching person and adds up the phone counts to size the result array; the second pass
     * (listCursor) walks the same people again and writes one entry per phone. For example, two
     * people with one and three phones give an array of four. Any exception is printed and the
     * array built so far is returned.
     */
    private String[] queryContacts(final String searchFilter)
    {
        int resultCount = 0;
        String[] retStringAry = new String[0]; 
        try {
            resolver = context.getContentResolver();
            // The filter is bound to the ? placeholder wrapped in %, so "an" matches both "Ann"
            // and "Dan".
            String[] selectionArgs = new String[] { "%" + searchFilter + "%" };
            listCursor = resolver.query(Contacts.People.CONTENT_URI,
                projection,
                Contacts.People.NAME + " like ?",
                selectionArgs,
                sortOrder);

            peopleCursor = resolver.query(Contacts.People.CONTENT_URI,
                projection,
                Contacts.People.NAME + " like ?",
                selectionArgs,
                sortOrder);
            
            int peopleCursorCount = 0;
            if (peopleCursor != null) peopleCursorCount = peopleCursor.getCount();
            
            String id = "";
            if (null != peopleCursor) {
                if (peopleCursorCount > 0)
                {
                    peopleCursor.moveToFirst();
                    Cursor phones = null;
                    
                    // Get How many Records
                    for (int i = 0; i < peopleCursor.getCount(); i++)
                    {
                        id = peopleCursor.getString(peopleCursor.getColumnIndex(Contacts.People._ID));
                        phones = resolver.query(Contacts.Phones.CONTENT_URI,
                            null,
                            Contacts.Phones.PERSON_ID + " = " + id,
                            null, null);

                        if (phones != null)
                        {
                            resultCount += phones.getCount();
                            phones.close();
                        }

                        if (false == peopleCursor.moveToNext()) break;
                    }
                }
                peopleCursor.close();
            }
            
            if (null != listCursor)
            {
                if (listCursor.getCount() > 0)
                {
                    listCursor.moveToFirst();
                    int arrayIndex = 0;
                    Cursor phones = null;
                    // Sized from the first pass; each phone found below fills the next slot.
                    retStringAry = new String[resultCount];
                    for (int i = 0; i < listCursor.getCount(); i++)
                    {
                        String name   = listCursor.getString(1);
                        String number = "";
                        id = listCursor.getString(listCursor.getColumnIndex(Contacts.People._ID));
                        phones = resolver.query(Contacts.Phones.CONTENT_URI,
                            null,
                            Contacts.Phones.PERSON_ID + " = " + id,
                            null, null);

                        if (phones != null)
                        {
                            if (phones.getCount()==1)
                            {
                                phones.moveToNext();
                                number = phones.getString(phones.getColumnIndex(Contacts.Phones.NUMBER));

                                if (null == name   ) name   = "";
                                if (null == number ) number = "";
                                // "N" marks a missing number; buildDisplayItems drops entries that
                                // end in it.
                                if (number.equals("")) number = "N";
                                
                                // Same shortening as PickContacts20Adapter: names over 15
                                // characters keep 14 plus "...", and numbers over 100 keep 99 plus
                                // "...".
                                if (name.length()<=15)
                                {
                                    retStringAry[arrayIndex] = name + ":\n";
                                    if (number.length()<=100)
                                    {
                                        retStringAry[arrayIndex] += number;
                                    }
                                    else if (number.length()>100)
                                    {
                                        retStringAry[arrayIndex] += number.substring(0, 99) + "...";
                                    }
                                }
                                else if(name.length()>15)
                                {
                                    retStringAry[arrayIndex] = name.substring(0, 14) + "...:\n";
                                    if (number.length()<=100)
                                    {
                                        retStringAry[arrayIndex] += number;
                                    }
                                    else if (number.length()>100)
                                    {
                                        retStringAry[arrayIndex] += number.substring(0, 99) + "...";
                                    }
                                }
                                // Exact name equality, not the LIKE substring, selects the row;
                                // when several entries match, the last one written wins.
                                if (!searchFilter.equals("") && name.equals(searchFilter))
                                {
                                    checkedPosition   = arrayIndex;
                                    noNumberText      = retStringAry[arrayIndex];
                                }
                                arrayIndex++;
                            }
                            else if (phones.getCount()>1)
                            {
                                // The phones cursor starts before its first row, so moveToNext
                                // visits every phone, and each phone gets its own entry repeating
                                // the name.
                                while (phones != null && phones.moveToNext())
                                {
                                    number = phones.getString(phones.getColumnIndex(Contacts.Phones.NUMBER));
                                    if (null == name   ) name   = "";
                                    if (null == number ) number = "";
                                    if (number.equals("")) number = "N";
                                    
                                    if (name.length()<=15)
                                    {
                                        retStringAry[arrayIndex] = name + ":\n";
                                        if (number.length()<=100)
                                        {
                                            retStringAry[arrayIndex] += number;
                                        }
                                        else if (number.length()>100)
                                        {
                                            retStringAry[arrayIndex] += number.substring(0, 99) + "...";
                                        }
                                    }
                                    else if(name.length()>15)
                                    {
                                        retStringAry[arrayIndex] = name.substring(0, 14) + "...:\n";
                                        if (number.length()<=100)
                                        {
                                            retStringAry[arrayIndex] += number;
                                        }
                                        else if (number.length()>100)
                                        {
                                            retStringAry[arrayIndex] += number.substring(0, 99) + "...";
                                        }
                                    }
                                    if (!searchFilter.equals("") && name.equals(searchFilter))
                                    {
                                        checkedPosition   = arrayIndex;
                                        noNumberText      = retStringAry[arrayIndex];
                                    }
                                    arrayIndex++;
                                }
                            }
                            phones.close();
                        }
                        if (false == listCursor.moveToNext()) break;
                    }
                }
                else
                {
                    // No matching people clears any earlier selection index.
                    checkedPosition = noPosition;
                }
                listCursor.close();
            } //  if (null != listCursor)
        } catch (Exception e) {
            e.printStackTrace();
            return retStringAry;
        }
        return retStringAry;
    }

    private View.OnClickListener confirmListener = new PickContactsNewConfirmListener(this);

    private View.OnClickListener cancelListener = new PickContactsNewCancelListener(this);
    
    private View.OnClickListener backListener = new PickContactsNewBackListener(this);

    /**
     * Hides the dialog only while it is showing; onResume shows the same instance again.
     */
    final void dismissProgress()
    {
        if (progressDialog != null && progressDialog.isDialogShowing())
        {
            progressDialog.hide();
        }
    }

    private Handler handler = new PickContactsNewHandler(this);

    /**
     * Exceptions from building the list are printed, and message 0 is still posted, so the UI
     * thread hears back after a failure too.
     */
    @Override
    public void run()
    {
        try
        {
            buildDisplayItems();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Installs a new adapter over displayItems, then either checks the exact-match row once
     * (resetting checkedPosition) or disables confirm. With an empty search and restorePosition
     * set, that row is re-checked and noNumberText takes restoreText.
     */
    public void updateList()
    {
        setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_single_choice, displayItems));

        if (checkedPosition >= 0)
        {
            if (listView != null ) listView.setItemChecked(checkedPosition, true);
            if (confirmButton != null) confirmButton.setEnabled(true);
            checkedPosition = -1;
        }
        else
        {
            confirmButton.setEnabled(false);
        }
        if (searchBox.getText().toString().equals("") && restorePosition >= 0)
        {
            listView.setItemChecked(restorePosition, true);
            noNumberText = restoreText;
            if (confirmButton != null) confirmButton.setEnabled(true);
        }
    }


    /**
     * Makes two passes over queryResults: the first counts entries whose last character is not
     * "N", the second copies those entries in order. For example {"Ann:\n555", "Bob:\nN"} yields
     * {"Ann:\n555"}, and a number shortened to "..." is kept. synchronized stops two loader
     * threads from running this at once.
     */
    public synchronized void buildDisplayItems()
    {
        String data   = "";
        int displayIndex = 0;
        queryResults = queryContacts(loaderFilter);
        int actualCount = 0;
        for (int i=0; i < queryResults.length; i++)
        {
            data = String.valueOf(queryResults[i].charAt(queryResults[i].length()-1));
            if (!data.equals("N")) actualCount++;
        }
        String[] items = new String[actualCount];
        for(int i = 0; i < queryResults.length; i++)
        {
            data = String.valueOf(queryResults[i].charAt(queryResults[i].length()-1));
            if (!data.equals("N"))
            {
                items[displayIndex] = queryResults[i];
                displayIndex++;
            }
        }
        displayItems = items;
    }
}
