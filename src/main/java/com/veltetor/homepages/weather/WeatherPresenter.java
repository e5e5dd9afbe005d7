/*
 * Drives the home-page weather widget: it fills the view first from preferences (loadCachedData),
 * then from the network (loadSavedCity, fetchWeather, fetchAdData). Each fresh result is cached
 * back to preferences on a background thread. Background work reports through uiHandler message
 * codes, so view updates from those threads happen on the main thread. The weather, adData, cityId
 * and cityPy fields are shared by the loaders, the click handler and onCityChanged. A fetched ad
 * also reaches the current tab's home page through a debounced message 4.
 */
package com.veltetor.homepages.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.veltetor.AppContext;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.homepages.WeatherApi;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.RecentUrls;
import com.veltetor.webframe.Controller;
import com.veltetor.webframe.BrowserFrame;
import com.veltetor.webframe.controller.TabController;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeatherPresenter implements View.OnClickListener {

    private Activity activity;
    private HomePageWeatherView weatherView;

    private String cityId;
    private String cityPy;
    private String weatherUrl;
    private Weather weather;
    private WeatherADNetData adData;
    /**
     * Message codes: 0 shows the weather field, 1 fetches weather for the city id in obj, 2 shows
     * the bitmap in obj as the icon, 3 shows adData, and 4 pushes adData to the current tab's home
     * page. Cases 0 and 2 check the weather field, so they do nothing until some weather has been
     * loaded.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:// 天气数据
                    if (weather != null) {
                        weatherView.setWeather(weather);
                    }
                    break;
                case 1:
                    String cityid = (String)msg.obj;
                    fetchWeather(cityid);
                    break;
                case 2:// 天气图
                    if (weather != null) {
                        Bitmap bmp = (Bitmap)msg.obj;
                        weatherView.setIcon(bmp);
                    }
                    break;
                case 3:// 广告
                    if(weatherView!=null) {
                        weatherView.setAd(adData);
                    }
                    break;
                case 4:
                    // Catching here keeps a failure while walking the controller, frame and home
                    // page from propagating out of handleMessage on the main thread.
                    try {
                        pushAdToController();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    public WeatherPresenter(Activity activity, HomePageWeatherView view) {
        this.activity = activity;
        this.weatherView = view;
    }

    /**
     * Both reads run on their own threads and report back through uiHandler messages 0 and 3.
     */
    public void loadCachedData() {
        showCachedWeather();
        loadCachedAdAsync();
    }

    public void loadSavedCity() {
        // Also reads the stored pinyin that onClick needs. A missing CityId becomes an empty code,
        // which requestWeather turns into the request without a city code.
        cityId = PreferenceManager.getDefaultSharedPreferences( activity ).getString("CityId", null);
        cityPy = PreferenceManager.getDefaultSharedPreferences( activity ).getString("CityPY", null);
        if( cityId != null ) {
            fetchWeather( cityId );
        } else {
            fetchWeather( "" );
        }
    }

    /**
     * Does nothing when url or fileName is null. On a new thread it decodes the download and posts
     * the bitmap as message 2 before writing it as a PNG to home_weather/fileName, where
     * loadCachedIcon looks for it; any exception is only printed.
     */
    public void downloadIcon(final String url, final String fileName) {
        if( url != null && fileName != null ) {
            new Thread( new Runnable() {
                public void run() {
                    try {
                        InputStream bitmapStream = openUrlStream( url );
                        Bitmap bitmap = BitmapFactory.decodeStream( bitmapStream );
                        Message msg = new Message();
                        msg.obj = bitmap;
                        msg.what = 2;
                        uiHandler.sendMessage( msg );
                        saveIcon( bitmap, fileName );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on the calling thread and decodes as ARGB_8888. It returns null when the home_weather
     * directory or the file is missing, or when decoding throws.
     */
    public Bitmap loadCachedIcon(String fileName) {
        Bitmap bitmap = null;
        InputStream iStream = null;
        try {
            File dir = new File( activity.getFilesDir(), "home_weather" );
            File f = new File( dir + "/" + fileName );
            if( ! dir.exists() || ! f.exists() ) {
                return bitmap;
            }
            iStream = new FileInputStream( f );
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(iStream, null, options);
        } catch (Exception e) {
            Logger.print("get getWeatherIcon exception.....");
            e.printStackTrace();
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Creates the home_weather directory and the file on demand and overwrites any existing
     * content; PNG is lossless, so the quality value of 100 has no effect.
     */
    private void saveIcon(Bitmap bitmap, String fileName) {
        if( bitmap == null || fileName == null )
            return;
        FileOutputStream fos = null;
        try {
            File file = new File( activity.getFilesDir(), "home_weather" );
            File f = new File( file + "/" + fileName );
            if( ! file.exists() ) {
                file.mkdirs();
            }
            if( ! f.exists() ) {
                f.createNewFile();
            }
            fos = new FileOutputStream( f );
            if( fos != null ) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            Logger.verbose("wb", "天气图片保存成功......");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if( fos != null ) {
                    fos.close();
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the body stream only for HTTP 200 and null otherwise; only a 5-second connect
     * timeout is set.
     */
    private InputStream openUrlStream(String url) throws Exception{
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if(conn.getResponseCode()==200) {
            return conn.getInputStream();
        }
        return null;
    }

    /**
     * Only weather with a positive updateTime is shown. fetchWeather stamps updateTime before
     * caching, so entries written by cacheWeather pass this check.
     */
    public void showCachedWeather() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                Weather w = readCachedWeather();
                if(w != null && w.updateTime > 0) {
                    weather = w;
                    uiHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }
    /**
     * Parses the "weatherContent" preference. A missing key, an exception or a NoSuchFieldError
     * leaves the result null. A parse that returns also replaces the weather field, so the field
     * changes even when a caller ignores the result.
     */
    public Weather readCachedWeather() {
        Weather wea=null;
        try {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences( AppContext.getApplication() );
            String val = mPrefs.getString("weatherContent", null);
            weather = JSON.parseObject(val, Weather.class);
            wea = weather;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        return wea;
    }

    /**
     * Serializes and stores on a new thread, keeping the preference write off the caller's thread.
     */
    public void cacheWeather(final Weather weather) {

        new Thread(){
            @Override
            public void run() {
                super.run();
                PreferenceHelper.putString2("weatherContent", JSON.toJSON(weather).toString());

            }
        }.start();
    }

    /**
     * An empty or null cityCode selects the generic endpoint; otherwise the code is formatted into
     * the per-city JSON path. The timestamp parameter is the current time in milliseconds, so it
     * differs on each call.
     */
    public void requestWeather(com.lzy.okgo.callback.Callback callback, String cityCode){
        String url = TextUtils.isEmpty(cityCode) ? "http://tianqi.2345.com/api/getWeatherInfo.php" :
                String.format("http://tianqi.2345.com/t/tq_common_json/%s.json", cityCode);
        HttpParams httpParams = new HttpParams("timestamp", ""+System.currentTimeMillis());
        HttpManager.request(url, httpParams, callback);
    }

    /**
     * Does nothing when no network is available, leaving whatever the view already shows. A
     * non-null body replaces the weather field and gets updateTime in epoch seconds
     * (1,700,000,123,456 ms becomes 1,700,000,123). It is then shown and cached.
     */
    public void fetchWeather(String mCityID) {
        if (NetworkUtils2.isNetworkAvailable(false)) {
            requestWeather(new HttpCallback<Weather>() {
                @Override
                public void onSuccess(Response<Weather> response) {
                    super.onSuccess(response);
                    Weather weather = response.body();
                    if (weather != null) {
                        WeatherPresenter.this.weather = weather;
                        WeatherPresenter.this.weather.updateTime = System.currentTimeMillis() / 1000;
                        weatherView.setWeather(WeatherPresenter.this.weather);
                        cacheWeather(WeatherPresenter.this.weather);
                    }
                }
            }, mCityID);
        }
    }

    /**
     * Both weather targets report the click, but open a page only after weather is loaded. The
     * cast requires the activity to be a BrowserActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weather_detail_layout:
            case R.id.homepage_weather_img:// 点击跳转天气
                StatsReporter.report(new String[]{"click_weather"});
                if (weather != null) {
                    // Pinyin "abc" and id "123" give the page "abc-123.htm"; if either is empty,
                    // the general page is opened instead.
                    if (!TextUtils.isEmpty(cityPy) && !TextUtils.isEmpty(cityId)) {// 拼接cityId和cityNamePy，形成地址，跳转
                        weatherUrl = String.format("http://waptianqi.2345.com/%s-%s.htm", cityPy, cityId);
                    } else {
                        weatherUrl = "http://waptianqi.2345.com?2345llq";
                    }
                    ((BrowserActivity)activity).loadUrl(weatherUrl);
                }
                break;
            case R.id.homepage_weather_ad:// 点击天气广告
                // Opens the ad only when adData.weather.data exists and has a non-empty url; the
                // recent-URL reset and the stat follow the load.
                if (adData != null && adData.weather != null && adData.weather.data != null) {
                    String adUrl = adData.weather.data.url;
                    if( !TextUtils.isEmpty( adUrl ) ) {
                        ((BrowserActivity)activity).loadUrl(adUrl);
                        RecentUrls.reset(adUrl);
                        StatsReporter.report(new String[]{"weather_adclick"}); // 点击天气广告的统计
                    }
                }
                break;
        }
    }

    /**
     * Updates only the parts present in the bean. The pinyin is set before saving because
     * saveCityId stores the cityPy field next to the id. A bean with fromLocation "yes" is saved
     * with id "0", while the fetch above still uses its real id.
     */
    public void onCityChanged(final ChangeCityBean cityBean){
        if (cityBean != null) {
            if (!TextUtils.isEmpty(cityBean.cityId)) {
                cityId = cityBean.cityId;
                fetchWeather(cityId);
            }
            if(!TextUtils.isEmpty(cityBean.pinyin)) {
                cityPy = cityBean.pinyin;
            }

            if("yes".equals(cityBean.fromLocation)) {
                saveCityId("0");
            }else if(!TextUtils.isEmpty(cityBean.cityId)){
                saveCityId(cityId);
            }

        }
    }

    /**
     * cityPy comes from the field, not a parameter. apply writes to disk asynchronously.
     */
    public void saveCityId(String cityId) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences( AppContext.getApplication().getApplicationContext() );
        SharedPreferences.Editor prefEditor = mPrefs.edit();
        prefEditor.putString("CityId", cityId);
        prefEditor.putString("CityPY", cityPy);
        prefEditor.apply();
    }

    /**
     * A response with stat 0 is turned into null, so the view's ad is cleared and null is cached.
     * In every successful callback a new push to the home page is scheduled.
     */
    public void fetchAdData(){
        WeatherApi.requestWeather( false, "100-0_200-0_300-0_400-0_500-0", new HttpCallback<WeatherADNetData>() {
            @Override
            public void onSuccess(Response<WeatherADNetData> response) {
                super.onSuccess(response);
                WeatherADNetData weatherAdnetData = response.body();
                if( weatherAdnetData!=null && weatherAdnetData.stat == 0 ) {
                    weatherAdnetData = null;
                }
                adData = weatherAdnetData;
                weatherView.setAd(adData);
                cacheAdData(adData);
                scheduleAdRefresh();
            }
        });
    }

    /**
     * When toJSON yields null, an empty string is stored, which readCachedAdData maps back to
     * null.
     */
    public void cacheAdData(final WeatherADNetData adData) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Object o = JSON.toJSON(adData);
                    PreferenceHelper.putString2("weather_ad_data", o != null ? o.toString() : "");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs on the calling thread. An empty or missing value returns null early, and parse failures
     * also give null.
     */
    public WeatherADNetData readCachedAdData() {
        WeatherADNetData AdData=null;
        String val = PreferenceHelper.getString2("weather_ad_data", null);
        if(TextUtils.isEmpty(val))
            return null;
        try {
            AdData = JSON.parseObject(val, WeatherADNetData.class);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }
        return AdData;
    }

    /**
     * Posts message 3 even when nothing was cached, so the view then receives setAd(null).
     */
    public void loadCachedAdAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                adData = readCachedAdData();
                uiHandler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * Debounces pushes: a queued message 4 is removed before a new one is queued 800 ms ahead.
     * Calls at 0 ms and 500 ms therefore give a single push at about 1300 ms.
     */
    public void scheduleAdRefresh(){
        if (uiHandler.hasMessages(4)) {
            uiHandler.removeMessages(4);
        }
        final int wait = 800;
        uiHandler.sendEmptyMessageDelayed(4, wait);
    }

    /**
     * Pushes only when the activity is a BrowserActivity whose controller is a TabController with
     * a current frame; otherwise nothing happens.
     */
    private void pushAdToController(){
        if (activity instanceof BrowserActivity) {
            Controller controller = ((BrowserActivity) activity).getController();

            if (controller instanceof TabController) {
                BrowserFrame frame = controller.getCurrentFrame();

                if (frame != null) {
                    frame.getHomePage().setWeatherAd(adData);
                }
            }
        }
    }

    /**
     * Removes a queued message 4 so no push runs later; queued messages 0 to 3 stay in place.
     */
    public void cancelAdRefresh(){
        if (uiHandler != null && uiHandler.hasMessages(4)) {
            uiHandler.removeMessages(4);
        }
    }

}
