/*
 * Renders the home page weather header (temperature, condition, city, air quality, an icon and an
 * optional ad image) together with the URL bar. After inflation it creates a WeatherPresenter for
 * the hosting Activity, binds the child views and asks the presenter for cached data. The
 * presenter feeds results back through setWeather, setIcon and setAd, and it also handles clicks
 * on the icon, the detail area and a loaded ad. While attached, the view listens for a local
 * city-change broadcast and forwards the city to the presenter; detaching unregisters it and
 * cancels the ad refresh. dispatchTouchEvent can report gestures to a slide listener and swallow
 * long drags.
 */
package com.veltetor.homepages.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.homepages.HomePageFragment;
import com.veltetor.utils.GifLoader;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.view.NavigationBarHome;
import com.cunoraz.gifview.library.GifView;
import com.squareup.picasso.Callback;

public class HomePageWeatherView extends RelativeLayout {
    private Context context;
    private ImageView iconView;
    private TextView tempView;
    private TextView detailView;
    private TextView areaView;
    private NavigationBarHome urlBar;
    private LocalBroadcastManager broadcastManager;
    private CityChangeReceiver cityReceiver;
    private WeatherPresenter weatherController;
    private int weatherHeight;
    private int topViewHeight;
    private ImageView tempCircle;
    private TextView airNumberView;
    private TextView airView;
    private GifView adView;
    /**
     * Image URL of the ad whose load last started; showAd skips reloading when the new URL
     * matches.
     */
    private String lastAdImage;
    /**
     * Touch tracking for dispatchTouchEvent: last position, path length per axis and the down time
     * in milliseconds.
     */
    private float touchX;
    private float touchY;
    private float scrollDeltaX;
    private float scrollDeltaY;
    private long touchDownTime;
    private HomePageFragment.TouchListener touchSlideListener;

    public void setTouchSlideListener(HomePageFragment.TouchListener listener) {
        this.touchSlideListener = listener;
    }

    public HomePageWeatherView(Context context) {
        super(context);
    }

