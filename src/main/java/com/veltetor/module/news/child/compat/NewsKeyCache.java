/*
 * Lazily created singleton that keeps a channel id, the secret key that CipherCodec.decodeCipher
 * derives from it, and the time it was stored. The id and time persist as one preference string of
 * the form id_timestamp. The constructor reads that string back, and readChannelId also reads it.
 * setChannelId updates memory, derives the key and saves with the current time. isExpired treats
 * an entry older than two hours as stale, and the getters refill empty fields from preferences on
 * demand.
 */
package com.veltetor.module.news.child.compat;

import android.text.TextUtils;

import com.veltetor.homepages.dftoutiao.cipher.CipherCodec;
import com.veltetor.utils.NumberParser;
import com.veltetor.utils.PreferenceHelper;

public class NewsKeyCache {

    /** 密钥名称*/
    private static final String KEY_NAME = "news_key";
	private static NewsKeyCache instance;
    private long cacheTime;
	private String channelId;
	private String secretKey;

	public static NewsKeyCache getInstance() {
		if (instance == null) {
			instance = new NewsKeyCache();
		}
		return instance;
	}
	private NewsKeyCache() {
		// 从 sharedPrefence 中获取 channelId  和 时间
		loadFromPrefs();
	}

	private void loadFromPrefs() {
		String key = PreferenceHelper.getString2(KEY_NAME, "");
		// indexOf > 0 needs a non-empty part before the first underscore. A value with more than
		// one underscore splits into more than two parts and is skipped, leaving channelId unset.
		if (key.indexOf("_") > 0){
			String[] keyArray = key.split("_");
			if (keyArray != null && keyArray.length == 2) {
				channelId = keyArray[0];
				cacheTime = NumberParser.parseLong(keyArray[1]);
			}
		}
		if (!TextUtils.isEmpty(channelId)) {
			secretKey = CipherCodec.decodeCipher(channelId);
		}

	}

	/**
	 * 储存密钥
	 * @param key
	 */
	public void saveKey(String key) {
		cacheTime = System.currentTimeMillis();
		// 存入 sharedPrefence
		PreferenceHelper.putString2(KEY_NAME, key + "_" + cacheTime);

	}
    /**
     * 密钥是否过期
     * @return
     */
    public boolean isExpired() {
        // A cacheTime of 0, as when nothing was saved, counts as expired. 2 × 60 × 60 × 1000 is
        // 7,200,000 ms, which is two hours.
        return cacheTime <= 0 || System.currentTimeMillis() - cacheTime > 2 * 60 * 60 * 1000;
    }

	/**
     * 读取密钥
     * @return 密钥
     */
    public String readChannelId() {
        String key = PreferenceHelper.getString2(KEY_NAME, "");
        String channelId = null;
        if(key.indexOf("_")>0){
            String[] keyArray = key.split("_");
            if(keyArray != null && keyArray.length == 2){
                channelId = keyArray[0];
            }
        }
        return channelId;
    }

	/**
	 * 获取密钥
	 */
	public String getChannelId() {
		if (TextUtils.isEmpty(channelId)) {
			channelId = readChannelId();
		}
		return channelId;
	}

	public String getSecretKey() {
		if (TextUtils.isEmpty(secretKey)) {
			String channelId = getChannelId();
			if (!TextUtils.isEmpty(channelId)) {
				secretKey = CipherCodec.decodeCipher(channelId);
			}
		}
		return secretKey;
	}


	/**
	 * saveKey stamps cacheTime, so isExpired turns false only after this call.
	 */
	public static void setChannelId(String channelId) {
		getInstance().channelId = channelId;
		getInstance().secretKey = CipherCodec.decodeCipher(channelId);
		getInstance().saveKey(channelId);
	}

}
