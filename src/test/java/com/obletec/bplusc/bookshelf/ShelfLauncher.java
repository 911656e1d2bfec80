package com.obletec.bplusc.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.obletec.bplusc.httpservice.service.MainService;
import com.norvovik.client.R;
import com.norvovik.client.httpservice.aidl.NativeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app started as the launcher starts it (MainService bound as the system binds it), past the
 * splash and the what's-new page, and the shelf's cells as laid out on a 720x1280 screen.
 */
final class ShelfLauncher
{
    private ShelfLauncher()
    {
    }

    /** Binds the presenters' native service, the app's own MainService, as the system would. */
    static void bindService()
    {
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.setupService(MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(new Intent(NativeService.class.getName())));
    }

    static ActivityController<LocalMainActivity> start(Intent intent)
    {
        bindService();
        ActivityController<LocalMainActivity> controller = Robolectric.buildActivity(LocalMainActivity.class, intent)
                .setup();
        LocalMainActivity activity = controller.get();
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity)
                .getNextStartedActivity())
        {
            if (NewFunctionRemindPageActivity.class.getName().equals(next.getComponent().getClassName()))
            {
                shadowOf(activity).receiveResult(next, 0, null);
            }
        }
        return controller;
    }

    static void stop(ActivityController<LocalMainActivity> controller)
    {
        controller.pause().stop().destroy();
        BookshelfDbManager.getInstance(RuntimeEnvironment.getApplication()).release();
        DatabaseManager.closeAll();
    }

    /** The names the shelf shows, cell by cell, as laid out on a 720x1280 screen. */
    static List<String> names(LocalMainActivity activity)
    {
        List<String> names = new ArrayList<String>();
        for (BookItemLayout cell : cells(activity))
        {
            names.add(((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        }
        return names;
    }

    /** The shown cell with this name (a book's or a folder's), null when none. */
    static BookItemLayout cell(LocalMainActivity activity, String name)
    {
        List<String> names = names(activity);
        return names.contains(name) ? cells(activity).get(names.indexOf(name)) : null;
    }

    private static List<BookItemLayout> cells(LocalMainActivity activity)
    {
        ListView list = (ListView) activity.localContentView.findViewById(R.id.local_listview);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<BookItemLayout> cells = new ArrayList<BookItemLayout>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            for (Object o : list.getChildAt(i) instanceof BookListItemLayout
                    ? ((BookListItemLayout) list.getChildAt(i)).itemLayouts : new ArrayList())
            {
                BookItemLayout cell = (BookItemLayout) o;
                if (cell.getVisibility() == View.VISIBLE && cell.findViewById(R.id.book_name).getVisibility() == View.VISIBLE)
                {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    /** The first ListView in a view tree. */
    static ListView list(View view)
    {
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
