/*
 * Dialog shown while files are scanned, with a frame animation, the number of files found, the
 * current path and a stop button. The views are looked up in onCreate, so setStopListener and
 * showScanResult work only after the dialog has been shown once. The animation is started whenever
 * window focus changes and stopped on cancel or dismiss.
 */
package com.obletec.bplusc.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvovik.client.R;

/**
 * 扫描时的对话框
 *
 */
public class ScanDialog extends AlertDialog {
	
    private TextView countText;	// 显示查找到的文件个数	
    private TextView nameText;	// 显示文件名	
    private Button stopButton;	// 停止按钮
    
    private ImageView scanImage = null;
    private AnimationDrawable scanAnimation = null;
    private Context context;
    
    public ScanDialog(Context context) {
        super(context);
        this.context = context;
    }
    
    /**
     * Joins the two resource strings around the count, such as prefix, 12, suffix, with no added
     * spaces.
     */
    private String buildResultText(String strFirst, int fileCount, String strSecond){
        StringBuilder sb = new StringBuilder();
        sb.append(strFirst);
        sb.append(fileCount);
        sb.append(strSecond);
        return sb.toString();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.local_file_scan_dialog);    	
	    countText = (TextView)findViewById(R.id.scan_file_count_text);
	    nameText = (TextView)findViewById(R.id.scan_file_name_text);
	    stopButton = (Button)findViewById(R.id.stop_scan_button);
	    // Touches outside the dialog do not cancel it.
	    this.setCanceledOnTouchOutside(false);
	    
	    scanImage = (ImageView)findViewById(R.id.scan_process_img);
	    
	    // The image's background must be an AnimationDrawable, or this cast throws.
	    scanAnimation=(AnimationDrawable)scanImage.getBackground(); 
    }
    
    @Override
    public void cancel(){
    	if(scanAnimation!=null){
    		scanAnimation.stop();
    	}	
    	super.cancel();
    }
    @Override
    public void dismiss(){
    	if(scanAnimation!=null){
    		scanAnimation.stop();
    	}	
    	super.dismiss();
    }
    @Override
    public void show(){   	
    	super.show();

    }
    public void startAnimation(){    	
        if(scanAnimation!=null){
        	scanAnimation.start(); 
        }
    }
    /**
     * 窗口布局后在开始动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Called on focus gain and loss alike, so either one starts the animation.
    	startAnimation();
    }
    public void setStopListener(View.OnClickListener listener) {
        stopButton.setOnClickListener(listener);
    }

    /**
     * The count line is built from the two scan_result strings around fileCount, and the path is
     * shown as given.
     */
    protected void showScanResult(int fileCount,String path) {
        String strFirst = context.getString(R.string.toast_scan_result_1);
        String strSecond = context.getString(R.string.toast_scan_result_2);
        String strCount = buildResultText(strFirst, fileCount, strSecond);
        countText.setText(strCount);
        nameText.setText(path);
    }
}
