/*
 * Keeps the player's injected JavaScript up to date. requestConfig fetches a remote config and
 * parseConfig turns it into a VideoJSData. The main script and each module script are then
 * downloaded only when their version differs from the stored one or no script is stored.
 * Main-script metadata (name, version, module path, scope and blacklist) lives in the shared
 * "video" preferences, while script bodies go to the VideoDao database. A good config response is
 * cached in preferences so that onError can replay the same update from the last copy, and the
 * readers return what these steps stored.
 */
package com.veltetor.videosupport;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.videosupport.db.VideoDao;
import com.veltetor.videosupport.model.VideoJSData;
import com.veltetor.videosupport.model.VideoJSMain;
import com.veltetor.videosupport.model.VideoJSMoudle;
import com.veltetor.videosupport.model.VideoModuleInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoJsUtils {
	static String TAG = "VideoJSUtils";
	
	/**
	 * A throwaway instance is created only to reach requestConfig; the class holds no per-instance
	 * state, so each call starts an independent asynchronous fetch.
	 */
	public static void fetchConfig(){
		new VideoJsUtils().requestConfig();
	}
	
	/**
	 * Returns whatever the database holds for the module name with no network work, so nothing is
	 * there until downloadJs has saved that module.
	 */
	public static String queryJs(Context context,String moudleName){
		VideoDao dao = new VideoDao(context);
		return dao.getModuleJs(moudleName);
	}
	
	/**
	 * Set on first use and shared by every static and instance method; once set, the context
	 * passed on later calls is ignored.
	 */
	private static SharedPreferences prefs;
	
	private static SharedPreferences getPrefs(Context context) {
		if (prefs == null)
			prefs = context.getSharedPreferences("video", Context.MODE_PRIVATE);
		return prefs;
	}
	
	public static String getSavedName(Context context)
	{
		SharedPreferences prefs = getPrefs(context) ;
		return prefs.getString("name", null) ;
	}
	
	/**
	 * Splits the comma-joined list written by saveMainConfig. Java's split drops trailing empty
	 * pieces, so a stored "a.com,b.com," gives two entries, while an empty stored string gives one
	 * empty entry. Returns null only when nothing was ever saved.
	 */
	public static String[] getJsScope(Context context){
		SharedPreferences prefs = getPrefs(context) ;
		String jsScersStr = prefs.getString("jsScope", null) ;
		if ( jsScersStr != null )
		{
			String[] jsScopes = jsScersStr.split(",") ;
			return jsScopes ;
		}
		return null ;
	}

	/**
	 * Same parsing as getJsScope, but never null: with no saved value the list is empty.
	 */
	public static ArrayList<String> getJsScopeList(Context context){
		SharedPreferences prefs = getPrefs(context) ;
		String jsScopeStr = prefs.getString("jsScope", null) ;
		ArrayList<String> jsScopes = new ArrayList<String>() ;
		if ( jsScopeStr != null )
		{
			String[] jsScopeArray = jsScopeStr.split(",") ;
			for(String url : jsScopeArray)
				jsScopes.add(url) ;
			return jsScopes ;
		}
		return jsScopes ;
	}

	/**
	 * Parses the comma-joined blacklist written by saveMainConfig; returns an empty list, not
	 * null, when none was saved.
	 */
	public static ArrayList<String> getBlackList(Context context){
		SharedPreferences prefs = getPrefs(context) ;
		String blackListStr = prefs.getString("blackList", null) ;
		ArrayList<String> blackList = new ArrayList<String>() ;
		if ( blackListStr != null )
		{
			String[] blackListArray = blackListStr.split(",") ;
			for(String url : blackListArray)
				blackList.add(url) ;
			return blackList ;
		}
		return blackList ;
	}
	
	/**
	 * Looks up the main script by the name saveMainConfig stored. It returns an empty string
	 * without querying when no name is saved, and updateMain treats that as a reason to download.
	 */
	public static String getSavedJs(Context context){
		String name = getSavedName(context) ;
		if (TextUtils.isEmpty(name))
			return "" ;
		VideoDao dao = new VideoDao(context);
		return dao.getJsByName(name) ;
	}

	/**
	 * The URL comes from the module's extra field, which updateMoudles sets to the module path
	 * plus name plus ".js". Only the success callback saves anything.
	 */
	public static void downloadJs(final Context context,final VideoModuleInfo module){
        if (module != null && !TextUtils.isEmpty(module.getExtra())){
            HttpManager.get(module.getExtra(), new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body();
                    saveJs(context, module,result);
                }
            });
        }
    }

	/**
	 * The body is stored as bytes through the DAO executor, so the write happens off the calling
	 * thread. siteScope is added only when present, and an empty body or a null module is dropped.
	 */
	public static void saveJs(final Context context, VideoModuleInfo module,
			String result) {
		if (!TextUtils.isEmpty(result) && module != null){
                ContentValues tags = new ContentValues() ;
                tags.put("name", module.getName()) ;
                tags.put("version", module.getVersion()) ;
                if (!TextUtils.isEmpty(module.getSiteScope()))
                    tags.put("siteScope", module.getSiteScope()) ;
                tags.put("js", result.getBytes()) ;
                VideoDao.getExecutor().execute(new VideoDao.SaveTask(context, tags));
            }
	}

	public void requestConfig()
	{
        String url = String.format("http://app.example/player_js/index.php?ctl=appConfig&channel=%s&version=1.0", "llq");
        HttpManager.get(url, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                VideoJSData jsData = null;
                try {
                    // A parse exception is printed and leaves jsData null, so a malformed body
                    // saves and updates nothing.
                    jsData = parseConfig(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsData != null && jsData.main != null){
                    Application context = AppContext.getApplication();
                    // The raw body is cached before any download so onError can replay it; only
                    // responses that have a main section reach here.
                    saveConfigJson(context, result);
                    updateMain(context, jsData.main);
                    updateMoudles(context, jsData);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Application context = AppContext.getApplication();
                // On request failure, the last cached config drives the same version checks and
                // downloads.
                VideoJSData jsData = loadCachedConfig(context);
                if (jsData != null && jsData.main != null) {
                    updateMain(context, jsData.main);
                    updateMoudles(context, jsData);
                }
            }
        });
	}
	
	private void updateMain(Context context,VideoJSMain main){
		if (main == null)
			return ;
		// A download is needed if the config version differs from the database version for that
		// name, or if no main script is stored yet. A null config version counts as unchanged, so
		// then only an empty store triggers it.
		boolean isChanged = isVersionChanged(context,main.name, main.version) ;
		boolean isEmpty = TextUtils.isEmpty(getSavedJs(context)) ;
		if ((isChanged || isEmpty) && main.url != null)
		{
			downloadMainJs(context , main.url , main) ;
		}
	}
	
	/**
	 * Only a successful response reaches saveMainConfig; until then the preferences keep the
	 * previous main metadata.
	 */
	public void downloadMainJs(final Context context,String url,final VideoJSMain main){
        if (!TextUtils.isEmpty(url)){
            HttpManager.get(url, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String result = response.body();
                    saveMainConfig(context, main, result);
                }
            });
        }
    }

	/**
	 * Expected shape: a top-level version, plus a jsPlayer object holding a main object and a
	 * moudle array. A missing part leaves the matching field null, but a body that is not JSON
	 * makes parseObject throw to the caller.
	 */
	public VideoJSData parseConfig(String configStr)
	{
		if (TextUtils.isEmpty(configStr))
			return null ;
		VideoJSData jsData = new VideoJSData() ;
		JSONObject jsonObj = JSONObject.parseObject(configStr) ;
		if (jsonObj != null)
		{
			jsData.jsVersion = jsonObj.getString("version") ;
			JSONObject jsPlayer = jsonObj.getJSONObject("jsPlayer") ;
			if ( jsPlayer != null )
			{
				JSONObject mainJs = jsPlayer.getJSONObject("main") ;
				if ( mainJs != null )
				{
					jsData.main = JSON.parseObject(mainJs.toJSONString(),
							VideoJSMain.class) ;
				}
				JSONArray moudleArray = jsPlayer.getJSONArray("moudle") ;
				if ( moudleArray != null )
					jsData.moudleList = JSONArray.parseArray(moudleArray.toJSONString(),
							VideoJSMoudle.class) ;
			}
		}
		return jsData ;
	}
	
	/**
	 * Writes synchronously through the DAO, unlike saveJs. A missing name or an empty body is
	 * skipped, so no row is saved without a key.
	 */
	public void saveMainJs(Context context , VideoJSMain main , String jsBody)
	{
		if ( main == null || main.name == null || TextUtils.isEmpty(jsBody) )
			return ;
		ContentValues tags = new ContentValues() ;
		tags.put("name", main.name) ;
		tags.put("version", main.version) ;
		tags.put("js", jsBody.getBytes()) ;
		VideoDao dao = new VideoDao(context) ;
		dao.save(tags) ;
	}
	
	/**
	 * The preferences are written before the body is saved, so getSavedJs resolves the new name
	 * once the row exists. Each entry is committed separately.
	 */
	public void saveMainConfig(Context context,VideoJSMain main,String jsBody){
		if ( main == null || TextUtils.isEmpty(jsBody) )
			return ;
		
		SharedPreferences prefs = getPrefs(context) ;
		SharedPreferences.Editor edit = prefs.edit() ;
		StringBuilder jsScopes = new StringBuilder() ;
		// Every entry gets a trailing comma; the readers rely on split dropping the final empty
		// piece.
		for(String scope : main.jsScope)
		{
			jsScopes.append(scope).append(",") ;
		}
		StringBuilder blackLists = new StringBuilder() ;
		for(String blackList : main.blackList)
		{
			blackLists.append(blackList).append(",") ;
		}

		edit.putString("url", main.url).commit() ;
		edit.putString("name", main.name).commit() ;
		edit.putString("version", main.version).commit() ;
		edit.putString("moudlePath", main.moudlePath).commit() ;
		edit.putString("jsScope", jsScopes.toString()).commit() ;
		edit.putString("blackList", blackLists.toString()).commit() ;
		saveMainJs(context, main, jsBody) ;
	}
	
	/**
	 * Does nothing unless the config has a module path and a module list, because each download
	 * URL is built from that path.
	 */
	public void updateMoudles(Context context,final VideoJSData jsData)
	{
		if (jsData != null && jsData.main != null 
				&& !TextUtils.isEmpty(jsData.main.moudlePath) 
				&& jsData.moudleList != null){
			List<VideoJSMoudle> moudleList = jsData.moudleList ;
			if (moudleList.size() > 0){
				VideoDao dao = new VideoDao(context);
				// Cached modules are keyed by name. A config module is fetched when it is absent
				// from the cache, its version differs, or its stored body is empty. Example:
				// config module "x" at version "2" against a cached "x" at "1" downloads
				// moudlePath + "x.js".
				Map<String, VideoJSMoudle> cache_moudleList = dao.getModules();
				for(VideoJSMoudle item : moudleList){
					VideoJSMoudle cacheModule = cache_moudleList.get(item.name);
					String extra = jsData.main.moudlePath + item.name +".js";
					if (cacheModule != null ){
						if  ( !TextUtils.equals(item.version, cacheModule.version)
								|| TextUtils.isEmpty(cacheModule.js) )
                            downloadJs(context, new VideoModuleInfo(item,extra));
					}else{
                        downloadJs(context, new VideoModuleInfo(item,extra));
					}
				}
			}
		}
	}
	
	/**
	 * Compares against the version column in the database, not the version kept in preferences.
	 */
	private boolean isVersionChanged(Context context,String name,String version)
	{
		if (version == null)
			return false ;
		String saved = getStoredJs(context, name) ;
		return !TextUtils.equals(version, saved) ;
	}
	
	/**
	 * Stored under the key that loadCachedConfig reads back.
	 */
	private void saveConfigJson(Context context , String jsonStr)
	{
		SharedPreferences prefs = getPrefs(context) ;
		prefs.edit().putString("jsonMainJsData", jsonStr).commit() ;
	}
	
	private VideoJSData loadCachedConfig(Context context){
		SharedPreferences prefs = getPrefs(context) ;
		String jsonStr = prefs.getString("jsonMainJsData", "") ;
		return TextUtils.isEmpty(jsonStr) ? null : parseConfig(jsonStr);
	}
	
	/**
	 * Returns the version the database holds for the name, which is the value isVersionChanged
	 * compares.
	 */
	private String getStoredJs(Context context , String name)
	{
		VideoDao dao = new VideoDao(context) ;
		return dao.getVersion(name);
	}
	
}
