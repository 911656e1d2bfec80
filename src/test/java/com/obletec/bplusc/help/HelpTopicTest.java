package com.obletec.bplusc.help;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.norvovik.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The help page: a tapped topic shows its text. */
@RunWith(RobolectricTestRunner.class)
public class HelpTopicTest {
    @Test
    public void aTappedTopicShowsItsText() {
        HelpMainPage page = Robolectric.buildActivity(HelpMainPage.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list);
        // Position 2 and id 2 pick the third topic in the list, so index 2 of help_topic_texts is
        // the text expected below.
        list.performItemClick(null, 2, 2);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The dialog's message must equal the topic text at the same position that was clicked.
        assertEquals(page.getResources().getStringArray(R.array.help_topic_texts)[2], message.getText().toString());
        assertEquals(page.getString(R.string.help_set),
                org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
    }
}
