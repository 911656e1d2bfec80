/*
 * Bottom-anchored dialog that announces a finished plugin download and offers two buttons. The
 * constructor inflates the layout and sets it as content right away. Because of that,
 * setTitleResId and the listener setters can be called between construction and show(). onCreate,
 * run when the dialog is first shown, dims the background and sets the window width. Both window
 * width and content width use the shorter side of the screen.
 */
package com.obletec.bplusc.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvovik.client.R;

/**
 * 插件下载完成的Dialog。
 */
public class PluginDownloadCompleteDialog extends Dialog {

    /**
     * 左侧按钮
     */
    private Button okButton;
    
    /**
     * 右侧按钮
     */
    private Button cancelButton;
    
    /**
     * 提示信息控件
     */
    private TextView exitRemindView;

    /**
     * 主体内容视图
     */
    private FrameLayout contentView;
    
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;
    
    /**
     * Used for string lookups and the inflater; getDialogWidth reads metrics through its
     * application context.
     */
    private Context context;
    
    private int titleResId;

    /**
     * 构造函数，初始化数据。
     */
    public PluginDownloadCompleteDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        // Must run before initViews, which inflates with this inflater.
        initInflater();
        
        // Builds the views now so exitRemindView and both buttons are non-null before any setter
        // is called.
        initViews();
    }
    
    /**
     * 设置插件名称
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        // The shown line is the plugin's name followed by the completed-title text. titleResId
        // must be a valid string resource, or getString throws.
        exitRemindView.setText(context.getString(this.titleResId) + context.getString(R.string.plug_in_download_completed_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window2 = getWindow();
        // The window settings are applied in onCreate, so they take effect on the first show().
        window2.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp2 = window2.getAttributes();
        // Dims what lies behind to a quarter and makes the dialog itself 95% opaque.
        lp2.dimAmount = 0.25f;
        lp2.alpha = 0.95f;
        // Matches the content width set in initViews, so window and content line up.
        lp2.width = getDialogWidth();
        window2.setAttributes(lp2);
        window2.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * 初始化布局加载器
     */
    private void initInflater() {
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * 加载内容布局文件，并初始化。
     */
    private void initViews() {
        // Inflated with no parent; the layout's root must be a FrameLayout for this cast.
        contentView = (FrameLayout) inflater.inflate(R.layout.cm_finish_plugin_reader_dialog, null);
        okButton = (Button) contentView.findViewById(R.id.button_ok);
        okButton.setText(getContext().getString(R.string.plug_in_download_completed_button));
        cancelButton = (Button) contentView.findViewById(R.id.button_cancel);
        cancelButton.setText(getContext().getString(R.string.crop_button_cancel));
        
        TextView title = ((TextView) contentView.findViewById(R.id.title));
        // The title gets the generic completed text; the plugin-specific line goes to
        // exitRemindView through setTitleResId.
        title.setText(context.getString(R.string.plug_in_download_completed_title));
        exitRemindView = (TextView) contentView.findViewById(R.id.reader_exit_remind);
        // The content is as wide as the shorter screen side and as tall as it needs.
        setContentView(contentView, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * 设置左侧按钮的监听。
     */
    public PluginDownloadCompleteDialog setOkListener(android.view.View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
        // Returns this so calls can be chained, as in setOkListener(...).setCancelListener(...).
        return this;
    }
    
    /**
     * 设置右侧按钮的监听。
     */
    public PluginDownloadCompleteDialog setCancelListener(android.view.View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
        return this;
    }
    
    /**
     * 获取dialog的宽度
     */
    private int getDialogWidth() {
        Resources resources = context.getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Picks the shorter side. For example, 1080x1920 portrait gives 1080, and 1920x1080
        // landscape also gives 1080.
        if (dm.widthPixels >= dm.heightPixels) {
            return dm.heightPixels;
        } else {
            return dm.widthPixels;
        }
    }
    

}
