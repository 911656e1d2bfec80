package com.obletec.bplusc.reader.widget;

import android.widget.RadioGroup;

import com.obletec.bplusc.reader.DisplayFormat;
import com.norvovik.client.R;

/**
 * Internal-use listener that responds to format radio buttons.
 */
class FormatRadioListener implements RadioGroup.OnCheckedChangeListener
{

    /** Outer class reference. */
    final AbsScrollableIndicatorBar indicatorBar;

    /**
     * Creates a new listener for handling format selection events.
     *
     * @param bar Outer class reference.
     */
    FormatRadioListener(final AbsScrollableIndicatorBar bar)
    {
        indicatorBar = bar;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // An unmatched id leaves displayFormat null, and that null is still passed to modeHolder.
        DisplayFormat displayFormat = null;

    	switch (checkedId)
    	{
    		case R.id.reader_display_setting_format_standard:
    			// Each radio button carries its DisplayFormat as a view tag; the cast fails if a
    			// tag of another type is set.
    			displayFormat = (DisplayFormat)indicatorBar.formatStandardButton.getTag();
    			break;

    		case R.id.reader_display_setting_format_compact:
    			displayFormat = (DisplayFormat)indicatorBar.formatCompactButton.getTag();
    			break;

    		case R.id.reader_display_setting_format_loose:
    			displayFormat = (DisplayFormat)indicatorBar.formatLooseButton.getTag();
    			break;
    	}

    	if (null != indicatorBar.modeHolder)
        {
    		indicatorBar.modeHolder.onFormatChanged(displayFormat);
        }
    }
}
