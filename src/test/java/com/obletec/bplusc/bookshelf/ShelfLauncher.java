package com.obletec.bplusc.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovik.client.httpservice.aidl.BlockParcel;
import com.norvovik.client.httpservice.aidl.ICallBack;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.download.HttpRequestQueue;
import com.obletec.bplusc.login.LoginModel;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.getSMSVerifyCode;
import com.obletec.bplusc.presenter.nativerequest.register;
import com.obletec.bplusc.util.AppConfig;
import com.obletec.bplusc.view.CenterMenuView;
import com.obletec.bplusc.httpservice.PortalApp;
import com.obletec.bplusc.httpservice.block.NewFunctionRemindPageActivity;
import com.norvovik.client.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

/**
 * The app started as the launcher starts it (MainService bound as the system binds it), past the
 * splash and the what's-new page, and the shelf's cells as laid out on a 720x1280 screen.
 */
final class ShelfLauncher
{
    private ShelfLauncher()
    {
    }

    /**
     * A null intent starts the activity as the launcher does.
     */
    static ActivityController<LocalMainActivity> start(Intent intent) throws InterruptedException
    {
        // This test's application, not one an earlier test (in the same sandbox) left in the app's singletons.
        AppConfig.setContext(RuntimeEnvironment.getApplication());
        // Signs out any session an earlier test left in the login singleton.
        LoginModel.getInstance(RuntimeEnvironment.getApplication()).release();
        // MainService is bound before the activity is built, so the activity finds it already
        // bound.
        PortalApp.bindService();
        ActivityController<LocalMainActivity> controller = Robolectric.buildActivity(LocalMainActivity.class, intent)
                .setup();
        // The preset books are imported off the main thread; the shelf refreshes when that ends.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            // Every thread of that name is joined, each for up to 10 s; the loop goes on after a
            // timeout.
            if ("PRESET_BOOKS_IMPORT".equals(thread.getName()))
            {
                thread.join(10000);
            }
        }
        LocalMainActivity activity = controller.get();
        // Advances the clock 3.5 s, so start-up work posted with a delay has run.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // Drains every started activity; only the what's-new page is answered (result 0, no data),
        // and the rest are dropped.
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

    /**
     * The activity is torn down first, then pending portal work is drained, and only then are the
     * singletons released.
     */
    static void stop(ActivityController<LocalMainActivity> controller) throws Exception
    {
        controller.pause().stop().destroy();
        PortalApp.drain();
        // no session, database or card for the next test
        LoginModel.getInstance(RuntimeEnvironment.getApplication()).release();
        BookshelfDbManager.getInstance(RuntimeEnvironment.getApplication()).release();
        DatabaseManager.closeAll();
        PortalApp.removeCard();
    }

    /**
     * Registers an account on the portal stand-in (its SMS code, then register) and signs in with
     * it through the app's own password login; false when no session came.
     */
    static boolean signIn(PortalServer server, String phone, String password) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putString("verifyCodeType", "7");
        send(new getSMSVerifyCode(), params, phone);
        params = new Bundle();
        params.putString("verifyCode", server.smsCode(phone));
        // The password goes to register encrypted the way the app encrypts it; login below takes
        // it plain.
        params.putString("password", LoginModel.getInstance(app).encryptPassword(password));
        send(new register(), params, phone);
        LoginModel.getInstance(app).userPasswordLogin(false, null, phone, password);
        // Polls up to 300 times at 100 ms, about 30 s, for a session.
        for (int i = 0; i < 300 && !LoginModel.hasValidSession(); i++)
        {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return LoginModel.hasValidSession();
    }

    /** Sends a portal request as the given account (its msisdn header) and waits for the answer's code. */
    static String send(NativeRequest request, Bundle params, String phone) throws Exception
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-obletec-msisdn", phone);
        // The header map goes into the params under the key "hesders".
        params.putSerializable("hesders", headers);
        // nanoTime gives each request its own id.
        request.setmReq_Id(System.nanoTime());
        request.setRequestParams(params);
        final CountDownLatch done = new CountDownLatch(1);
        final String[] code = new String[1];
        HttpRequestQueue.getInstance().dispatchRequest(request, new ICallBack()
        {
            @Override
            public void onResponse(String resultCode, BlockParcel blockParcel, Bundle bundle)
            {
                code[0] = resultCode;
                done.countDown();
            }
        });
        // Returns after 20 s even when there is no answer; the result is then null.
        done.await(20, TimeUnit.SECONDS);
        return code[0];
    }

    /** Opens the shelf tab's menu (the MENU key) and taps the entry of this action id. */
    static void menu(LocalMainActivity activity, int action)
    {
        // The shelf tab is selected first, so the MENU key opens the shelf's menu.
        activity.bottomNavigation.findViewWithTag("TAB_TAG_BOOKSHELF").performClick();
        menu((Activity) activity, action);
    }

    /** Opens the activity's menu (the MENU key) and taps the entry of this action id. */
    static void menu(Activity activity, int action)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
        // The menu is added as its own window, so it is looked for among the window manager's
        // views, not the activity's.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
        {
            if (view instanceof CenterMenuView && view.findViewWithTag(action) != null)
            {
                view.findViewWithTag(action).performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + action);
    }

    /** Runs the main looper for a while, as background work answers. */
    static void settle(int millis) throws InterruptedException
    {
        // millis / 50 rounds down: 120 gives 2 rounds, and under 50 gives none.
        for (int i = 0; i < millis / 50; i++)
        {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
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
        // With duplicate names, the first cell in shelf order is returned.
        return names.contains(name) ? cells(activity).get(names.indexOf(name)) : null;
    }

    private static List<BookItemLayout> cells(LocalMainActivity activity)
    {
        ListView list = (ListView) activity.localContentView.findViewById(R.id.local_listview);
        View root = list.getRootView();
        // Measured and laid out at exactly 720x1280 so the list creates its rows; how many cells
        // there are depends on this size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<BookItemLayout> cells = new ArrayList<BookItemLayout>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Only BookListItemLayout rows hold cells; any other row adds none.
            for (Object o : list.getChildAt(i) instanceof BookListItemLayout
                    ? ((BookListItemLayout) list.getChildAt(i)).itemLayouts : new ArrayList())
            {
                BookItemLayout cell = (BookItemLayout) o;
                // Hidden cells, and cells whose name is hidden, are padding and are skipped.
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
        // Depth first: the first ListView in child order wins.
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
