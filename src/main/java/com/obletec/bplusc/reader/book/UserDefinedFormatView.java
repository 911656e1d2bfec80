/*
 * Shows four seek bars for line spacing, paragraph spacing, vertical margin and horizontal margin,
 * each wired to its own change listener. Progress values are handled in steps of ten from 0 to
 * 100. The static helpers convert a spacing value into progress and progress back into a spacing
 * value. setSpaces snaps incoming values to a multiple of ten. clearReferences drops the views and
 * listener, after which setSpaces can no longer be used.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.norvovik.client.R;

/**
 * 自定义排版（行间距、段间距、边距）设置视图
 */
public class UserDefinedFormatView extends RelativeLayout {

    Context context;
    
    SeekBar lineSpaceSeekBar;
    
    SeekBar paragraphSpaceSeekBar;
    
    SeekBar verticalSpaceSeekBar;
    
    SeekBar horizontalSpaceSeekBar;
    
    /**
     * Receiver for changed values; it is null until setListener is called and is cleared again by
     * clearReferences.
     */
    ReaderPageListener listener;
    
    public UserDefinedFormatView(Context context) {
        super(context);
        
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.reader_user_defined_format_layout, this);
        
        // These ids must exist in the inflated layout, or the listener registrations below fail on
        // null.
        lineSpaceSeekBar = (SeekBar) this.findViewById(R.id.line_space_seekbar);
        paragraphSpaceSeekBar = (SeekBar) this.findViewById(R.id.paragraph_space_seekbar);
        verticalSpaceSeekBar = (SeekBar) this.findViewById(R.id.vertical_space_seekbar);
        horizontalSpaceSeekBar = (SeekBar) this.findViewById(R.id.horizontal_space_seekbar);
        
