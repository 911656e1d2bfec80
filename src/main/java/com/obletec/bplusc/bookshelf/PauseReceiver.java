package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives pause notices and records them on the activity's openOfficeFlag; the main screen's
 * intercept notices stop and restart its paging.
 */
class PauseReceiver extends BroadcastReceiver
{
    final LocalMainActivity activity;
    
    PauseReceiver( LocalMainActivity activity ) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        String action = intent.getAction();
        // Only the "office_onPause" action is handled; the first test can never reject it, since
        // that action already differs from the playinfo action.
        if ( !"action_update_playinfo_b+ccom.norvovik.client".equals( action )
                && "office_onPause".equals( action ) )
        {
            // Defaults to false when the intent carries no "ONPAUSE" extra.
            activity.openOfficeFlag = intent.getBooleanExtra( "ONPAUSE", false );
        }
        else if ( activity.viewPager != null && action != null && action.startsWith( "MAIN_SCREEN_" ) )
        {
            // A page or shelf gesture in progress keeps the main screen from paging until it ends.
            activity.viewPager.setPagingEnabled( action.startsWith( "MAIN_SCREEN_RECOVER" ) );
        }
        
    }
}
