/*
 * Builds a title bar by inflating a fixed child layout into this LinearLayout and turning its
 * buttons on or off from boolean layout attributes. The constructors read the flags and the title
 * resource. findViews, loadDimensions and applyVisibility must then run in that order, because
 * applyVisibility uses the views and padding the first two load. For XML inflation that sequence
 * runs in onFinishInflate, and for code construction it runs right after the constructor. Public
 * setters later change the title, visibilities and weather texts, and two methods start or stop
 * the four peak-meter frame animations, guarded by the animating flag.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvovik.client.R;
import com.norvovik.client.ResourceIds;

public class CMTitleBar extends LinearLayout
{
	Context context;
	private int titleResId;
	private TextView titleText ;

	private ImageView level2BackButton;
	private boolean backButtonGone;
	private boolean backButtonVisible;
	private int backButtonPadding;
	
	private boolean settingVisible;
	private ImageView settingButton;
	
	private boolean weatherVisible;
	private LinearLayout weatherButton;
	
	private boolean listeningVisible;
	private LinearLayout listeningButton;
	
	private boolean bookstoreVisible;
	private ImageView bookstoreButton;
	
	private boolean searchVisible;
	private ImageView searchButton;
	
	private boolean menuVisible;
	private ImageView menuButton;
	
	private boolean catalogVisible;
	private ImageView catalogButton;
	
	private boolean wlanRegistVisible;
	private TextView  wlanRegistText;


	
	private ImageView peakMeter1;
	private ImageView peakMeter2;
	private ImageView peakMeter3;
	private ImageView peakMeter4;
	private boolean animating;
	
	private TextView weatherDescriptionInfo;
	private TextView weatherDescriptionArea;
	private ImageView weatherImage;
	
	public CMTitleBar(Context context)
	{
		// With null attrs every flag falls back to false and the title to the default string; the
		// lookup chain runs here because onFinishInflate is not called for views built in code.
		this(context, null);
		findViews();
		loadDimensions();
		applyVisibility();
	}
	public CMTitleBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Values are read by position in ResourceIds.attrsPrimary: index 10 is the title resource
		// and indices 0 to 9 are visibility flags, each defaulting to false.
		TypedArray attributes = context.obtainStyledAttributes(attrs, ResourceIds.attrsPrimary);
		titleResId = attributes.getResourceId(10, R.string.cm_title_bar_defalt_text);
		backButtonGone = attributes.getBoolean(0, false);
		backButtonVisible = attributes.getBoolean(1, false);
		settingVisible = attributes.getBoolean(2, false);
		weatherVisible = attributes.getBoolean(3, false);
		listeningVisible = attributes.getBoolean(4, false);
		bookstoreVisible = attributes.getBoolean(5, false);
		searchVisible = attributes.getBoolean(6, false);
		menuVisible = attributes.getBoolean(7, false);
		catalogVisible = attributes.getBoolean(8, false);
		wlanRegistVisible = attributes.getBoolean(9, false);
		
		// Recycled before inflating, since every value has already been copied into a field.
		attributes.recycle();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Children are attached to this bar itself, so the findViewById calls in findViews search
		// inside this inflated layout.
		inflater.inflate(R.layout.cm_title_bar, this, true);
		
		setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		animating = false;
	}
	
	/**
	 * When inflated from XML, child lookup waits until here because the layout's children are only
	 * present once inflation has finished.
	 */
	@Override
	protected void onFinishInflate()
	{
		findViews();
		loadDimensions();
		applyVisibility();
	}
	
	private void findViews()
	{
		// An id missing from the layout leaves its field null; applyVisibility and the setters
		// skip null views, but the peak-meter methods need all four images to exist.
		titleText = (TextView)findViewById(R.id.titlebar_text);
		level2BackButton = (ImageView)findViewById(R.id.titlebar_level_2_back_button);
		settingButton = (ImageView)findViewById(R.id.titlebar_button_setting);
		weatherButton = (LinearLayout)findViewById(R.id.titlebar_button_weather);
		listeningButton = (LinearLayout)findViewById(R.id.titlebar_button_listening);
		bookstoreButton = (ImageView)findViewById(R.id.titlebar_button_bookstore);
		searchButton = (ImageView)findViewById(R.id.titlebar_button_search);
		menuButton = (ImageView)findViewById(R.id.titlebar_button_menu);
		catalogButton = (ImageView)findViewById(R.id.titlebar_button_catalog);
		wlanRegistText = (TextView)findViewById(R.id.titlebar_text_wlan_regist);
		
		peakMeter1 = (ImageView)findViewById(R.id.mini_player_cover1);
		peakMeter2 = (ImageView)findViewById(R.id.mini_player_cover2);
		peakMeter3 = (ImageView)findViewById(R.id.mini_player_cover3);
		peakMeter4 = (ImageView)findViewById(R.id.mini_player_cover4);
		
		weatherDescriptionInfo = (TextView)findViewById(R.id.titlebar_button_weather_description_info);
		weatherDescriptionArea = (TextView)findViewById(R.id.titlebar_button_weather_description_area);
		weatherImage = (ImageView)findViewById(R.id.titlebar_button_weather_image);
	}
	
	private void loadDimensions()
	{
		// Left padding applied to the whole bar in place of the back button whenever that button
		// is gone.
		backButtonPadding = getResources().getDimensionPixelSize(R.dimen.cm_title_bar_back_button_left_padding);
	}
	
	private void applyVisibility()
	{
		// Must run after findViews, since setTitle does nothing while titleText is still null.
		this.setTitle(titleResId);
		
		if (level2BackButton != null)
		{
			// Gone takes precedence; otherwise the button ends up visible with zero padding
			// whatever backButtonVisible holds, as both branches below do the same.
			if (backButtonGone)
			{
				level2BackButton.setVisibility(View.GONE);
				this.setPadding(backButtonPadding, 0, 0, 0);
			}
			else
			{
				if (backButtonVisible)
				{
					level2BackButton.setVisibility(View.VISIBLE);
					this.setPadding(0, 0, 0, 0);
				}
				else
				{
					level2BackButton.setVisibility(View.VISIBLE);
					this.setPadding(0, 0, 0, 0);
				}
			}
			//点击回调
			level2BackButton.setOnClickListener(new BackButtonClickListener(this));
		}
		
		// Every button below follows one pattern: visibility from its flag, then a listener built
		// with this bar, attached even while hidden, so a later setter only needs to change
		// visibility.
		if(settingButton != null)
		{
			if(settingVisible)
			{
				settingButton.setVisibility(View.VISIBLE);
			}
			else
			{
				settingButton.setVisibility(View.GONE);
			}
			//点击回调
			settingButton.setOnClickListener(new SettingButtonClickListener(this));
		}
		
		if(weatherButton != null)
		{
			if(weatherVisible)
			{
				weatherButton.setVisibility(View.VISIBLE);
			}
			else
			{
				weatherButton.setVisibility(View.GONE);
			}
			
			weatherButton.setOnClickListener(new WeatherButtonClickListener(this));
		}
		
		if(listeningButton != null)
		{
			if(listeningVisible)
			{
				listeningButton.setVisibility(View.VISIBLE);
			}
			else
			{
				listeningButton.setVisibility(View.GONE);
			}
			//点击回调
			listeningButton.setOnClickListener(new ListeningButtonClickListener(this));
		}
		
		if(bookstoreButton != null)
		{
			// Both branches hide the bookstore button, so only setBookstoreVisibility can show it
			// afterwards.
			if(bookstoreVisible)
			{
				bookstoreButton.setVisibility(View.GONE);
			}
			else
			{
				bookstoreButton.setVisibility(View.GONE);
			}
			//点击回调
			bookstoreButton.setOnClickListener(new BookstoreButtonClickListener(this));
		}
		
		if(searchButton != null)
		{
			if(searchVisible)
			{
				searchButton.setVisibility(View.VISIBLE);
			}
			else
			{
				searchButton.setVisibility(View.GONE);
			}
			//点击回调
			searchButton.setOnClickListener(new SearchButtonClickListener(this));
		}

		if(menuButton != null)
		{
			if(menuVisible)
			{
				menuButton.setVisibility(View.VISIBLE);
			}
			else
			{
				menuButton.setVisibility(View.GONE);
			}
			//点击回调
			menuButton.setOnClickListener(new MenuButtonClickListener(this));
		}
		
		if(catalogButton != null)
		{
			if(catalogVisible)
			{
				catalogButton.setVisibility(View.VISIBLE);
			}
			else
			{
				catalogButton.setVisibility(View.GONE);
			}
			//点击回调
			catalogButton.setOnClickListener(new CatalogButtonClickListener(this));
		}
		
		if(wlanRegistText != null)
		{
			if(wlanRegistVisible)
			{
				wlanRegistText.setVisibility(View.VISIBLE);
			}
			else
			{
				wlanRegistText.setVisibility(View.GONE);
			}
			//点击回调
			wlanRegistText.setOnClickListener(new WlanRegistClickListener(this));
		}

	}
	
	public void setTitle(int resId)
	{
		if (titleText != null)
		{
			titleText.setText(resId);
		}
	}
	
	public void setTitle(String titleStr)
	{
		if (titleText != null)
		{
			titleText.setText(titleStr);
		}
	}
	
	public void setBarVisibility(int visibility)
	{
		this.setVisibility(visibility);
	}
	
	public void setBackButtonVisibility(int visibility)
	{
		if (level2BackButton != null)
		{
			// Mirrors applyVisibility: GONE adds backButtonPadding on the left, VISIBLE and
			// INVISIBLE clear it, and any other value leaves padding as is but is still passed to
			// setVisibility.
			switch (visibility)
			{
			case View.GONE:
				this.setPadding(backButtonPadding, 0, 0, 0);
				break;
			case View.VISIBLE:
				this.setPadding(0, 0, 0, 0);
				break;
			case View.INVISIBLE:
				this.setPadding(0, 0, 0, 0);
				break;
			}
			level2BackButton.setVisibility(visibility);
		}
	}
	
	
	public void setSettingVisibility(int visibility)
	{
		if (settingButton != null)
		{
				settingButton.setVisibility(visibility);
		}
	}
	
	public void setWeatherVisibility(int visibility)
	{
		if (weatherButton != null)
		{
				weatherButton.setVisibility(visibility);
		}
	}
	
	public void setListeningVisibility(int visibility)
	{
		if (listeningButton != null)
		{
			listeningButton.setVisibility(visibility);
		}
	}
	
	
	public void setBookstoreVisibility(int visibility)
	{
		if (bookstoreButton != null)
		{
			bookstoreButton.setVisibility(visibility);
		}
	}
	
	
	public void setSearchVisibility(int visibility)
	{
		if (searchButton != null)
		{
			searchButton.setVisibility(visibility);
		}
	}
	
	public void setMenuVisibility(int visibility)
	{
		if (menuButton != null)
		{
			menuButton.setVisibility(visibility);
		}
	}
	public void setCatalogVisibility(int visibility)
	{
		if (catalogButton != null)
		{
			catalogButton.setVisibility(visibility);
		}
	}

	public void setWlanRegistVisibility(int visibility)
	{
		if (wlanRegistText != null)
		{
			wlanRegistText.setVisibility(visibility);
		}
	}
	
	public void stopPeakMeter()
	{
		// The flag makes repeated calls do nothing and ensures the drawables are the
		// AnimationDrawables set by startPeakMeter before they are cast and stopped.
		if (animating)
		{
			animating = false;
			((AnimationDrawable)peakMeter1.getDrawable()).stop();
			((AnimationDrawable)peakMeter2.getDrawable()).stop();
			((AnimationDrawable)peakMeter3.getDrawable()).stop();
			((AnimationDrawable)peakMeter4.getDrawable()).stop();
			// Static frames replace the animations only after they are stopped, leaving each image
			// on a fixed frame.
			peakMeter1.setImageResource(R.drawable.indicator_playing_peak_meter_3);
			peakMeter2.setImageResource(R.drawable.indicator_playing_peak_meter_5);
			peakMeter3.setImageResource(R.drawable.indicator_playing_peak_meter_4);
			peakMeter4.setImageResource(R.drawable.indicator_playing_peak_meter_2);
		}
	}
	
	public void startPeakMeter()
	{
		if (!animating)
		{
			animating = true;
			// The animation resources must be set before the casts below, which read the drawables
			// these calls create.
			peakMeter1.setImageResource(R.anim.peak_meter_1);
			peakMeter2.setImageResource(R.anim.peak_meter_2);
			peakMeter3.setImageResource(R.anim.peak_meter_3);
			peakMeter4.setImageResource(R.anim.peak_meter_4);
			((AnimationDrawable)peakMeter1.getDrawable()).start();
			((AnimationDrawable)peakMeter2.getDrawable()).start();
			((AnimationDrawable)peakMeter3.getDrawable()).start();
			((AnimationDrawable)peakMeter4.getDrawable()).start();
		}
	}
	
	public void setWeatherDescriptionInfo(String info)
	{
		if(weatherDescriptionInfo != null)
		{
			weatherDescriptionInfo.setText(info);
		}
	}
	
	public void setWeatherDescriptionArea(String area)
	{
		if(weatherDescriptionArea != null)
		{
			weatherDescriptionArea.setText(area);
		}
	}
	
	public void setWeatherImage(String iamgeUri)
	{
		if(weatherImage != null)
		{
			// A null URI keeps the current image; otherwise the string is parsed and handed to the
			// ImageView to load.
			if (iamgeUri != null)
			{
				weatherImage.setImageURI(Uri.parse(iamgeUri));
			}
		}
	}
}
