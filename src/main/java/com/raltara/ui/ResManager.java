/*
 * Resolves resource IDs by type and name against the host application's package at runtime. The
 * package name is read once from PELMELIXContext and cached in a static field. A failed lookup
 * throws a RuntimeException instead of returning 0.
 */
package com.raltara.ui;

import android.content.res.Resources;
import android.text.TextUtils;

import pelmelix.commonWifi.PELMELIXContext;

import pelmelix.wifi.core.WifiLog;

public class ResManager {
	/**
	 * Empty means not yet read; both lookup paths fill it on first use.
	 */
	private static String packageName = "";

	public static int layout(String res) {
		return getResourceId("layout", res);
	}

	public static int id(String res) {
		return getResourceId("id", res);
	}

	public static int drawable(String res) {
		return getResourceId("drawable", res);
	}

	public static int style(String res) {
		return getResourceId("style", res);
	}

	public static int string(String res) {
		return getResourceId("string", res);
	}
	
	public static int color(String res) {
		return getResourceId("color", res);
	}
	
	public static int dimen(String res) {
		return getResourceId("dimen", res);
	}
	
	public static int raw(String res){
		return getResourceId("raw", res);
	}
	
	public static int anim(String res){
		return getResourceId("anim", res);
	}
	
	public static int styleable(String res){
		if (TextUtils.isEmpty(packageName)) {
			packageName = PELMELIXContext.getApplicaionContext().getPackageName();
		}
		try {
			// Styleable entries are fields of the generated R$styleable class rather than named
			// identifiers, so they are read by reflection. getInt needs res to name an int field,
			// such as an attribute index, not an int[] array.
			return Class.forName(packageName + ".R$styleable").getField(res).getInt(null);
		} catch (Exception e) {
			throw new RuntimeException("styleable lookup failed:(packageName="
					+ packageName + " name=" + res, e);
		}
	}
	
	private static int getResourceId(String type, String res) {
		Resources resources = PELMELIXContext.getApplicaionContext().getResources();
		if (TextUtils.isEmpty(packageName)) {
			packageName = PELMELIXContext.getApplicaionContext().getPackageName();
		}
		int id = resources.getIdentifier(res, type, packageName);
		// getIdentifier returns 0 when nothing matches; that case is turned into an exception
		// here.
		if (id <= 0)
			throw new RuntimeException("获取资源ID失败:(packageName="
					+ packageName + " type=" + type + " name=" + res);
		WifiLog.log("ResManager","getResourceId="+id+"type="+type+" name="+res);
		return id;
	}
	
}
