/*
 * A Button whose compound drawables can be given explicit pixel sizes from layout attributes.
 * readAttributes copies up to eight width and height values from ResourceIds.attrsSecondary. It
 * then resizes the drawables TextView already loaded and sets them back so the new bounds are
 * used.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.norvovik.client.ResourceIds;

public class DrawablePlusButton extends Button
{
    private int leftHeight = -1;
    private int leftWidth = -1;
    
    private int rightWidth = -1;
    private int rightHeight = -1;
    
    private int topWidth = -1;
    private int topHeight = -1;
    
    private int bottomWidth = -1;
    private int bottomHeight = -1;
    
    
    public DrawablePlusButton(Context context)
    {
        // Built in code, no sizes are read and the drawables keep whatever bounds they are given.
        super(context);
    }
    
    public DrawablePlusButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }
    
    public DrawablePlusButton(Context context, AttributeSet attrs,
            int defStyle)
    {
        
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }
    
    private void readAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ResourceIds.attrsSecondary, defStyle, 0);
        if (typedArray != null)
        {
            int indexCount = typedArray.getIndexCount();
            int attr = -1;
            for (int i = 0; i < indexCount; i++)
            {
                // Indices are positions in ResourceIds.attrsSecondary; only attributes present in
                // the layout are visited, so sides left unset keep -1.
                attr = typedArray.getIndex(i);
                
                switch (attr)
                {
                    case 0:
                    	leftHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 1:
                    	leftWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 2:
                        rightWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 3:
                        rightHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 4:
                    	topWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 5:
                    	topHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 6:
                        bottomWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 7:
                    	bottomHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                        
                    default:
                        break;
                }
            }
			// getCompoundDrawables returns left, top, right, bottom, the order applyBounds expects
			// for index 0 to 3.
			Drawable[] drawables = getCompoundDrawables();
			int index = 0;
			for(Drawable drawable : drawables)
			{
				applyBounds(drawable, index++);
			}
			
			// setCompoundDrawables keeps the bounds already on each drawable, unlike the
			// intrinsic-bounds variant, so the sizes just applied stay in effect.
			setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        typedArray.recycle();
    }
    
    private void applyBounds(Drawable drawable, int index)
    {
    	if (drawable != null)
    	{
    		int width = -1;
    		int height = -1;
    		switch (index)
    		{
				case 0:
					width = leftWidth;
					height = leftHeight;
					break;
				case 1:
					width = topWidth;
					height = topHeight;
					break;
				case 2:
					width = rightWidth;
					height = rightHeight;
					break;
				case 3:
					width = bottomWidth;
					height = bottomHeight;
					break;
			}
	    	
	    	// A side is resized only when both its width and height were given: width 24 and
	    	// height 32 give bounds 0,0,24,32, while one missing value leaves the drawable as it
	    	// was.
	    	if (height != -1 && width != -1)
	    	{
	    		// The right edge takes width and the bottom takes height.
	    		drawable.setBounds(0, 0, width, height);
	    	}
    	}
    }
}
