package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norvovik.client.R;

/**
 * The what's-new page LocalMainActivity opens once after the app was updated. A tap or Back
 * closes it with result 0, upon which LocalMainActivity shows its main content.
 */
public class NewFunctionRemindPageActivity extends Activity
{
    /** True while the page is open (LocalMainActivity holds back its upgrade notice meanwhile). */
    public static boolean showing = false;

    public static boolean getShowing()
    {
        return showing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showing = true;
        ImageView page = new ImageView(this);
        page.setImageResource(R.drawable.icon);
        page.setScaleType(ImageView.ScaleType.CENTER);
        page.setOnClickListener(new CloseClickListener(this));
        setContentView(page);
    }

    final void close()
    {
        // Result 0 tells LocalMainActivity to show its main content.
        setResult(0);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through close so it sets the same result as a tap.
        close();
    }

    @Override
    protected void onDestroy()
    {
        // Cleared before super so the flag is already false when the page goes away.
        showing = false;
        super.onDestroy();
    }
}

/**
 * A tap on the page closes it.
 */
class CloseClickListener implements View.OnClickListener
{
    final NewFunctionRemindPageActivity activity;

    CloseClickListener(NewFunctionRemindPageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.close();
    }
}
