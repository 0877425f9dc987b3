/*
 * Process-wide shared state for the app's screens. It holds chart selection values, layout scale
 * factors relative to a 480×800 baseline, the station list and detail beans passed between
 * activities, and a registry of live activities used to close them all on exit. It also turns six
 * 32-character error bit strings into a list of error indexes. Login registers itself and stores
 * the station list here after a successful login.
 */
package com.elvarix.plantprotal;

import android.app.Activity;
import android.app.Application;

import com.elvarix.bean.InvDetailInfo;
import com.elvarix.bean.StationBasicInfo;
import com.elvarix.bean.StationDetailInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SolarPortalApplication extends Application{
	/**
	 * Chart selections have no accessors; callers read and write these fields directly, and
	 * nothing here interprets them.
	 */
	public int invchartstyle;
	public int invchartyear;
	public int invchartmonth;
	public int invchartday;
	
	public int stachartstyle;
	public int stachartyear;
	public int stachartmonth;
	public int stachartday;
	
	private float fWidthRate;
	private float fHeightRate;	
	private int nScreenWidth;
	private int nScreenHeight;

	public int getnScreenWidth() {
		return nScreenWidth;
	}
	public void setnScreenWidth(int nScreenWidth) {
		this.nScreenWidth = nScreenWidth;
		// Width scale relative to 480 px: a 720 px screen gives 1.5. The height setter uses 800,
		// so 1280 px gives 1.6. Both rates stay 0 until their setter is called.
		float frate=nScreenWidth/480f;
		if(fWidthRate!=frate)
			fWidthRate=frate;
	}
	public int getnScreenHeight() {
		return nScreenHeight;
	}
	public void setnScreenHeight(int nHeight) {
		this.nScreenHeight = nHeight;
		float frate=nHeight/800f;
		if(fHeightRate!=frate)
			fHeightRate=frate;
	}
	public float getfWidthRate() {
		return fWidthRate;
	}
	public float getfHeightRate() {
		return fHeightRate;
	}
	
	
	/**
	 * Set in onCreate when Android creates the application. If getInstance is called before that,
	 * it returns a separately constructed object whose fields are independent of getApplication().
	 */
	private static SolarPortalApplication instance;
	
	public StationDetailInfo m_detailinfo;
	public InvDetailInfo m_detailinvinfo;
	
	
	public ArrayList<StationBasicInfo> m_stationlist;
	
	/**
	 * Filled by AddActivity and walked by exit(). Login adds itself in onCreate.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
	
	public static SolarPortalApplication getInstance() {
		if (instance == null) 
		{
			instance = new SolarPortalApplication();
		}    
		    return instance;  
		}    

	public void AddActivity(Activity activity){
		// finished and destroyed activities leave the list, so it holds only live ones
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			Activity old = it.next();
			if (old.isFinishing() || old.isDestroyed())
				it.remove();
		}
	    activityList.add(activity);
	  }
	
	/**
	 * Finishes every registered activity, then terminates the process with status 0.
	 */
	public void exit() {
		for (Activity activity : activityList){
		    activity.finish();
		}
		System.exit(0);
	}
	
	/**
	 * Linear search for the first station whose name equals strStaName exactly. A null name or no
	 * match returns null, and m_stationlist must already be set, as Login does.
	 */
	public StationBasicInfo findDetailStation(String strStaName){
		if(strStaName!=null){
			for(int i=0; i<m_stationlist.size(); i++){
				StationBasicInfo info = m_stationlist.get(i);
				if(info!=null){
					String str = info.getName();
					if(str.equals(strStaName))
						return info;
				}
			}	
		}
		return null;
	}

	public ArrayList<StationBasicInfo> getM_stationlist() {
		return m_stationlist;
	}

	public void setM_stationlist(ArrayList<StationBasicInfo> m_stationlist) {
		this.m_stationlist = m_stationlist;
	}

	public StationDetailInfo getM_detailinfo() {
		return m_detailinfo;
	}

	public void setM_detailinfo(StationDetailInfo m_detailinfo) {
		this.m_detailinfo = m_detailinfo;
	}
	
	public InvDetailInfo getM_detailinvinfo() {
		return m_detailinvinfo;
	}

	public void setM_detailinvinfo(InvDetailInfo m_detailinvinfo) {
		this.m_detailinvinfo = m_detailinvinfo;
	}
	

	// each of the six 32-char bit strings maps its '1' positions to error indexes offset by 32 per string
	public List<Integer> TransErrorData(String errorinfo1,String errorinfo2,String errorinfo3,String errorinfo4,String errorinfo5,String errorinfo6){
		// Any null argument, or any string whose length is not exactly 32, returns null rather
		// than an empty list. Example: errorinfo2 with '1' only at position 2 adds 2+32 = 34, and
		// indexes come out in ascending order.
		List<Integer> info=null;
		if(errorinfo1==null||errorinfo2==null||errorinfo3==null||errorinfo4==null||errorinfo5==null||errorinfo6==null)
			return info;
		if(((errorinfo1.length()==32))&&(errorinfo2.length()==32)&&(errorinfo3.length()==32)&&(errorinfo4.length()==32)&&(errorinfo5.length()==32)&&(errorinfo6.length()==32)){
			info=new ArrayList<Integer>();
			for(int i=0;i<32;i++){
	 			if(errorinfo1.charAt(i)=='1')
					info.add(i);
			}
			for(int i=0;i<32;i++){
	 			if(errorinfo2.charAt(i)=='1')
					info.add(i+32);
			}
			for(int i=0;i<32;i++){
	 			if(errorinfo3.charAt(i)=='1')
					info.add(i+64);
			}
			for(int i=0;i<32;i++){
	 			if(errorinfo4.charAt(i)=='1')
					info.add(i+96);
			}
			for(int i=0;i<32;i++){
	 			if(errorinfo5.charAt(i)=='1')
					info.add(i+128);
			}
			for(int i=0;i<32;i++){
	 			if(errorinfo6.charAt(i)=='1')
					info.add(i+160);
			}
			return info;
		
		}
		return info;
	}
	
}