    public HomePageWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init(getContext());
    }

    /**
     * The presenter is created before bindViews, because bindViews registers it as a click
     * listener. Cached data is loaded only after binding, so the views it fills exist. The context
     * must be an Activity, since it is cast to one. The temperature font comes from the
     * fonts/tq.ttf asset.
     */
    private void init(Context context) {
        weatherController = new WeatherPresenter((Activity) context, this);
        bindViews(context);
        weatherController.loadCachedData();
        Resources resources = context.getResources();
        weatherHeight = (int) resources.getDimension(R.dimen.top_view_weather_height);
        topViewHeight = (int) resources.getDimension(R.dimen.top_view_height);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/tq.ttf");
        tempView.setTypeface(typeface);
    }

    /**
     * Reloads the saved city and fetches fresh ad data through the presenter.
     */
    public void refreshWeather() {
        weatherController.loadSavedCity();
        weatherController.fetchAdData();
    }

    private void bindViews(Context context) {
        this.context = context;
        iconView = (ImageView) findViewById(R.id.homepage_weather_img);
        tempView = (TextView) findViewById(R.id.homepage_weather_temper);
        detailView = (TextView) findViewById(R.id.homepage_weather_detail);
        areaView = (TextView) findViewById(R.id.homepage_weather_area);
        airNumberView = (TextView) findViewById(R.id.homepage_weather_airnumber);
        airView = (TextView) findViewById(R.id.homepage_weather_air);
        urlBar = (NavigationBarHome) findViewById(R.id.home_urlbar);
        iconView.setOnClickListener(weatherController);
        findViewById(R.id.weather_detail_layout).setOnClickListener(weatherController);
        tempCircle = (ImageView) findViewById(R.id.homepage_weather_temper_circle);
        adView = (GifView) findViewById(R.id.homepage_weather_ad);
    }

    public void setOnHomeTitleBarListener(NavigationBarHome.HomeTitleBarListener onHomeTitleBarListener) {
        urlBar.setOnHomeTitleBarListener(onHomeTitleBarListener);
    }

    /**
     * A new receiver is registered on the application-wide local broadcast manager at every
     * attach; onDetachedFromWindow unregisters it, so the two calls stay paired.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cityReceiver = new CityChangeReceiver();
        IntentFilter filter = new IntentFilter("com.veltetor.Weather.CHANGE_CITY");
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(AppContext.getApplication());
        }
        broadcastManager.registerReceiver(cityReceiver, filter);
    }

    /**
     * Unregisters the city receiver and stops the presenter's ad refresh before the view leaves
     * the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (broadcastManager != null && cityReceiver != null) {
            broadcastManager.unregisterReceiver(cityReceiver);
        }
        if (weatherController != null) {
            weatherController.cancelAdRefresh();
        }
        super.onDetachedFromWindow();
    }

    public void setIcon(Bitmap bitmap) {
        if (null != bitmap)
            iconView.setImageBitmap(bitmap);
    }

    /**
     * Does nothing for a null weather. For an icon code above zero, the file name comes from the
     * small-icon map. A cached bitmap from the presenter is used when there is one; otherwise the
     * presenter downloads the icon from the icon folder URL with that file name.
     */
    public void setWeather(Weather weather) {
        if (weather != null) {
            if (weather.day1 != null && weather.day1.img > 0) {
                Bitmap cachedBitmap = weatherController.loadCachedIcon(Weather.getMapWeatherSmallIcon().get(weather.day1.img));
                if (cachedBitmap != null) {
                    setIcon(cachedBitmap);
                } else {
                    String url = "http://app.navsite.example/mobile_data/images/weather_icon/" + Weather.getMapWeatherSmallIcon().get(weather.day1.img);
                    String path = Weather.getMapWeatherSmallIcon().get(weather.day1.img);
                    weatherController.downloadIcon(url, path);
                }
            }
            tempView.setText(weather.temp);
            tempCircle.setVisibility(VISIBLE);
            if (weather.day1 != null && !TextUtils.isEmpty(weather.day1.weather)) {
                // Condition text longer than five characters is cut to its first five.
                if(weather.day1.weather!=null &&weather.day1.weather.length()>5){
                    detailView.setText(weather.day1.weather.substring(0,5));
                }else{
                    detailView.setText(weather.day1.weather);
                }

            }


            // The city name is cut to four characters: a six-character city shows its first four.
            if(weather.city!=null &&weather.city.length()>4){
                areaView.setText(weather.city.substring(0,4));
            }else{
                areaView.setText(weather.city);
            }
            if (airNumberView != null) {
                if (!TextUtils.isEmpty(weather.aqi)) {
                    airNumberView.setText(weather.aqi);
                } else {
                    airNumberView.setText("");
                }
            }
            if (airView != null) {
                if (!TextUtils.isEmpty(weather.aqi)) {
                    // The AQI is parsed as an integer and mapped to one of six labels at bounds
                    // 50, 100, 150, 200 and 300: an aqi of "120" is at least 100 but below 150, so
                    // it gets the third label.
                    int airNumber = Integer.parseInt(weather.aqi);
                    if (airNumber < 50) {
                        airView.setText("优");
                    } else if (airNumber < 100) {
                        airView.setText("良");
                    } else if (airNumber < 150) {
                        airView.setText("轻度污染");
                    } else if (airNumber < 200) {
                        airView.setText("中度污染");
                    } else if (airNumber < 300) {
                        airView.setText("重度污染");
                    } else if (airNumber >= 300) {
                        airView.setText("严重污染");
                    }
                } else {
                    airView.setText("");
                }
            }
        }
    }

    /**
     * An ad without a non-empty image is hidden. Ads whose adtype is "vip" are shown regardless of
     * settings; others are shown only while the "recommend_operate_ad" preference is on, and it is
     * on by default.
     */
    public void setAd(WeatherADNetData adData) {
        if (adView != null) {
            if (adData != null && adData.weather != null && adData.weather.data != null && !TextUtils.isEmpty(adData.weather.data.img)) {
                if (TextUtils.equals(adData.weather.data.adtype, "vip")) {
                    showAd(adData);
                } else {
                    if (PreferenceHelper.getBoolean2("recommend_operate_ad", true)) {
                        showAd(adData);
                    } else {
                        adView.setVisibility(GONE);
                    }
                }
            } else {
                hideAd();
            }
        }
    }

    /**
     * Checks the ad again and shows the view. It loads the image only when the URL differs from
     * lastAdImage, so repeated calls with the same ad keep the current image. A URL ending in
     * ".gif" goes through GifLoader and any other through ImageLoadUtil. The presenter becomes the
     * click handler only after the image loads; a failure hides the view and removes the click
     * handler.
     */
    private void showAd(WeatherADNetData adData) {
        if (adView != null) {
            if (adData != null && adData.weather != null && adData.weather.data != null && !TextUtils.isEmpty(adData.weather.data.img)) {
                adView.setVisibility(VISIBLE);
                if (!TextUtils.equals(adData.weather.data.img, lastAdImage)) {
                    // Recorded as soon as loading starts; a failed load clears it so the same URL
                    // is loaded again next time.
                    lastAdImage = adData.weather.data.img;
                    if (!adData.weather.data.img.endsWith(".gif")) {
                        ImageLoadUtil.getInstance(getContext()).displayWithCallback(adData.weather.data.img, adView, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (adView != null) {
                                    adView.setOnClickListener(weatherController);
                                }
                            }

                            @Override
                            public void onError() {
                                lastAdImage = null;
                                if (adView != null) {
                                    adView.setVisibility(GONE);
                                    adView.setOnClickListener(null);
                                }
                            }
                        });
                    } else {
                        GifLoader.loadGif(adData.weather.data.img, adView, new GifLoader.GifLoadCallback() {
                            @Override
                            public void onLoaded() {
                                if (adView != null) {
                                    adView.setOnClickListener(weatherController);
                                }
                            }

                            @Override
                            public void onFailed() {
                                lastAdImage = null;
                                if (adView != null) {
                                    adView.setVisibility(GONE);
                                    adView.setOnClickListener(null);
                                }
                            }
                        });
                    }
                }
            } else {
                hideAd();
            }
        }
    }

    private void hideAd() {
        if (adView != null) {
            adView.setVisibility(GONE);
        }
    }

    /**
     * Passes the mode to the URL bar, then swaps the top layout's background and sets every text
     * view to the night or day colour. The temperature circle image is switched inside the
     * tempView check.
     */
    public void setNightMode(Boolean isNightMode) {
        View rootLayout = findViewById(R.id.top_layout);
        if (urlBar != null) {
            urlBar.setNightMode(isNightMode);
        }
        if (isNightMode) {
            if (rootLayout != null) {
                rootLayout.setBackgroundResource(R.color.weather_bg_night);
            }
            if (tempView != null) {
                tempView.setTextColor(context.getResources().getColor(R.color.weather_text_night));
                tempCircle.setImageResource(R.drawable.weather_round_night);
            }
            if (detailView != null) {
                detailView.setTextColor(context.getResources().getColor(R.color.weather_text_night));
            }
            if (areaView != null) {
                areaView.setTextColor(context.getResources().getColor(R.color.weather_text_night));
            }
            if (airNumberView != null) {
                airNumberView.setTextColor(context.getResources().getColor(R.color.weather_text_night));
            }
            if (airView != null) {
                airView.setTextColor(context.getResources().getColor(R.color.weather_text_night));
            }
        } else {
            if (rootLayout != null) {
                rootLayout.setBackgroundResource(R.drawable.homepage_top_bg);
            }
            if (tempView != null) {
                tempView.setTextColor(context.getResources().getColor(R.color.B010));
                tempCircle.setImageResource(R.drawable.weather_round_day);
            }
            if (detailView != null) {
                detailView.setTextColor(context.getResources().getColor(R.color.B010));
            }
            if (areaView != null) {
                areaView.setTextColor(context.getResources().getColor(R.color.B010));
            }
            if (airNumberView != null) {
                airNumberView.setTextColor(context.getResources().getColor(R.color.B010));
            }
            if (airView != null) {
                airView.setTextColor(context.getResources().getColor(R.color.B010));
            }
        }
    }

    /**
     * Passes the ChangeCityBean extra to the presenter; if the sender put no such extra, the
     * presenter receives null.
     */
    class CityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals("com.veltetor.Weather.CHANGE_CITY", action)) {
                ChangeCityBean cityBean = (ChangeCityBean) intent.getSerializableExtra("ChangeCityBean");
                weatherController.onCityChanged(cityBean);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The "scroll_switch" preference is read on every event and defaults to off; when it is off,
     * or no slide listener is set, events go straight to the children. DOWN resets the tracking
     * and stamps the time, and CANCEL is reported to the listener as onScrollStart.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        boolean slideSwitch = pre.getBoolean("scroll_switch", false);
        if (slideSwitch && touchSlideListener != null) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = e.getX();
                    touchY = e.getY();
                    scrollDeltaX = 0;
                    scrollDeltaY = 0;
                    touchDownTime = System.currentTimeMillis();
                    touchSlideListener.onTouchDown(e);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Accumulate the distance moved since the touch went down
                    scrollDeltaX += Math.abs(e.getX() - touchX);
                    // Because each step is added as an absolute value, the totals are path lengths
                    // rather than net displacement: moving 15 px right and then 15 px back gives
                    // 30.
                    scrollDeltaY += Math.abs(e.getY() - touchY);
                    // Storing the latest position makes the next MOVE measure only its own step.
                    touchX = e.getX();
                    touchY = e.getY();
                    touchSlideListener.onTouchMove(e);
                    break;
                case MotionEvent.ACTION_UP:
                    long osScrollTime = System.currentTimeMillis() - touchDownTime;
                    touchSlideListener.onTouchUp(e);
                    // A touch held for more than 200 ms that travelled more than 20 px on either
                    // axis is consumed here without calling super, so the children never receive
                    // the UP and no click fires. For example, 300 ms with 35 px of horizontal
                    // travel is consumed, but 150 ms with the same travel is not.
                    if (osScrollTime > 200L && (scrollDeltaX > 20.0F || scrollDeltaY > 20.0F)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchSlideListener.onScrollStart(e);
                    break;
            }
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * Shows the presenter's cached ad when there is one; only when there is none does it call
     * fetchAdData.
     */
    public void refreshFromCache() {
        WeatherADNetData cachedAdData = weatherController.readCachedAdData();
        if (cachedAdData == null) {
            weatherController.fetchAdData();
        } else {
            setAd(cachedAdData);
        }
    }
}