        lineSpaceSeekBar.setOnSeekBarChangeListener(lineSpaceListener);
        paragraphSpaceSeekBar.setOnSeekBarChangeListener(paragraphSpaceListener);
        verticalSpaceSeekBar.setOnSeekBarChangeListener(verticalSpaceListener);
        horizontalSpaceSeekBar.setOnSeekBarChangeListener(horizontalSpaceListener);
    }

    /**
     * Field initializers run before the constructor body, so these listeners already exist when
     * initViews registers them.
     */
    private SeekBar.OnSeekBarChangeListener lineSpaceListener = new LineSpaceSeekBarListener(this);
    
    private SeekBar.OnSeekBarChangeListener paragraphSpaceListener = new ParagraphSpaceSeekBarListener(this);
    
    private SeekBar.OnSeekBarChangeListener verticalSpaceListener = new VerticalSpaceSeekBarListener(this);
    
    private SeekBar.OnSeekBarChangeListener horizontalSpaceListener = new HorizontalSpaceSeekBarListener(this);

    /**
     * 设置行间距，段间距，上下边距，左右边距等初始值
     * 
     * @param lineSpace
     * @param paragraphSpace
     * @param verticalSpace
     * @param horizontalSpace
     */
    public void setSpaces(int lineSpace, int paragraphSpace, int verticalSpace, int horizontalSpace) {
        // Each value is first snapped to the nearest multiple of ten, so 36 becomes 40.
        lineSpaceSeekBar.setProgress(roundToTen(lineSpace));
        paragraphSpaceSeekBar.setProgress(roundToTen(paragraphSpace));
        verticalSpaceSeekBar.setProgress(roundToTen(verticalSpace));
        horizontalSpaceSeekBar.setProgress(roundToTen(horizontalSpace));
    }

    /**
     * 设置数值监听
     * 
     * @param listener
     */
    public void setListener(ReaderPageListener listener) {
        this.listener = listener;
    }

    /**
     * 获取间距值
     * 
     * @param context
     * @param type 0：行间距；1：段间距；2：边界间距；3：左右边距
     * @return 相应进度
     */
    public static int getDefaultSpace(Context context, int type) {
        
        int progress = 0;
        switch (type) {
        case 0:
            // Gives the progress of the common value between min and max. Line spacing 1.34 in the
            // range 1.0 to 1.94 gives 10 * (0.34 / 0.094) = 36.17, truncated to 36.
            progress = toProgress(1.94f, 1.0f, 1.34f);
            break;
            
        case 1:
            // Paragraph spacing 0.4 in the range 0 to 1 gives 40.
            progress = toProgress(1.0f, 0.0f, 0.4f);
            break;
            
        case 2:
            // Margins read their range and common value from dimension resources, so the default
            // progress depends on the device's resources.
            progress = toProgress(context.getResources().getDimension(R.dimen.reader_max_vertical_space),
                    context.getResources().getDimension(R.dimen.reader_min_vertical_space),
                    context.getResources().getDimension(R.dimen.reader_common_vertical_space));
            break;
            
        case 3:
            progress = toProgress(context.getResources().getDimension(R.dimen.reader_max_horizontal_space),
                    context.getResources().getDimension(R.dimen.reader_min_horizontal_space),
                    context.getResources().getDimension(R.dimen.reader_common_horizontal_space));
            break;

        // An unknown type returns progress 0.
        default:
            break;
        }
        return progress;
    }

    private static int toProgress(float max, float min, float result) {
        // Equivalent to 100 * (result - min) / (max - min), truncated toward zero; a result below
        // min gives a negative value.
        return (int) (10 * ((result - min) / ((max - min) / 10.0f)));
    }

    /**
     * 根据进度值计算间距相应值
     * 
     * @param context
     * @param type 0：行间距；1：段间距；2：边界间距；3：左右边距
     * @param progress 传递的进度值
     * @return 相应间距
     */
    public static float computeSpace(Context context, int type, int progress) {
        // Integer division turns progress into a step from 0 to 10, so 36 and 39 both give step 3;
        // values above 100 or below 0 are clamped.
        progress /= 10;
        if (progress > 10) {
            progress = 10;
        }
        if (progress < 0) {
            progress = 0;
        }
        float max = 0;
        float min = 0;
        switch (type) {
        case 0:
            max = 1.94f;
            min = 1.0f;
            break;
            
        case 1:
            max = 1.0f;
            min = 0.0f;
            break;
            
        case 2:
            max = context.getResources().getDimension(R.dimen.reader_max_vertical_space);
            min = context.getResources().getDimension(R.dimen.reader_min_vertical_space);
            break;
            
        case 3:
            max = context.getResources().getDimension(R.dimen.reader_max_horizontal_space);
            min = context.getResources().getDimension(R.dimen.reader_min_horizontal_space);
            break;

        default:
            break;
        }
        // The value rises linearly in steps of a tenth of the range, so line spacing at step 3 is
        // 1.0 + 0.094 * 3 = 1.282. An unknown type leaves min and max at 0 and returns 0.
        return min + (max - min) / 10 * (progress);
    }

    /**
     * 修正步长值为10的倍数
     * 
     * @param resId
     * @return
     */
    final int roundToTen(int resId) {
        int temp = resId;
        
        // Rounds to the nearest multiple of ten, with fives going up. Values of 95 and above,
        // including any over 100, give 100; values of 4 and below, including negatives, give 0.
        if(temp >= 95){
        	temp = 100; 
        }else if(temp >= 85){
        	temp = 90; 
        }else if(temp >= 75){
        	temp = 80; 
        }else if(temp >= 65){
        	temp = 70; 
        }else if(temp >= 55){
        	temp = 60; 
        }else if(temp >= 45){
        	temp = 50; 
        }else if(temp >= 35){
        	temp = 40; 
        }else if(temp >= 25){
        	temp = 30; 
        }else if(temp >= 15){
        	temp = 20; 
        }else if(temp >= 5){
        	temp = 10; 
        }else{
        	temp = 0;
        }
        return temp;
    }
    
    public void clearReferences(){
        listener = null;
        
        context = null;
        
        lineSpaceSeekBar = null;
        
        paragraphSpaceSeekBar = null;
        
        verticalSpaceSeekBar = null;
        
        horizontalSpaceSeekBar = null;
        
        // After this the seek bar fields are null, so setSpaces must not be called again.
        removeAllViews();
    }
}
