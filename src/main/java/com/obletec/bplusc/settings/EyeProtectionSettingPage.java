/*
 * Eye protection settings screen: it loads the current values from AppSettings, shows them on a
 * status toggle and two seek bars, and closes with an optional success toast. loadSettings must
 * run before initViews, because the views are filled from the working fields it sets. It also
 * copies each value into a saved snapshot, which hasChanges compares against the working fields
 * when the page exits. The toggle, the seek bars and the default-setting row each get a listener
 * built with this activity, and the back key, back click and book store click all go through
 * saveAndExit.
 */
package com.obletec.bplusc.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.reader.ui.ColorUtil;
import com.norvovik.client.R;

public class EyeProtectionSettingPage extends CMActivity {

    /**
     * Working values, read from AppSettings and used to set up the views; hasChanges compares them
     * with the saved copies below.
     */
    private boolean eyeProtectionOn;
    private int nightModeLevel;
    private int colorTemperature;
    private int blueFilterPercent;
    private int brightnessPercent;

    /**
     * Snapshot written once in loadSettings and not written again anywhere in this class.
     */
    boolean savedEyeProtectionOn;
    int savedBlueFilterPercent;
    int savedBrightnessPercent;
    int savedColorTemperature;
    int savedNightModeLevel;

    TextView eyeProtectionStatusView;
    SeekBar blueFilterSeekBar;
    SeekBar brightnessSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eye_protection_setting);
        loadSettings();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eyeProtectionStatusView = null;
        blueFilterSeekBar = null;
        brightnessSeekBar = null;
    }

    private void loadSettings(){
        eyeProtectionOn = AppSettings.isEyeProtectionOn();
        colorTemperature = AppSettings.getColorTemperature();
        nightModeLevel = AppSettings.getNightModeLevel();
        blueFilterPercent = AppSettings.getBlueFilterPercent();
        brightnessPercent = AppSettings.getBrightnessPercent();

        // The snapshot is taken right after reading, so hasChanges returns false until some
        // working field changes.
        savedEyeProtectionOn = eyeProtectionOn;
        savedColorTemperature = colorTemperature;
        savedNightModeLevel = nightModeLevel;
        savedBlueFilterPercent = blueFilterPercent;
        savedBrightnessPercent = brightnessPercent;
    }

    private void initViews(){
        initStatusView();
        initBlueFilterView();
        initBrightnessView();
        initDefaultSettingView();
    }

    private void initStatusView(){
        eyeProtectionStatusView = (TextView)super.findViewById(R.id.eye_protection_status);
        // The background follows the loaded state: open_button when on, offline_close_background
        // when off.
        if (eyeProtectionOn){
            eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.open_button));
        }
        else{
            eyeProtectionStatusView.setBackgroundDrawable(ColorUtil.getDrawable(R.drawable.offline_close_background));
        }
        eyeProtectionStatusView.setOnClickListener(new EyeProtectionToggleListener(this));
    }

    private void initBlueFilterView() {
        TextView blueFilterPercentView = (TextView)super.findViewById(R.id.eye_protection_blue_filter_percent);
        // The raw value is shown with a percent sign, so 35 becomes "35%".
        blueFilterPercentView.setText(blueFilterPercent + "%");
        blueFilterSeekBar = (SeekBar) super.findViewById(R.id.eye_protection_setting_seekbar_blue_filter);
        blueFilterSeekBar.setProgress(blueFilterPercent);
        // The listener is attached after setProgress, so setting the initial position above does
        // not reach it.
        blueFilterSeekBar.setOnSeekBarChangeListener(new EyeProtectionIntensityListener(this, blueFilterPercentView));
    }

    private void initBrightnessView(){
        TextView brightnessPercentView = (TextView)super.findViewById(R.id.eye_protection_brightness_percent);
        brightnessPercentView.setText(brightnessPercent + "%");
        brightnessSeekBar = (SeekBar) super.findViewById(R.id.eye_protection_setting_seekbar_brightness);
        brightnessSeekBar.setProgress(brightnessPercent);
        // The brightness bar uses EyeProtectionTempListener, paired with the brightness percent
        // text.
        brightnessSeekBar.setOnSeekBarChangeListener(new EyeProtectionTempListener(this, brightnessPercentView));
    }

    private void initDefaultSettingView(){
        TextView txtView = (TextView) findViewById(R.id.default_Setting_txt);
        Drawable img = getResources().getDrawable(R.drawable.setting_plugin_arrow);

        // 根据手机分辨率来 设置演示图标大小
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width bands: up to 320 px halves the icon, 321 to 719 uses two thirds, 720 to 800 keeps
        // the intrinsic size, and above 800 scales it by 1.5. Integer division truncates, so a 50
        // px icon at width 480 gets 2*50/3 = 33.
        if (dm.widthPixels <= 320){
            img.setBounds(0, 0, img.getIntrinsicWidth()/2, img.getIntrinsicHeight()/2);
        }
        else if (dm.widthPixels < 720){
            img.setBounds(0, 0, 2*img.getIntrinsicWidth()/3, 2*img.getIntrinsicHeight()/3);
        }else if(dm.widthPixels > 800){
            img.setBounds(0, 0, 3*img.getIntrinsicWidth()/2, 3*img.getIntrinsicHeight()/2);
        }else{
            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
        }

        txtView.setCompoundDrawables(null, null, null, null);
        RelativeLayout defaultSettingLayout = (RelativeLayout) findViewById(R.id.default_Setting);
        defaultSettingLayout.setOnClickListener(new DefaultSettingClickListener(this));
    }

    private void saveAndExit(){
        // The toast appears only when a working value differs from its snapshot, but the page
        // closes either way.
        if (hasChanges()){
            Toast.makeText(this, R.string.settings_saveMofify_success, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private boolean hasChanges(){
        // All five fields are compared, so a value moved and then set back to its loaded value
        // counts as unchanged.
        return  ( (savedEyeProtectionOn != eyeProtectionOn) ||
                (savedColorTemperature != colorTemperature) ||
                (savedNightModeLevel != nightModeLevel) ||
                (savedBlueFilterPercent != blueFilterPercent) ||
                (savedBrightnessPercent != brightnessPercent) );
    }

    /**
     * 监听按键抬起，如果为返回键，则关闭设置页面
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed by returning true, so the superclass never sees it,
        // while every other key goes to the superclass.
        boolean ret = true;

        int newKeyCode = event.getKeyCode();
        if (newKeyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                saveAndExit();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackClickListener() {
        saveAndExit();
    }

    @Override
    public void onBookStoreClickListener() {
        saveAndExit();
        // saveAndExit runs first, so the toast and finish are issued before the superclass handles
        // the book store click.
        super.onBookStoreClickListener();
    }
}
