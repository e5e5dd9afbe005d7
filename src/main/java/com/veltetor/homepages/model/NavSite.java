/*
 * Navigation site entry filled from JSON through short keys (t, u, img, c) and carried between
 * components through Parceler. Integer flags record user addition, deletability, desktop placement
 * and lock state.
 */
package com.veltetor.homepages.model;

import com.alibaba.fastjson.annotation.JSONField;

import org.parceler.Parcel;

@Parcel
public class NavSite{
	
	 public static final String  MORE_SITE_URL="http://app.2345.com/addgrid/index.htm#mod:c=tj";
	/**
	 * True when this entry's url equals MORE_SITE_URL.
	 */
	public boolean isAddingMoreLinksItem(){
		return MORE_SITE_URL.equals(url);
		
	}
	
	public int _ID;
	 public String id;
	 public int  index;
	 @JSONField(name="t")
	 public String title = "";
	 @JSONField(name="u")
	 public String url;
	 
	 @JSONField(name="img")
	 public String iconUrl;
	 
	 @JSONField(name="c")
	 public String color;
	 
	 
	 public   int isAddByUser=0;//1 为用户添加
	 public   int isDelAbled=0;// 可否删除 0 不可以删除  非0 为可以删除
	 /**
	  * New entries default to 1 for isDeskTop.
	  */
	 public   int isDeskTop=1;
		  @JSONField(name="isLocked")
	 public   int isLocked;
	 
	 

	
	 public boolean isAddedByUser(){
		  return isAddByUser==1;
	 }
	 
	
	
	
	
	 /**
	  * Locked from remote when the site was neither added by the user nor marked deletable; both
	  * flags must be 0.
	  */
	 public boolean  isLockedFromRemote(){
		 return  this.isAddByUser==0&&this.isDelAbled==0;
	 }
	 

	   
	 @Override
	    public String toString() {
	        return "title: "+title;
	    }
}
