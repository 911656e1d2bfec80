/*
 * Builds the reader's text-to-speech control panel from the bottombar_tts_layout layout. The panel
 * has a play area with status text, a speech-speed seek bar, a row of voice items, four
 * sleep-timer buttons, online and local voice-source buttons, and eye-protection and
 * auto-brightness check boxes. Controls carry ReaderAction tags and share a few listener objects
 * built with this view, so one listener can tell its controls apart by tag. The host wires
 * callbacks through the setters and pushes state back through updatePlayStatus, selectVoiceType,
 * highlightTimer, setTimerText and setCloudVoice. release strips and nulls the views, after which
 * methods that touch them must not be called.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.listeningbook.TimeFormatter;
import com.obletec.bplusc.reader.localbook.LocalBookReader;
import com.obletec.bplusc.reader.paper.TTSTextSwitcher;
import com.obletec.bplusc.util.AnalyticsTracker;
import com.norvovik.client.R;

public class TTSMoreView extends RelativeLayout
{
    /**
     * Found in init and freed in release.
     */
    private TTSTextSwitcher textSwitcher;

    private Context context;

    private LinearLayout ttsLayout, moreLayout; // 隐藏的tts界面

    private RelativeLayout playButtonLayout;// 播放按钮
    
    private ImageView moreButton;
    private TextView playStatusText;

    protected SeekBar seekBar;// 语速进度条

    private RadioButton timer10Button, timer30Button, timer60Button, timer120Button;
    
    private HorizontalScrollView voiceTypeScroll;  //音色选择栏的scroll view
    private LinearLayout voiceTypeLayout; //音色按钮列表，放在voiceTypeScroll中
    /**
     * Loaded from the TTS_voice_types array. Its order sets each voice item's child position and,
     * through addVoiceItems, its ReaderAction tag, so it must stay in step with the index switch
     * in selectVoiceType.
     */
    public String[] voiceTypeNames;//音色列表名称

    TtsActionListener voiceSelectListener;

    private RadioButton onlineVoiceButton, localVoiceButton;

    private CheckBox eyeProtectBox, autoBrightnessBox;
    
    /** 音色类型 */
    ReaderAction voiceType = ReaderAction.VOICE_MALE;
    
    protected ReaderListener listener;

    /**
     * All three constructors defer to init once the superclass is built. The listener fields
     * declared further down are already assigned by then, because Java runs field initializers
     * right after the super call.
     */
    public TTSMoreView(Context context)
    {
        super(context);
        init(context);
    }

    public TTSMoreView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TTSMoreView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // Order in this method matters: voiceTypeNames is loaded before addVoiceItems, the timer
        // buttons are found before resetTimerButtons, and the seek bar's maximum is set before its
        // progress, because setProgress clamps to the current maximum.
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly here, so
        // findViewById on this view finds them.
        inflater.inflate(R.layout.bottombar_tts_layout, this);

        ttsLayout = (LinearLayout) findViewById(R.id.tts_layout);
        playButtonLayout = (RelativeLayout) findViewById(R.id.tts_item_playbtn);
        seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);
        playStatusText = (TextView) findViewById(R.id.tts_play_status_text);
        textSwitcher = (TTSTextSwitcher) findViewById(R.id.switch_textview);

        voiceTypeNames = this.context.getResources().getStringArray(R.array.TTS_voice_types);      
        voiceTypeScroll = (HorizontalScrollView) findViewById(R.id.reader_scroll_voice_type);
        voiceTypeLayout = (LinearLayout) findViewById(R.id.reader_layout_voice_type);
        
        // Runs once both the names and the container are known; it first frees and drops any
        // children already in the container.
        addVoiceItems();
        
        timer10Button = (RadioButton) findViewById(R.id._10minutes_time);
        timer30Button = (RadioButton) findViewById(R.id._30minutes_time);
        timer60Button = (RadioButton) findViewById(R.id._60minutes_time);
        timer120Button = (RadioButton) findViewById(R.id._120minutes_time);
        
        // Gives the four timer buttons their default labels, grey text and default background
        // before any timer is highlighted.
        resetTimerButtons();

        moreButton = (ImageView) findViewById(R.id.reader_tts_more);
        moreLayout = (LinearLayout) findViewById(R.id.reader_tts_more_linearlayout);
        
        seekBar.setMax( 8 );
        final int ttsSpeedDegree = AppSettings.getTtsSpeed();
        // Speeds 1 to 9 map to progress 0 to 8; for example, a stored speed of 5 shows as progress
        // 4. A stored 0 gives -1, which setProgress clamps to 0.
        seekBar.setProgress( ttsSpeedDegree - 1 );
        // Reapplies the maximum of 8 and attaches a VoiceSeekBarListener bound to this view.
        setupSeekBar();
        // Fix for Android2.1
        if ( Build.VERSION.SDK_INT == 7 )
        {
            int paddingLeft = (int)getResources().getDimension( R.dimen.seek_bar_padding_left );
            int paddingRight = (int)getResources().getDimension( R.dimen.seek_bar_padding_right );
            seekBar.setPadding( paddingLeft, 0, paddingRight, 0 );
        }

        // The play area and its status text carry the same tag, so a tap on either is handled as
        // the same action by the shared playClickListener.
        playButtonLayout.setTag(ReaderAction.TTSPLAYBUTTON);
        playStatusText.setTag(ReaderAction.TTSPLAYBUTTON);
        moreButton.setTag(ReaderAction.TTSMOREBUTTON);
        
        timer10Button.setTag(ReaderAction.TIMER10);
        timer30Button.setTag(ReaderAction.TIMER30);
        timer60Button.setTag(ReaderAction.TIMER60);
        timer120Button.setTag(ReaderAction.TIMER120);
        
        playButtonLayout.setOnClickListener( playClickListener );
        playStatusText.setOnClickListener( playClickListener );
        moreButton.setOnClickListener(playClickListener);        

        // Stop, and the voice source, go to the same listener by their tags.
        View finishButton = findViewById(R.id.tts_finish_button);
        finishButton.setTag(ReaderAction.TTSFINISHBUTTON);
        finishButton.setOnClickListener(playClickListener);
        onlineVoiceButton = (RadioButton) findViewById(R.id.tts_voice_online);
        localVoiceButton = (RadioButton) findViewById(R.id.tts_voice_local);
        onlineVoiceButton.setTag(ReaderAction.TTS_ONLINE);
        localVoiceButton.setTag(ReaderAction.TTS_LOCAL);
        onlineVoiceButton.setOnClickListener(playClickListener);
        localVoiceButton.setOnClickListener(playClickListener);
        eyeProtectBox = (CheckBox) findViewById(R.id.tts_eye_protect);
        autoBrightnessBox = (CheckBox) findViewById(R.id.tts_auto_brightness);
        // Initial states come from AppSettings before any checked-change listener is attached by
        // setEyeProtectListener or setBrightnessListener, so setting them here fires no callback.
        eyeProtectBox.setChecked(AppSettings.isEyeProtectionOn());
        autoBrightnessBox.setChecked(AppSettings.isAutoBrightness());

        // All four timer buttons share one listener, which receives this view; their tags were set
        // above.
        timer10Button.setOnClickListener(timerClickListener);
        timer30Button.setOnClickListener(timerClickListener);
        timer60Button.setOnClickListener(timerClickListener);
        timer120Button.setOnClickListener(timerClickListener);
        
    }

    /**
     * 添加音色选项
     */
    private void addVoiceItems()
    {
        if(voiceTypeLayout == null)
        {
            return;
        }
        // Existing children are cast to TtsVoiceItemView to free their images, so the container
        // must hold only such items or none.
        int count = voiceTypeLayout.getChildCount();
        for(int i = 0; i< count; i++)
        {
            ((TtsVoiceItemView)voiceTypeLayout.getChildAt(i)).releaseImages();
        }
        voiceTypeLayout.removeAllViews();
        
        // Item i takes name i and icon TtsVoiceItemView.voiceIcons[i], so voiceIcons needs at
        // least as many entries as voiceTypeNames. Positions 0 to 11 get a ReaderAction tag; any
        // further item gets none.
        int size = voiceTypeNames.length;
        for(int i=0; i<size; i++)
        {
            TtsVoiceItemView itemView;
            itemView = new TtsVoiceItemView(context, i==0, voiceTypeNames[i], TtsVoiceItemView.voiceIcons[i]);            
            // This position-to-tag order must match the action-to-index switch in selectVoiceType,
            // which finds an item again by its child index.
            if (i == 0)
            {
                itemView.setTag(ReaderAction.LOC_VOICE_MALE);
            }
            else if (i == 1)
            {
                itemView.setTag(ReaderAction.LOC_VOICE_FEMALE);
            }
            else if (i == 2)
            {
                itemView.setTag(ReaderAction.VOICE_MALE);
            }
            else if (i == 3)
            {
                itemView.setTag(ReaderAction.VOICE_FEMALE);
            }
            else if (i == 4)
            {
                itemView.setTag(ReaderAction.VOICE_NET_XIAOLING);
            }
            else if (i == 5)
            {
                itemView.setTag(ReaderAction.VOICE_NET_XIAOHUI);
            }
            else if (i == 6)
            {
                itemView.setTag(ReaderAction.VOICE_NET_XIAOYING);
            }
            else if (i == 7)
            {
                itemView.setTag(ReaderAction.VOICE_NET_XIAOXIN);
            }
            else if (i == 8)
            {
                itemView.setTag(ReaderAction.VOICE_NET_GUANGDONG);
            }
            else if (i == 9)
            {
                itemView.setTag(ReaderAction.VOICE_NET_SICHUAN);
            }
            else if (i == 10)
            {
                itemView.setTag(ReaderAction.VOICE_NET_DONGBEI);
            }
            else if (i == 11)
            {
                itemView.setTag(ReaderAction.VOICE_NET_HUNAN);
            }
                
            
            // 为列表添加监听
            itemView
                    .setOnClickListener(voiceItemClickListener);
            
            // Items are added in array order, so the child index equals i.
            voiceTypeLayout.addView(itemView);
        }
    }
    
    /**
     * 更新播放状态
     *
     * @param isPlaying         是否正在播放
     * @param isDataNotPrepared 是否正在加载
     */
    public void updatePlayStatus(boolean isPlaying, boolean isDataNotPrepared, boolean isDataFailed)
    {
        // Whenever isPlaying is false, the click-to-play text is shown whatever the other flags
        // hold. For example, (true, true, x) shows the loading text and (true, false, x) shows the
        // playing text.
        if (isPlaying)
        {
            if (isDataNotPrepared)
           {
                playStatusText.setText(R.string.tts_voice_loading);
            }
            else 
            {
                playStatusText.setText(R.string.tts_voice_isplaying);
            }
        }
        else
        {
            playStatusText.setText(R.string.tts_voice_clicktoplay);
        }
    }

    /**
     * Protected so subclasses can replace it. init calls it after setting the progress; it sets
     * the maximum of 8 again and attaches a VoiceSeekBarListener bound to this view.
     */
    protected void setupSeekBar()
    {
        seekBar.setMax( 8 );

        // 添加监听
        seekBar.setOnSeekBarChangeListener( new VoiceSeekBarListener( this ) );
    }

    public void setVoiceSelectListener(TtsActionListener listener)
    {
        voiceSelectListener = listener;
    }

    public void setEyeProtectListener(final EyeProtectClickListener listener)
    {
        // Each call replaces the box's previous listener. The callback receives the new checked
        // state for any later change, including one made through setChecked.
        eyeProtectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                listener.onEyeProtectClick(checked);
            }
        });
    }

    public void setBrightnessListener(final BrightnessCheckedListener listener)
    {
        // Same pattern as the eye-protection box; each call replaces the previous listener.
        autoBrightnessBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                listener.onBrightnessChecked(checked);
            }
        });
    }

    /** Marks the voice source in use: the online voices, or the local ones. */
    public void setCloudVoice(boolean cloudVoice)
    {
        // Both buttons are set explicitly so that exactly one ends up checked; for example, false
        // checks local and unchecks online.
        onlineVoiceButton.setChecked(cloudVoice);
        localVoiceButton.setChecked(!cloudVoice);
    }

    /**
     * 选择音色
     * @see com.obletec.bplusc.reader.ReaderAction
     */
    public void selectVoiceType(ReaderAction voice)
    {  
        // 切换音色时，停止朗读
        pauseReader();
        
        TtsVoiceItemView channel = null;
        // pauseReader has already run before these checks. A local voice whose plugin resource is
        // missing returns here, leaving voiceType and the highlighted item unchanged.
        if (voice == ReaderAction.LOC_VOICE_FEMALE && !PluginUtils.isFemaleTtsResourceExists())
        {
            return;
        }
        if (voice == ReaderAction.LOC_VOICE_MALE && !PluginUtils.isMaleTtsResourceExists())
        {
            return;
        }
        
        // voiceType is stored before the item is looked up, so it changes even when no child
        // exists at the index.
        voiceType = voice;
        int index = 0;
        // This is the inverse of the tag order in addVoiceItems; for example, VOICE_FEMALE gives
        // index 3. Any action not listed keeps index 0.
        switch (voice)
        {
            case LOC_VOICE_MALE:
                index = 0;
                break;
            case LOC_VOICE_FEMALE:
                index = 1;
                break;
            case VOICE_MALE:
                index = 2;
                break;
            case VOICE_FEMALE:
                index = 3;
                break;   
            case VOICE_NET_XIAOLING:
                index = 4;
                break;
            case VOICE_NET_XIAOHUI:
                index = 5;
                break;
            case VOICE_NET_XIAOYING:
                index = 6;
                break;
            case VOICE_NET_XIAOXIN:
                index = 7;
                break;
            case VOICE_NET_GUANGDONG:
                index = 8;
                break;
            case VOICE_NET_SICHUAN:
                index = 9;
                break;
            case VOICE_NET_DONGBEI:
                index = 10;
                break;
            case VOICE_NET_HUNAN:
                index = 11;
                break;    
        }
        // getChildAt returns null when the index is past the last child, for example when the
        // names array has fewer entries than the index needs.
        channel = (TtsVoiceItemView) voiceTypeLayout.getChildAt(index);
        if(channel == null)
        {
            return;
        }
        else
        {
            // 取消其他按钮的选中
            int count = voiceTypeLayout.getChildCount();
            // Every item is cleared before the chosen one is marked, so only one item ends up
            // selected.
            for (int i = 0; i< count; i++)
            {
                TtsVoiceItemView view = (TtsVoiceItemView)voiceTypeLayout.getChildAt(i);
                view.updateTagState(false);
            }
            
            // 设置当前按钮为选中状态
            channel.updateTagState(true);
            
            // 滚动音色选择栏到选中项附近
            float item_size = this.context.getResources().getDimension(R.dimen.tts_voice_type_item_size);
            float item_margin = this.context.getResources().getDimension(R.dimen.tts_voice_type_item_margin);
            // The int cast binds to the sum, not the product. With item size plus margin of 60.5
            // px the step is 60, and index 5 gives x = 60 * 3 = 180, putting the chosen item about
            // two slots from the left edge. Indices 0 and 1 give negative targets.
            int x = (int) (item_size + item_margin) * (index - 2);
            int currentScrollX = voiceTypeScroll.getScrollX();
            // smoothScrollBy takes a delta, so the current offset is subtracted to reach the
            // absolute target x; for example, at scroll 100 and x 180 it scrolls right by 80.
            voiceTypeScroll.smoothScrollBy(x - currentScrollX, 0);
        }        
    }

    /**
     * tag值对应的音色类型
     * @param type
     */
    public ReaderAction voiceTypeFromIndex(int type)
    {
        // Indices outside 0 to 11 fall back to VOICE_FEMALE.
        ReaderAction voiceType = ReaderAction.VOICE_FEMALE;
        // This index order differs from the child order in addVoiceItems. Here 0 to 9 are the
        // online voices and 10 and 11 the local ones; for example, index 0 gives VOICE_MALE, which
        // sits at child 2.
        switch (type)
        {
            case 0:
                voiceType = ReaderAction.VOICE_MALE;
                break;
            case 1:
                voiceType = ReaderAction.VOICE_FEMALE;
                break;
            case 2:
                voiceType = ReaderAction.VOICE_NET_XIAOLING;
                break;
            case 3:
                voiceType = ReaderAction.VOICE_NET_XIAOHUI;
                break;
            case 4:
                voiceType = ReaderAction.VOICE_NET_XIAOYING;
                break;
            case 5:
                voiceType = ReaderAction.VOICE_NET_XIAOXIN;
                break;
            case 6:
                voiceType = ReaderAction.VOICE_NET_GUANGDONG;
                break;
            case 7:
                voiceType = ReaderAction.VOICE_NET_SICHUAN;
                break;
            case 8:
                voiceType = ReaderAction.VOICE_NET_DONGBEI;
                break;  
            case 9:
                voiceType = ReaderAction.VOICE_NET_HUNAN;
                break;
            case 10:
                voiceType = ReaderAction.LOC_VOICE_FEMALE;
                break;
            case 11:
                // Falls through to default, which only breaks, so the result stays LOC_VOICE_MALE.
                voiceType = ReaderAction.LOC_VOICE_MALE;
            default:
                break;
        }
        // As a side effect, the mapped voice becomes the stored voiceType, even for an unknown
        // index.
        this.voiceType = voiceType;
        return voiceType;
    }

    public void highlightTimer(ReaderAction timer)
    {
        // Resetting first restores every label, colour and background, so only the chosen button
        // turns blue. Any countdown text from setTimerText is replaced by the fixed label, so call
        // setTimerText after this. Actions other than the four timers leave all buttons in their
        // default state.
        resetTimerButtons();
        switch (timer)
        {
            case TIMER10:
                timer10Button.setTextColor( getResources().getColor( R.color.blue ) );
                timer10Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_selected ) );
                break;
            case TIMER30:
                timer30Button.setTextColor( getResources().getColor( R.color.blue ) );
                timer30Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_selected ) );
                break;
            case TIMER60:
                timer60Button.setTextColor( getResources().getColor( R.color.blue ) );
                timer60Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_selected ) );
                break;
            case TIMER120:
                timer120Button.setTextColor( getResources().getColor( R.color.blue ) );
                timer120Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_selected ) );
                break;
        }
    }

    public void setTimerText(ReaderAction timer, long time)
    {
        // Changes only the label of the matching button, with the text produced by
        // TimeFormatter.format; any other action does nothing.
        switch (timer)
        {
            case TIMER10:
                timer10Button.setText(TimeFormatter.format(time));
                break;
            case TIMER30:
                timer30Button.setText(TimeFormatter.format(time));
                break;
            case TIMER60:
                timer60Button.setText(TimeFormatter.format(time));
                break;
            case TIMER120:
                timer120Button.setText(TimeFormatter.format(time));
                break;
        }
    }

    public void resetTimerButtons()
    {
        // 按钮恢复默认
        timer10Button.setText( "10分钟" );
        timer30Button.setText( "30分钟" );
        timer60Button.setText( "60分钟" );
        timer120Button.setText( "120分钟" );
        // 设置字体
        timer10Button.setTextColor( getResources().getColor( R.color.gray ) );
        timer30Button.setTextColor( getResources().getColor( R.color.gray ) );
        timer60Button.setTextColor( getResources().getColor( R.color.gray ) );
        timer120Button.setTextColor( getResources().getColor( R.color.gray ) );
        // 设置背景
        timer10Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_default ) );
        timer30Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_default ) );
        timer60Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_default ) );
        timer120Button.setBackgroundDrawable( getResources().getDrawable( R.drawable.timer_bg_default ) );
    }

    /**
     * These initializers run right after the superclass constructor and before init, which is why
     * init can attach them to the controls.
     */
    private OnClickListener voiceItemClickListener = new VoiceItemClickListener(this);
    private OnClickListener timerClickListener = new TimerClickListener(this);
    private OnClickListener playClickListener = new PlayClickListener(this);

    public void setReaderListener( ReaderListener l )
    {
        this.listener = l;
    }

    /**
     * Set while reading aloud is held (not started yet, or paused by the user): the play area then
     * offers to play.
     */
    public void setAutoPlay(boolean held)
    {
        // Only true has an effect, showing the click-to-play text; false leaves the status
        // untouched. The null check covers calls made after release.
        if (held && playStatusText != null)
        {
            updatePlayStatus(false, false, false);
        }
    }

    public void showMoreView(boolean isManual)
    {
        // Shows the extra panel in place of the more button, then posts a DelayedShowRunnable
        // bound to this view to this view's message queue, to run 200 ms later.
        moreLayout.setVisibility( View.VISIBLE );
        moreButton.setVisibility( View.GONE );
        postDelayed( new DelayedShowRunnable(this), 200 );
    }

    public void hideMoreView(boolean isManual)
    {
        // Reverse of showMoreView: the panel is removed from layout and the more button returns.
        moreLayout.setVisibility( View.GONE );
        moreButton.setVisibility( View.VISIBLE );
    }

    private void logEvent(String type, String action)
    {
        // Forwards type and action, with this view's context, to the AnalyticsTracker singleton.
        AnalyticsTracker.getInstance().trackEvent( context, type, action );
    }

    public void release()
    {
        // View
        if (playButtonLayout != null)
        {
            playButtonLayout.removeAllViews();
            playButtonLayout.setBackgroundDrawable(null);
            playButtonLayout = null;
        }
        
        if (ttsLayout != null)
        {
            ttsLayout.removeAllViews();
            ttsLayout.setBackgroundDrawable(null);
            ttsLayout = null;
        }
        
        // TextView
        playStatusText = null;
        
        // CustomView
        if (textSwitcher != null)
        {
            textSwitcher.release();
            textSwitcher = null;
        }
        
        // ImageView
        if (moreButton != null)
        {
            moreButton.setBackgroundDrawable(null);
            moreButton.setImageDrawable(null);
            moreButton = null;
        }
        
        // more容器
        if (moreLayout != null)
        {
            moreLayout.removeAllViews();
            moreLayout.setBackgroundDrawable(null);
            moreLayout = null;
        }
        
        // 时间选择按钮
        if (timer10Button != null)
        {
            timer10Button.setBackgroundDrawable(null);
            timer10Button = null;
        }
        if (timer30Button != null)
        {
            timer30Button.setBackgroundDrawable(null);
            timer30Button = null;
        }
        if (timer60Button != null)
        {
            timer60Button.setBackgroundDrawable(null);
            timer60Button = null;
        }
        if (timer120Button != null)
        {
            timer120Button.setBackgroundDrawable(null);
            timer120Button = null;
        }
        
        // 音色选择栏
        if(voiceTypeLayout != null)
        {
            int count = voiceTypeLayout.getChildCount();
            for(int i = 0; i< count; i++)
            {
                ((TtsVoiceItemView)voiceTypeLayout.getChildAt(i)).releaseImages();
            }
            voiceTypeLayout.removeAllViews();
            voiceTypeLayout.setBackgroundDrawable(null);
            voiceTypeLayout = null;
        }
        
        // SeekBar
        if (seekBar != null)
        {
            seekBar.setBackgroundDrawable(null);
            seekBar.setProgressDrawable(null);
            seekBar = null;
        }
        
        // Finally removes the inflated children from this view itself.
        removeAllViews();
        
        setBackgroundDrawable(null);
        
        // With the context cleared, pauseReader returns early from now on.
        context = null;
    }
    
    /**
     * 暂停阅读
     */
    final void pauseReader() 
    {
        // Does nothing without a context. Otherwise the call depends on the host type: a
        // BookReader gets resetAutoOffTimer, a LocalBookReader gets scheduleKeepAlive, and any
        // other context gets nothing. selectVoiceType calls this first, even for a voice it then
        // rejects.
        if(context == null)
        {
            return;
        }
        if (context instanceof BookReader)
        {
            ((BookReader) context).resetAutoOffTimer();
        }
        else if (context instanceof LocalBookReader)
        {
            ((LocalBookReader) context).scheduleKeepAlive();
        }
    }
}
