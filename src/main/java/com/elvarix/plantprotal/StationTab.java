/*
 * Shows one station's details in four tab panels: an overview, an energy chart with day, month and
 * year navigation, an inverter list and an about panel. onCreate reads the station detail held by
 * the application object, fills the chart and three list adapters, and wires the buttons. A date
 * change from the arrows, a fling or the date dialog ends in setSelectedDate. That method fetches
 * chart data over ClientSocketTreat on a worker thread, writes it back into the shared application
 * state and posts mUpdateResults to redraw on the UI thread. Tapping an inverter sends a select
 * request and polls for the reply until InverterTab opens.
 */
package com.elvarix.plantprotal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarix.bean.InvDetailInfo;
import com.elvarix.bean.StationBasicInfo;
import com.elvarix.bean.StationDetailInfo;
import com.elvarix.socket.ClientSocketTreat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationTab extends Activity implements OnTouchListener
{
	/**
	 * Created by setSelectedDate just before its worker thread starts, and dismissed in that
	 * thread's finally block.
	 */
	ProgressDialog m_prodialog;
	/**
	 * Set to 1 for a display taller than or as tall as it is wide and 2 for a wider one, in
	 * onConfigurationChanged; it is read only there.
	 */
	private int DisplayType = 1;
	public Button btnHome;
	public Button btnChart;
	public Button btnDevice;
	public Button btnAbout;
	public View loTab1;
	public View loTab2;
	public View loTab3;
	public View loTab4;
	private View titleView;
	public View tabsView;
	public TextView m_txtTitle;
	/**
	 * Index of the visible panel, from 0 to 3. Value 1 is the chart panel, and only there do
	 * landscape layout and fling navigation act.
	 */
	public int m_nTabSel;
	
	public Button m_pre;
    public TextView m_energytext;
    public String strStaName;
	
	public Button btnDay;
	public Button btnMonth;
	public Button btnYear;
	public Button btnDateLeft;
	public Button btnDateRight;
	public Button btnDateMiddle;
	/**
	 * 0 means day, 1 month and 2 year. It chooses the unit ChangeDate steps by, how the date text
	 * is formatted and which picker fields count as a change.
	 */
	public int m_nDateSelectedType;
	/**
	 * The date the user asked for, as a java.util.Date, so its year is offset by 1900 and its
	 * month starts at 0. Until a fetch succeeds it can differ from the chart view's viewyear,
	 * viewmonth and viewday, which hold the last fetched date.
	 */
	public Date m_dtSelected;
	public StationView m_chartView;
	private TextView txtEToday;
	private TextView txtETotal;
	private TextView txtInToday;
	private TextView txtInTotal;
	private TextView txtCO2;
	
	public ListView m_list_inv;
	public ListView m_overviewlist;
	public ListView m_datalist;
	private GestureDetector gestureDetector;
	public ProgressBar m_progBar;
	public TextView m_progtext;

	/**
	 * Serial number parsed from the tapped list row; the polling runnable accepts a reply only
	 * when its serial equals this.
	 */
	public String m_selectinv;
	// 实时数据
	public ClientSocketTreat treat;

	/**
	 * Bound to the UI thread because the activity is built there; the fetch thread posts
	 * mUpdateResults through it so SetChartData touches views on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	@Override  
    public void onConfigurationChanged(Configuration newConfig)
	{  
        super.onConfigurationChanged(newConfig);  
        // Width against height of the display, not newConfig, decides DisplayType (2 when wider
        // than tall, 1 otherwise).
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();  
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();  
        if (screenWidth > screenHeight)
   		{
   			DisplayType = 2; // 横屏
        }
        else
        {
        	DisplayType = 1; // 竖屏
        }

        // In landscape only the chart panel adapts. Any other panel asks for portrait through
        // setRequestedOrientation, which brings a further configuration change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
        	if (m_nTabSel == 1)
        	{
        		// 隐藏一些控件,放大图表区域
        		ChangeDisplay(Configuration.ORIENTATION_LANDSCAPE);
        	}
        	else
        	{
        		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
           		setRequestedOrientation( newConfig.orientation );
        	}
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// The chart panel turned to portrait on a display taller than wide asks for landscape
			// again, and meanwhile ChangeDisplay shows the title and tab bar.
			if (m_nTabSel == 1 && DisplayType == 1)
        	{
				newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
           		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
           		
    			ChangeDisplay(Configuration.ORIENTATION_PORTRAIT);			// 显示一些控件
        	}
		}
    }

    /**
     * Landscape hides the title bar and tab buttons so the chart fills the screen; portrait shows
     * them again. Both act only while the chart tab is current, and other values do nothing.
     */
    private void ChangeDisplay(int nOrientation)
    {
    	if (Configuration.ORIENTATION_LANDSCAPE == nOrientation)
    	{
    		if (m_nTabSel == 1)
    		{
				m_pre.setVisibility(View.GONE);
				m_txtTitle.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				
				btnHome.setVisibility(View.GONE);
    			btnChart.setVisibility(View.GONE);
        		btnDevice.setVisibility(View.GONE);
        		btnAbout.setVisibility(View.GONE);
				tabsView.setVisibility(View.GONE);
    		}
    	}
    	else
    	{
    		if (nOrientation == Configuration.ORIENTATION_PORTRAIT)
			{
        		if (m_nTabSel == 1)
        		{
        			// 竖屏
        			m_pre.setVisibility(View.VISIBLE);
        			m_txtTitle.setVisibility(View.VISIBLE);
        			titleView.setVisibility(View.VISIBLE);
        			
        			btnHome.setVisibility(View.VISIBLE);
        			btnChart.setVisibility(View.VISIBLE);
            		btnDevice.setVisibility(View.VISIBLE);
            		btnAbout.setVisibility(View.VISIBLE);
        			tabsView.setVisibility(View.VISIBLE);
            	}
			}
    	}
    }
    
    /**
     * Converts density-independent pixels to pixels, adding 0.5 before the cast so positive values
     * round to the nearest pixel. For example, 7 at density 1.5 gives 10.5 + 0.5 = 11.
     */
    public static int dip2px(Context context, float dipValue)
	{
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dipValue * scale + 0.5f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stationdetail);
		// Registers this activity with the application instance, whose exit() the double back
		// press in onKeyDown calls.
		SolarPortalApplication.getInstance().AddActivity(this);

		
		m_pre = (Button) findViewById(R.id.imageButtonstapre);
		m_energytext = (TextView) findViewById(R.id.textexpenergy);
		btnHome = (Button)findViewById(R.id.btnhome);
		btnChart = (Button)findViewById(R.id.btnchart);
		btnDevice = (Button)findViewById(R.id.btndevice);
		btnAbout = (Button)findViewById(R.id.btnabout);
		// loTab2 is bound to tab3 and loTab3 to tab2. SetCurrentTab shows loTab2 for the chart
		// button and loTab3 for the device button.
		loTab1 = findViewById(R.id.tab1);
		loTab2 = findViewById(R.id.tab3);
		loTab3 = findViewById(R.id.tab2);
		loTab4 = findViewById(R.id.tab4);
		m_txtTitle = (TextView)findViewById(R.id.textViewstatitle);

		// Fed by onTouchEvent, so only touches that no child view consumes reach onFling.
		gestureDetector = new GestureDetector(this, onGestureListener);  

		txtEToday = (TextView)findViewById(R.id.txttoday);
		txtETotal = (TextView)findViewById(R.id.textstadataoutputpower);
		txtCO2 = (TextView)findViewById(R.id.textstadatareim);
		txtInToday = (TextView)findViewById(R.id.textstadataupdatetime);
		txtInTotal = (TextView)findViewById(R.id.textstadataco2);

		btnDay = (Button)findViewById(R.id.btnday);
		btnMonth = (Button)findViewById(R.id.btnmonth);
		btnYear = (Button)findViewById(R.id.btnyear);

		btnDateLeft = (Button)findViewById(R.id.btnleftdate);
		btnDateRight = (Button)findViewById(R.id.btnrightdate);
		btnDateMiddle = (Button)findViewById(R.id.btnmiddledate);
		// A touch on the middle date button opens the date picker dialog in onTouch, not a click
		// listener.
		btnDateMiddle.setOnTouchListener(this);

		m_nDateSelectedType = 0;
		m_nTabSel = 0;

		tabsView = findViewById(R.id.tabs);
		titleView = findViewById(R.id.layout3);
		m_list_inv = (ListView)findViewById(R.id.listViewinverter);
		m_progBar = (ProgressBar)findViewById(R.id.progressBar3);
		m_progtext = (TextView)findViewById(R.id.title_getinvdetail);
		m_overviewlist = (ListView)findViewById(R.id.listoverviewsta);
		m_datalist = (ListView)findViewById(R.id.liststadata);
		m_chartView = (StationView)findViewById(R.id.stationchart);
		// The chart starts on the date saved in the application object. The Date constructor below
		// needs year Y as Y - 1900 and month m as m - 1.
		m_chartView.viewyear = ((SolarPortalApplication) getApplication()).stachartyear;
		m_chartView.viewmonth = ((SolarPortalApplication) getApplication()).stachartmonth;
		m_chartView.viewday = ((SolarPortalApplication) getApplication()).stachartday;
		m_dtSelected = new Date(m_chartView.viewyear - 1900,m_chartView.viewmonth - 1,m_chartView.viewday);
		
		((SolarPortalApplication) getApplication()).stachartstyle = 2;
		m_chartView.viewstyle = 2;

		// Must run before ShowControlValue, because getData reads today's energy from the chart's
		// month list that this call fills in.
		SetChartData();

		System.out.println("-------------1");
		
		// Station name that SetCurrentTab uses as the title on the overview and chart panels.
		StationDetailInfo sdi = ((SolarPortalApplication) getApplication()).getM_detailinfo();
    	strStaName = sdi.getStationname();
		
		// Startup order: overview panel, day mode, progress hidden, lists built, then the summary
		// values computed.
		SetCurrentTab(m_nTabSel);
		
		SetDateType(0);
		ResumeControl(false);
		
		ShowControlValue();

		MoveControl();
		
		System.out.println("-------------2");

		// Each range button sets the date type first, so the middle text and the arrows switch at
		// once. The chart list is reloaded from the detail info and redrawn only when the style
		// really changes.
		btnDay.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetDateType(0);
            	 
            	if (((SolarPortalApplication) getApplication()).stachartstyle != 2)
            	{
            		((SolarPortalApplication) getApplication()).stachartstyle = 2;
            		m_chartView.viewstyle = 2;
            		m_chartView.datalistday = ((SolarPortalApplication) getApplication()).getM_detailinfo().daypowerlist;
            		Drawchart();
            	}
            }
        });
		
		btnMonth.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetDateType(1);
            	 
            	if (((SolarPortalApplication) getApplication()).stachartstyle != 1)
            	{
            		((SolarPortalApplication) getApplication()).stachartstyle = 1;
            		m_chartView.viewstyle = 1;
            		m_chartView.datalistmonth = ((SolarPortalApplication) getApplication()).getM_detailinfo().monthpowerlist;
            		Drawchart();
            	}
            }
        });
		
		btnYear.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetDateType(2);
            	 
            	if (((SolarPortalApplication) getApplication()).stachartstyle != 0)
            	{
            		((SolarPortalApplication) getApplication()).stachartstyle = 0;
            		m_chartView.viewstyle = 0;
            		m_chartView.datalistyear = ((SolarPortalApplication) getApplication()).getM_detailinfo().yearpowerlist;
            		Drawchart();
            	}
            }
        });
		
		// Arrows step one unit of the current range; a change of date then fetches through
		// setSelectedDate.
		btnDateLeft.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	ChangeDate(false);
            }
        });
		btnDateRight.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	ChangeDate(true);
            }
        });
		
		// Goes back to the station info screen and finishes this activity, so the back stack does
		// not keep both.
		m_pre.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
				Intent intent = new Intent();  
		        intent.setClass(StationTab.this, Stationinfo.class);
		        startActivity(intent);
		        StationTab.this.finish();
            }
        });
		
		// Tab buttons only switch the visible panel; they load no data.
		btnHome.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetCurrentTab ( 0);
            }
        });
		btnChart.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetCurrentTab ( 1);
            }
        });
		btnDevice.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetCurrentTab ( 2);
            }
        });
		btnAbout.setOnClickListener(new OnClickListener()
        {
            @Override
			public void onClick(View v)
            {
            	SetCurrentTab ( 3);
            }
        });
		
		// The list label is "name(serial)" when the inverter has a detail name, as built in
		// getInvData. The serial is the text between the last '(' and the last character, which
		// is taken to be ')'. For example, "Roof(AB12)" gives "AB12".
		m_list_inv.setOnItemClickListener(new OnItemClickListener()
		{
            @Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // arg2 为ListView的位置
                @SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) m_list_inv.getItemAtPosition(arg2); // 获取选项内容						

				String ctitle = (String) map.get("invsn");
				int position = ctitle.lastIndexOf('(');
				if (-1 == position)
    		    {
					m_selectinv = ctitle;
    		    }
     		    else
     		    {
     		    	// 屏蔽备注名称
    			    String strsub = ctitle.substring(position + 1, ctitle.length() - 1);
    			    m_selectinv = strsub;
    		    }

    		    // Disables the list and shows progress until the polling runnable ends with
    		    // ResumeControl(false).
    		    ResumeControl(true);

                // A fresh ClientSocketTreat per request. The runnable reads the treat field, so it
                // polls whichever request was made last.
                treat = new ClientSocketTreat();
                treat.SendData_selectInverter(m_selectinv);
                
                // Removing pending callbacks first keeps a single poll chain when rows are tapped
                // quickly; the first check runs after 1 second.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
            }
		});
		Drawchart();
	}
	
	Handler handler = new Handler();
	
	/**
	 * Polls the inverter select request. A null state object or state 5 stops waiting and
	 * re-enables the list. State 0 means a reply is ready. Any other state checks again after 2
	 * seconds. A reply whose serial matches m_selectinv is stored in the application, sets the
	 * inverter chart date, opens InverterTab and finishes this activity; a different or missing
	 * reply only re-enables the list.
	 */
	private Runnable runnable = new Runnable() 
    {  
        @Override  
        public void run() 
        {  
            // handler自带方法实现定时器
        	if (treat.datatreat == null)
        	{
        		ResumeControl(false);
        	}
        	else
        	{
        		if (treat.datatreat.getIstate() == 5)
        		{
        			ResumeControl(false);
        		}
        		else if (treat.datatreat.getIstate() == 0)
				{
        			InvDetailInfo invinfo = treat.TransReceiveInvInfo();
        			if (invinfo != null)
        			{
        				if (invinfo.getInvsn().equals(m_selectinv))
        				{
        					((SolarPortalApplication) getApplication()).setM_detailinvinfo(invinfo);
        					if (((SolarPortalApplication) getApplication()).getM_detailinvinfo() != null)
        					{
        						// 跳转界面
        						String strtime = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().getNewupdatetime();
        						if (strtime != null)
        						{
        				   			// The newest time is split at the first '-', the next '-' and
        				   			// the first space after that, so text shaped like "YYYY-M-D
        				   			// hh:mm" yields year, month and day. The text must hold those
        				   			// separators or the parsing throws.
        				   			int count1 = strtime.indexOf('-', 0);
                            		((SolarPortalApplication) getApplication()).invchartyear = Integer.parseInt(strtime.substring(0,count1));

                            		int count2 = strtime.indexOf('-', count1 + 1);
                            		((SolarPortalApplication) getApplication()).invchartmonth = Integer.parseInt(strtime.substring(count1 + 1,count2));

                            		int count3 = strtime.indexOf(' ', count2 + 1);
                            		((SolarPortalApplication) getApplication()).invchartday = Integer.parseInt(strtime.substring(count2 + 1,count3));
        						}
        						else
        						{
        							// An offline inverter, or one without readings, has no newest
        							// time, so its chart opens on today.
        							Date dtNow = new Date();
        							((SolarPortalApplication) getApplication()).invchartyear = dtNow.getYear() + 1900;
        							((SolarPortalApplication) getApplication()).invchartmonth = dtNow.getMonth() + 1;
        							((SolarPortalApplication) getApplication()).invchartday = dtNow.getDate();
        						}
        						Intent intent2 = new Intent();
        						intent2.setClass(StationTab.this, InverterTab.class);
        						startActivity(intent2);
        						
        						StationTab.this.finish();
        					}
        				}
        			}
        			ResumeControl(false);
				}
        		else
        		{
        			handler.postDelayed(this, 2000);
        		}
        	}
        }  
    };  
	
	/**
	 * Forwards unconsumed touches to the gesture detector and returns its verdict.
	 */
	@Override  
    public boolean onTouchEvent(MotionEvent event)
	{  
        return gestureDetector.onTouchEvent(event);  
    }
	
	private OnGestureListener onGestureListener = new SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
        	// A swipe to the right (end x greater than start x) goes back one unit and a swipe to
        	// the left goes forward. Zero horizontal distance or any panel other than the chart
        	// does nothing, yet the fling is still consumed.
        	if (m_nTabSel == 1)
        	{
        		float x = e2.getX() - e1.getX();

                if (x > 0)
                {
                	Log.d("SimpleOnGestureListener", "right");
                	ChangeDate(false);
                }
                else if (x < 0)
                {
                	Log.d("SimpleOnGestureListener", "left");
                	ChangeDate(true);
                }
            }

            return true;
        }
    };
	
	private void MoveControl()
	{
		// Reads the width and height ratios and formats power, total energy and CO2 values; none
		// of these are written to a view here.
		float fWidthRate = ((SolarPortalApplication) getApplication()).getfWidthRate();
		float fHeightRate = ((SolarPortalApplication) getApplication()).getfHeightRate();
		
		StationDetailInfo sdi = ((SolarPortalApplication) getApplication()).getM_detailinfo();
		double doubledata =  sdi.getNewpower() / 1000.0;
		String strpower = String.format("%.2f", doubledata);
		
		doubledata =  sdi.getSumpower();
		String strpowerSum = String.format("%.0fkWh", doubledata);
		
		doubledata =  sdi.getDco2para();
		double doubleco2data = doubledata * sdi.getSumpower();
		String strco2value = String.format("%.1fKg", doubleco2data);

		String strName = sdi.getStationname();
		StationBasicInfo sbi = ((SolarPortalApplication) getApplication()).findDetailStation(strName);
		if (sbi != null)
		{
			// Currency symbol by income style: 1 dollar, 2 euro, 3 yuan, 4 pound, any other value
			// dollar.
			int nType = sbi.getIncomestyle();
			String strPrice = "＄";
			switch(nType)
			{
			case 1:
				strPrice = "＄";
				break;
			case 2:
				strPrice = "€";
				break;
			case 3:
				strPrice = "￥";
				break;
			case 4:
				strPrice = "￡";
				break;
			default:
				strPrice = "＄";
				break;
			}
			
			double dSumInControl = sbi.getStationsumpower() * sbi.getStationprice();
			double dTodayControl = 0;
			// Today's value is entry stachartday - 1 of the month list, taken only when the list
			// is long enough. For example, day 15 needs at least 15 values and reads index 14.
			if (m_chartView.datalistmonth != null && m_chartView.datalistmonth.size() >= ((SolarPortalApplication) getApplication()).stachartday)
			{
				dTodayControl = m_chartView.datalistmonth.get(((SolarPortalApplication) getApplication()).stachartday - 1);
			}
			String strSumIncome = strPrice + String.format("%.1f", dSumInControl);
			String strTodayIncome = strPrice + String.format("%.1f", dTodayControl);
		}
	}
	
	/**
	 * Copies the three power lists from the detail info into the chart view, writes the middle
	 * date text for the current type and the energy line, then redraws. It runs at startup and,
	 * through mUpdateResults, after each successful fetch. Any exception is printed and the method
	 * returns.
	 */
	void SetChartData()
	{
		try
		{
			SolarPortalApplication spa = (SolarPortalApplication) getApplication();
    		if (spa != null)
    		{
				StationDetailInfo sdi = spa.getM_detailinfo();
				if (sdi != null)
				{
		        	m_chartView.datalistyear = sdi.yearpowerlist;
					m_chartView.datalistmonth = sdi.monthpowerlist;
					m_chartView.datalistday = sdi.daypowerlist;
					
					String strDate = "";
					// 更换日期显示
					switch (m_nDateSelectedType)
					{
					case 0:
						// Adds 1900 to the year and 1 to the month because of the Date API; the
						// day keeps its value.
						strDate = String.format("%04d-%02d-%02d", m_dtSelected.getYear() + 1900, m_dtSelected.getMonth() + 1, m_dtSelected.getDate());
						break;
					case 1:
						strDate = String.format("%04d-%02d", m_dtSelected.getYear() + 1900, m_dtSelected.getMonth() + 1);
						break;
					case 2:
						strDate = String.format("%04d", m_dtSelected.getYear() + 1900);
						break;
					}
					btnDateMiddle.setText(strDate);
					
					String strenergy = "Energy:0KWh";
					// The energy figure comes from stachartday, the last fetched day, while the
					// date text beside it comes from m_dtSelected.
					if (m_chartView.datalistmonth != null && m_chartView.datalistmonth.size() >= ((SolarPortalApplication) getApplication()).stachartday)
					{
		        		strenergy = String.format("Energy:%.1fKWh", m_chartView.datalistmonth.get(((SolarPortalApplication) getApplication()).stachartday - 1));
					}
		        	// The energy line always shows the full date, whatever the date type.
		        	strDate = String.format("%04d-%02d-%02d", m_dtSelected.getYear() + 1900, m_dtSelected.getMonth() + 1, m_dtSelected.getDate());
		        	m_energytext.setText(strDate + " " + strenergy);
					
		        	Drawchart();
				}
    		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
    
	/**
	 * Builds the adapters for the overview, data and inverter lists; without detail info the lists
	 * keep their old adapters.
	 */
	void ShowControlValue()
	{
		System.out.println("-------------3");
		StationDetailInfo sdi = ((SolarPortalApplication) getApplication()).getM_detailinfo();
		if (sdi != null)
        {
	        //适配器 
	        SimpleAdapter adapter1 = new SimpleAdapter(this, getOverViewData(), R.layout.stationoverviewlist, new String[] {"pic", "addr", "updatetime", "weather", "temp" }, new int[] {R.id.imagestapiclist, R.id.textstaaddr, R.id.txtstaupdatevalue, R.id.txtweathervalue, R.id.txtweathertemp});  
	        // Binds a Bitmap value into an ImageView by hand. Returning false leaves every other
	        // value to SimpleAdapter's default binding.
	        adapter1.setViewBinder(new ViewBinder()
	        {
	            @Override
	            public boolean setViewValue(View view, Object data, String textRepresentation)
	            {
	            	boolean bOK = false;
	            	if(view instanceof ImageView & data instanceof Bitmap)
	            	{
	            		ImageView iv = (ImageView) view;
	            		Bitmap bm = (Bitmap) data;
	            		iv.setImageBitmap(bm);
	            		bOK = true;
	            	}
	            	return bOK;
	            }
	        });
	        //添加并显示 
	        m_overviewlist.setAdapter(adapter1); 
	        
	        //适配器 
	        SimpleAdapter adapter2 = new SimpleAdapter(this, getData(), R.layout.stationdatalist, new String[] {"todayenergy", "totalenergy", "co2", "todayincome", "totalincome" }, new int[] {R.id.txttoday, R.id.textstadataoutputpower, R.id.textstadatareim, R.id.textstadataupdatetime, R.id.textstadataco2});  
	        //添加并显示 
	        m_datalist.setAdapter(adapter2); 
	        
	        //适配器 
	        SimpleAdapter adapter3 = new SimpleAdapter(this, getInvData(), R.layout.stationinvlist, new String[] {"invpic", "invsn", "invsumpower", "updatetime" }, new int[] { R.id.imageinvstyle, R.id.textlistinvsn, R.id.textlistinvsumpower, R.id.txtupdatatime});  
	        //添加并显示 
	        m_list_inv.setAdapter(adapter3); 

        }
	}
		
	/**
	 * Paints the chart background white and asks for a redraw.
	 */
	protected void Drawchart()
	{
    	m_chartView.setBackgroundColor(Color.WHITE);
	
		// invalidate()必须在ui主线程中运行,ui主线程负责控制内容的绘制,在activity中绘制ui可以使用
		// view.invalidate()或view.postInvalidate()。
		m_chartView.invalidate();
	}
	
	/**
	 * true moves forward one unit of the current range and false moves back. Calendar is lenient,
	 * so day 1 minus one day lands on the last day of the previous month, and month 0 minus one
	 * month lands in month 11 of the previous year. A month step keeps the day inside the new month
	 * (March 31 back one month is February's last day). setSelectedDate then fetches only if the
	 * date really changed.
	 */
	private void ChangeDate(boolean bChangeMode)
	{
		Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
		ca.setTime(m_dtSelected); // 设置时间为选中日期

		// A date type other than 0, 1 or 2 leaves the date untouched and fetches nothing.
		switch (m_nDateSelectedType)
		{
		case 0:
			if (bChangeMode)
				ca.set(Calendar.DATE, ca.get(Calendar.DATE) + 1); // 日期加1
			else
				ca.set(Calendar.DATE, ca.get(Calendar.DATE) - 1); // 日期减1
			m_dtSelected = ca.getTime(); // 结果
			
			setSelectedDate();
			break;
		case 1:
			if (bChangeMode)
				ca.add(Calendar.MONTH, 1); // 月份加1
			else
				ca.add(Calendar.MONTH, -1); // 月份减1
			m_dtSelected = ca.getTime(); // 结果
			
			setSelectedDate();
			break;
		case 2:
			if (bChangeMode)
				ca.add(Calendar.YEAR, 1); // 年份加1
			else
				ca.add(Calendar.YEAR, -1); // 年份减1
			m_dtSelected = ca.getTime(); // 结果
			
			setSelectedDate();
			break;
		}
	}
	
	/**
	 * Sets the date type, gives the chosen button its "2" drawable and the other two their "1"
	 * drawables, and rewrites the middle date text. An unknown index acts like 0. It neither
	 * fetches nor redraws.
	 */
	private void SetDateType(int nIndex)
    {
    	switch (nIndex)
    	{
    	case 0:
    		m_nDateSelectedType = 0;
    		btnDay.setBackgroundResource(R.drawable.leftbtn2);
    		btnDay.invalidate();
    		btnMonth.setBackgroundResource(R.drawable.middlebtn1);
    		btnMonth.invalidate();
    		btnYear.setBackgroundResource(R.drawable.rightbtn1);
    		btnYear.invalidate();
    		
    		// 日
    		String strDate = String.format("%04d-%02d-%02d", m_dtSelected.getYear() + 1900, m_dtSelected.getMonth() + 1, m_dtSelected.getDate());
    		btnDateMiddle.setText(strDate);
    		break;
    	case 1:
    		m_nDateSelectedType = 1;
    		btnDay.setBackgroundResource(R.drawable.leftbtn1);
    		btnDay.invalidate();
    		btnMonth.setBackgroundResource(R.drawable.middlebtn2);
    		btnMonth.invalidate();
    		btnYear.setBackgroundResource(R.drawable.rightbtn1);
    		btnYear.invalidate();
    		
    		// 月
    		String strDate2 = String.format("%04d-%02d", m_dtSelected.getYear() + 1900, m_dtSelected.getMonth() + 1);
    		btnDateMiddle.setText(strDate2);
    		break;
    	case 2:
    		m_nDateSelectedType = 2;
    		btnDay.setBackgroundResource(R.drawable.leftbtn1);
    		btnDay.invalidate();
    		btnMonth.setBackgroundResource(R.drawable.middlebtn1);
    		btnMonth.invalidate();
    		btnYear.setBackgroundResource(R.drawable.rightbtn2);
    		btnYear.invalidate();
    		
    		// 年
    		String strDate3 = String.format("%04d", m_dtSelected.getYear() + 1900);
    		btnDateMiddle.setText(strDate3);
    		break;
    	default:
    		m_nDateSelectedType = 0;
    		btnDay.setBackgroundResource(R.drawable.leftbtn2);
    		btnDay.invalidate();
    		btnMonth.setBackgroundResource(R.drawable.middlebtn1);
    		btnMonth.invalidate();
    		btnYear.setBackgroundResource(R.drawable.rightbtn1);
    		btnYear.invalidate();
    		
    		// 日
    		String strDate4 = String.format("%04d-%02d-%02d", m_dtSelected.getYear() + 1900, m_dtSelected.getMonth() + 1, m_dtSelected.getDate());
    		btnDateMiddle.setText(strDate4);
    		break;
    	}
    }
	
	// 起一个线程获取当前选定日期数据
	private void setSelectedDate()
	{
		int nYearSel = m_dtSelected.getYear() + 1900;
        int nMonthSel = m_dtSelected.getMonth();
    	int nDaySel = m_dtSelected.getDate();

    	// 判断和上次选择日期是否一致
    	if (m_chartView.viewyear != nYearSel || m_chartView.viewmonth - 1 != nMonthSel || m_chartView.viewday != nDaySel)
    	{
    		m_prodialog = ProgressDialog.show(this, "Please wait...", "Getting network data...", true);
    		
    	    new Thread()
    	    {
    	        @Override
    	        public void run()
    	        {
    	        	try
    	        	{
    	        		// Reads m_dtSelected again inside the thread to send the date the request
    	        		// is really made for.
    	        		int nYearSel = m_dtSelected.getYear() + 1900;
    	                int nMonthSel = m_dtSelected.getMonth();
    	            	int nDaySel = m_dtSelected.getDate();

    	            	treat = new ClientSocketTreat();
                        treat.SendData_selectYearstation(((SolarPortalApplication) getApplication()).getM_detailinfo().getStationname(), nYearSel, nMonthSel + 1, nDaySel);
                        
                        // Sleeps 1 second per pass. The 10th pass gives up before looking at the
                        // state, so the reply has about 10 seconds. A null state object or state 5
                        // fails at once, state 0 reads the reply, and any other state waits
                        // another second.
                        int index = 0;
                        
                        do
                        {
                        	sleep(1000);
                        	index++;
                        	if (index == 10)
                        	{
                        		DisplayToast("Get data error,try it again");
                        		RollbackDate();
                        		break;
                        	}
                        	else if (treat.datatreat == null)
                        	{
                        		DisplayToast("Get data error,try it again");
                        		RollbackDate();
                        		break;
                        	}
                        	else if (treat.datatreat.getIstate() == 5)
                        	{
                        		DisplayToast("Get data error,try it again");
                        		RollbackDate();
                        		break;
                        	}
                        	else
                        	{
                        		if (treat.datatreat.getIstate() == 0)
                        		{
                        			// The reply size decides the layout. 12 values are a year list
                        			// only, and the month list is cleared. 67 values are 12 year
                        			// values, then 31 month values from offset 12, then 24 day
                        			// values from offset 43 (12 + 31 = 43, 43 + 24 = 67). Any
                        			// other size is read as year plus month without day values, so
                        			// the day list is cleared; it needs at least 43 values. A shorter
                        			// reply throws, which the catch below turns into a rollback.
                        			List<Double> tempdata = treat.TransReceiveStationYearData();
                        			if (tempdata != null)
                                    {
                        				if (tempdata.size() == 12)
                                		{
                        					((SolarPortalApplication) getApplication()).getM_detailinfo().yearpowerlist = tempdata;
                            				((SolarPortalApplication) getApplication()).getM_detailinfo().monthpowerlist = null;
                                		}
                                		else
                                		{
                                			if (tempdata.size() == 67)
                                			{
    	                        				List<Double> tempyear = new ArrayList<Double>();
    	                        				for (int i = 0; i < 12; i++)
    	                        				{
    	                        					tempyear.add(tempdata.get(i));
    	                        				}

    	                        				List<Double> tempmonth = new ArrayList<Double>();
    	                        				for (int i = 0; i < 31; i++)
    	                        				{
    	                        					tempmonth.add(tempdata.get(i + 12));
    	                        				}
                                				
    	                        				List<Double> tempday = new ArrayList<Double>();
    	                        				for (int i = 0; i < 24; i++)
    	                        				{
    	                        					tempday.add(tempdata.get(i + 43));
    	                        				}
                                				
    	                        				((SolarPortalApplication) getApplication()).getM_detailinfo().yearpowerlist = tempyear;
    	                        				((SolarPortalApplication) getApplication()).getM_detailinfo().monthpowerlist = tempmonth;
    	                        				((SolarPortalApplication) getApplication()).getM_detailinfo().daypowerlist = tempday;
                                			}
                                			else
                                			{
                                				List<Double> tempyear = new ArrayList<Double>();
                                				for (int i = 0; i < 12; i++)
                                				{
                                					tempyear.add(tempdata.get(i));
                                				}

                                				List<Double> tempmonth = new ArrayList<Double>();
                                				for (int i = 0; i < 31; i++)
                                				{
                                					tempmonth.add(tempdata.get(i + 12));
                                				}
                            				
                                				((SolarPortalApplication) getApplication()).getM_detailinfo().yearpowerlist = tempyear;
                                				((SolarPortalApplication) getApplication()).getM_detailinfo().monthpowerlist = tempmonth;
                                				((SolarPortalApplication) getApplication()).getM_detailinfo().daypowerlist = null;
                                			}
                                		}

                                		((SolarPortalApplication) getApplication()).stachartday = nDaySel;
                        				((SolarPortalApplication) getApplication()).stachartmonth = nMonthSel + 1;
                        				((SolarPortalApplication) getApplication()).stachartyear = nYearSel;
                        				m_chartView.viewyear = nYearSel;
                        				m_chartView.viewmonth = nMonthSel + 1;
                        				m_chartView.viewday = nDaySel;
                        				
                        				// Views must not be touched from this thread, so the
                        				// redraw runs on the UI thread through cwjHandler.
                        				cwjHandler.post(mUpdateResults);
                                    }
                        			else
                        			{
                        				// A ready state with an unreadable reply fails like a
                        				// timeout: a toast, then rollback.
                        				DisplayToast("Get data error,try it again");
                        				RollbackDate();
                        			}
                        			break;
                        		}
                        	}
                        }while(true);
    	        	}
                    catch (Exception e)
                    {
                    	e.printStackTrace();
                    	RollbackDate();
    	            }
                    finally
                    {
                    	// Runs on every path, including a timeout and an exception, so the dialog
                    	// never stays open.
                    	m_prodialog.dismiss();
	                }
    	        }  
    	        
    	        // Resets the selection to the last fetched date so the next comparison in
    	        // setSelectedDate starts from the data on screen.
    	        private void RollbackDate()
    	        {
    	        	m_dtSelected = new Date(m_chartView.viewyear - 1900,m_chartView.viewmonth - 1,m_chartView.viewday);
    	        }
    	    }.start();
    	}
	}
	
	/**
	 * Redraws the chart and labels with the data the fetch thread stored.
	 */
	final Runnable mUpdateResults = new Runnable()
	{
        @Override
        public void run()
        {
        	SetChartData();
       }
	};
	
	/**
	 * Stores the index, gives the chosen tab button its "01" drawable and shows only its panel.
	 * Panels 0 and 1 use the station name as title, while 2 and 3 use fixed text. An unknown index
	 * acts like 0, but m_nTabSel keeps that value.
	 */
	private void SetCurrentTab(int nIndex)
    {
		m_nTabSel = nIndex;
		switch(nIndex)
    	{
    	case 0:
    		btnHome.setBackgroundResource(R.drawable.home01);
    		btnHome.invalidate();
    		loTab1.setVisibility(View.VISIBLE);

    		btnChart.setBackgroundResource(R.drawable.chart);
    		btnChart.invalidate();
    		loTab2.setVisibility(View.GONE);

    		btnDevice.setBackgroundResource(R.drawable.device);
    		btnDevice.invalidate();
    		loTab3.setVisibility(View.GONE);
    		
    		btnAbout.setBackgroundResource(R.drawable.about);
    		btnAbout.invalidate();
    		loTab4.setVisibility(View.GONE);
    		
    		if (strStaName != null)
    		{
    			m_txtTitle.setText(strStaName);
    		}
    		break;
    	case 1:
    		btnHome.setBackgroundResource(R.drawable.home);
    		btnHome.invalidate();
    		loTab1.setVisibility(View.GONE);

    		btnChart.setBackgroundResource(R.drawable.chart01);
    		btnChart.invalidate();
    		loTab2.setVisibility(View.VISIBLE);

    		btnDevice.setBackgroundResource(R.drawable.device);
    		btnDevice.invalidate();
    		loTab3.setVisibility(View.GONE);
    		
    		btnAbout.setBackgroundResource(R.drawable.about);
    		btnAbout.invalidate();
    		loTab4.setVisibility(View.GONE);
    		
    		if (strStaName != null)
    		{
    			m_txtTitle.setText(strStaName);
    		}
    		break;
    	case 2:
    		btnHome.setBackgroundResource(R.drawable.home);
    		btnHome.invalidate();
    		loTab1.setVisibility(View.GONE);

    		btnChart.setBackgroundResource(R.drawable.chart);
    		btnChart.invalidate();
    		loTab2.setVisibility(View.GONE);

    		btnDevice.setBackgroundResource(R.drawable.device01);
    		btnDevice.invalidate();
    		loTab3.setVisibility(View.VISIBLE);
    		
    		btnAbout.setBackgroundResource(R.drawable.about);
    		btnAbout.invalidate();
    		loTab4.setVisibility(View.GONE);
    		
    		m_txtTitle.setText("Inverter List");
    		break;
    	case 3:
    		btnHome.setBackgroundResource(R.drawable.home);
    		btnHome.invalidate();
    		loTab1.setVisibility(View.GONE);

    		btnChart.setBackgroundResource(R.drawable.chart);
    		btnChart.invalidate();
    		loTab2.setVisibility(View.GONE);

    		btnDevice.setBackgroundResource(R.drawable.device);
    		btnDevice.invalidate();
    		loTab3.setVisibility(View.GONE);
    		
    		btnAbout.setBackgroundResource(R.drawable.about01);
    		btnAbout.invalidate();
    		loTab4.setVisibility(View.VISIBLE);
    		
    		m_txtTitle.setText("About US");
    		break;
    	default:
    		btnHome.setBackgroundResource(R.drawable.home01);
    		btnHome.invalidate();
    		loTab1.setVisibility(View.VISIBLE);

    		btnChart.setBackgroundResource(R.drawable.chart);
    		btnChart.invalidate();
    		loTab2.setVisibility(View.GONE);

    		btnDevice.setBackgroundResource(R.drawable.device);
    		btnDevice.invalidate();
    		loTab3.setVisibility(View.GONE);
    		
    		btnAbout.setBackgroundResource(R.drawable.about);
    		btnAbout.invalidate();
    		loTab4.setVisibility(View.GONE);
    		
    		if (strStaName != null)
    		{
    			m_txtTitle.setText(strStaName);
    		}
    		break;
    	}
    }
	
	/************************************************************************************
     * Description: 恢复控制
     * Input: 
     * 	bcon true:禁用列表并显示进度 false:启用列表并隐藏进度
     * Return: NULL
     */
    private void ResumeControl(boolean bcon)
    {
    	if (bcon)
    	{
    		m_list_inv.setEnabled(false);
    		m_progBar.setVisibility(View.VISIBLE);
    		m_progBar.invalidate();
    		m_progtext.setVisibility(View.VISIBLE);
    		m_progtext.invalidate();
    	}
    	else
    	{
    		m_list_inv.setEnabled(true);
    		m_progBar.setVisibility(View.GONE);
    		m_progBar.invalidate();
    		m_progtext.setVisibility(View.GONE);
    		m_progtext.invalidate();
    	}
    }
	    
	/**
	 * Builds the single row of the data list, or an empty list without detail info.
	 */
	private List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        StationDetailInfo sdi = ((SolarPortalApplication) getApplication()).getM_detailinfo();
        if (sdi != null)
        {
        	Map<String, Object> map = new HashMap<String, Object>();

        	// 发电量
        	double dpower = 0.0;
        	// Today's energy is entry stachartday - 1 of the month list, or 0 when the list is
        	// missing or too short.
        	if (m_chartView.datalistmonth != null && m_chartView.datalistmonth.size() >= ((SolarPortalApplication) getApplication()).stachartday)
			{
        		dpower = m_chartView.datalistmonth.get(((SolarPortalApplication) getApplication()).stachartday - 1);
			}
        	String strtodaypower = String.format("%.2f", dpower);
            map.put("todayenergy", strtodaypower);
            
            double dsumpower = sdi.getSumpower();
	        strtodaypower = String.format("%.0fkWh", dsumpower);
	        map.put("totalenergy", strtodaypower);
	        
	        double dco2value = sdi.getDco2para();
		    // CO2 is the station's CO2 factor times its total energy, shown with one decimal.
		    String strco2 = String.format("%.1fKg", dco2value * sdi.getSumpower());
		    map.put("co2", strco2);
		    
            // 收益
            String strName = sdi.getStationname();
            StationBasicInfo sbi = ((SolarPortalApplication) getApplication()).findDetailStation(strName);
            if (sbi != null)
            {
            	int nType = sbi.getIncomestyle();
            	String strPrice = "＄";
    			switch(nType)
    			{
    			case 1:
    				strPrice = "＄";
    				break;
    			case 2:
    				strPrice = "€";
    				break;
    			case 3:
    				strPrice = "￥";
    				break;
    			case 4:
    				strPrice = "￡";
    				break;
    			default:
    				strPrice = "＄";
    				break;
    			}
    			
    			// Total income is the station's total energy times its price, and today's income
    			// is today's energy times the same price. For example, 12.5 at price 0.3 gives
    			// 3.75, shown as "3.8".
    			double dSumInControl = sbi.getStationsumpower() * sbi.getStationprice();
    			double dTodayControl = dpower * sbi.getStationprice();
    			String strSumIncome = strPrice + String.format("%.1f", dSumInControl);
    			String strTodayIncome = strPrice + String.format("%.1f", dTodayControl);
            	map.put("todayincome", strTodayIncome);
        	    map.put("totalincome", strSumIncome);
            }
            else
            {
            	// Without basic station info both incomes show "0" and no currency symbol.
            	map.put("todayincome", "0");
      	        map.put("totalincome", "0");
            }
    	    list.add(map);
        }
        return list;
    }
	
	/**
	 * Returns one row, or an empty list without detail info. The weather picture is downloaded
	 * on a worker thread and shown when it arrives; it is null if the download fails.
	 */
	private List<Map<String, Object>> getOverViewData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        StationDetailInfo sdi = ((SolarPortalApplication) getApplication()).getM_detailinfo();
        if (sdi != null)
        {
        	final Map<String, Object> map = new HashMap<String, Object>();
        	
        	// The picture file name comes from the station's weather data. The download runs off
        	// the UI thread, because network access on the main thread throws on Android.
        	final String strPicUrl = "http://www.weather-images.example/images/weather/" + sdi.getWeapic() + ".png";
        	new Thread()
        	{
        		@Override
        		public void run()
        		{
        			final Bitmap bitmap = getURLBitmap(strPicUrl);
        			runOnUiThread(new Runnable()
        			{
        				public void run()
        				{
        					// The map is the same object the adapter holds, so adding the picture
        					// and notifying the adapter refreshes the row in place.
        					map.put("pic", bitmap);
        					((SimpleAdapter) m_overviewlist.getAdapter()).notifyDataSetChanged();
        				}
        			});
        		}
        	}.start();

            // 地址
            String strAddr = sdi.getStationaddress();
            // An address of 30 or more characters keeps its first 29 and gains "...". For example,
            // 40 characters become 32.
            if (strAddr.length() >= 30)
            {
            	strAddr = strAddr.substring(0, 29);
            	strAddr += "...";
            }
            map.put("addr", strAddr);
            
            map.put("updatetime", sdi.getNewtime());
            map.put("weather", sdi.getWeatherstyle());
            // A temperature text of n characters, with n above 2, keeps its first n - 2 characters
            // before "°C" is added. A shorter text is shown as it is.
            if (sdi.getWeathertemp().length() > 2)
            {
            	String tempwea = sdi.getWeathertemp().substring(0, (sdi.getWeathertemp().length() - 2));
            	map.put("temp", tempwea + "°C");
            }
            else
            {
            	map.put("temp", sdi.getWeathertemp());
            }

    	    list.add(map);
        }
        return list;
    }
    
    /**
     * Builds one row per non-null inverter, holding an icon, a label, total energy and a state
     * text.
     */
    private List<Map<String, Object>> getInvData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        StationDetailInfo sdi = ((SolarPortalApplication) getApplication()).getM_detailinfo();
        if (sdi != null)
        {
        	List<InvDetailInfo> stalist = sdi.getM_invinfo();
    		if (stalist != null)
    		{
    			for (int i = 0; i < stalist.size(); i++)
    			{
    				InvDetailInfo invdetail = stalist.get(i);
    				if (invdetail != null)
    				{
    					Map<String, Object> map = new HashMap<String, Object>();
    					// Image
    					if (((invdetail.getVarating().equals("")))) 
    			        {
    			            map.put("invpic", R.drawable.invshiqi);
    			        }
    			        else
    			        {
    			        	map.put("invpic", R.drawable.invyqll);
    			        }
    					
    					// 修改图标
        				int nImageResource = GetInvPicRes(invdetail.getGeneral(), invdetail.getVarating());
        				map.put("invpic", nImageResource);

    					// 逆变器序列号
    					String str = invdetail.getDetailname();
    					if (str.equals(""))
    					{
    						map.put("invsn", invdetail.getInvsn());
    					}
    					else
    					{  
    						// The "name(serial)" label is the format the row click handler parses
    						// the serial back from.
    						str += "(" + invdetail.getInvsn() + ")";
    						map.put("invsn", str);
    					}

    					// 发电量
    		            double doubledata =  invdetail.getSumpower();
    		    		String strinvsumpower = String.format("%.1fKWh", doubledata);
    					map.put("invsumpower", strinvsumpower);  
    					
    					// 逆变器状态
    					int nState = invdetail.getCommstate();
    					String strState = "";
    					// Communication state 0 is Normal, 1 Offline and 2 Fault; any other value
    					// leaves the text empty.
    					switch(nState)
    					{
    					case 0:
    						strState = "Normal";
    						break;
    					case 1:
    						strState = "Offline";
    						break;
    					case 2:
    						strState = "Fault";
    						break;
    					}
    					map.put("updatetime", strState);

    					list.add(map);
    				}
    			}
    		}
        }
        return list;	        
    }
    
    /**
     * Can be called from the fetch thread, because the toast is built and shown on the UI thread.
     */
    public void DisplayToast(final String str)
	 {
	     // 可能在后台线程调用,切换到UI线程显示
	     runOnUiThread(new Runnable()
	     {
	         @Override
	         public void run()
	         {
	             Toast toast = Toast.makeText(StationTab.this, str,	Toast.LENGTH_SHORT);
	             toast.show();
	         }
	     });
	 }
    
    /**
     * Picks an inverter icon from the general flag and the rating text. A null or empty argument
     * gives the default. A rating with 'k' or 'K' gives invyibai. Otherwise the rating must parse
     * as an integer or a NumberFormatException is thrown. With general "1", the bands are: up to
     * 3000 invyqll, 3001 to 9999 invwlll, 10000 to 20000 invshiqi, above that invwlll. For
     * example, "5000" gives invwlll. Any other general value keeps the default.
     */
    public int GetInvPicRes(String general, String invsize)
	{
		int nImageResource = R.drawable.inv2smaill;
		if (general == null || invsize == null)
		{
			return nImageResource;
		}
		if (general.length() == 0 || invsize.length() == 0)
		{
			return nImageResource;
		}
		
		invsize = invsize.trim();
		int kindex = invsize.indexOf("k");
		if (kindex < 0)
		{
			kindex = invsize.indexOf("K");
		}
		if (kindex >= 0)
		{
			nImageResource = R.drawable.invyibai;
		}
		else
		{
			int nSize = Integer.parseInt(invsize);
			if (general.equals("1") || general.equals(""))
			{
				if (nSize <= 3000)
				{
					nImageResource = R.drawable.invyqll;
				}
				else if (nSize > 3000 && nSize < 10000)
				{
					nImageResource = R.drawable.invwlll;
				}
				else if (nSize >= 10000 && nSize <= 20000)
				{
					nImageResource = R.drawable.invshiqi;
				}
				else
				{
					nImageResource = R.drawable.invwlll;
				}
			}
		}
		return nImageResource;
	}
	
    /**
     * Downloads and decodes an image over HTTP. It returns null when the connection or read fails
     * or the data is not an image, and prints the stack traces. It blocks, so callers run it off
     * the UI thread.
     */
    public Bitmap getURLBitmap(String urlstr)
    { 
    	URL imageUrl = null; 
        Bitmap bitmap = null; 
        try
        { 
	        imageUrl = new URL(urlstr);
        }
        catch (MalformedURLException e)
        { 
        	e.printStackTrace();
        } 
        HttpURLConnection conn = null;
        try
        {
	        conn = (HttpURLConnection) imageUrl.openConnection();
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        bitmap = BitmapFactory.decodeStream(is);
	        is.close();
        }
        catch (IOException e)
        { 
        	try
        	{
				conn.getResponseMessage();
			}
        	catch (IOException e1)
        	{
				e1.printStackTrace();
			} 
        	e.printStackTrace();
        } 
        return bitmap; 
    }

    private long exitTime = 0;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean bret = false;
 
    	// Two back presses within 2000 ms exit the application. For example, presses 1500 ms apart
    	// exit, while presses 2500 ms apart only show the toast again and restart the window.
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if((System.currentTimeMillis()-exitTime) > 2000)  
            {  
				Toast.makeText(this, "Press again to exit the program!", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
            }
			else
			{
				SolarPortalApplication.getInstance().exit();
            }
			bret = true;
        }
        else
		{
			return super.onKeyDown(keyCode, event);
		}
		return bret;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any ACTION_DOWN builds the date dialog, seeded from m_dtSelected with its 0-based month
		// as DatePicker expects. Only the middle date button gets a title and an OK button. The
		// method always returns true, consuming every touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = View.inflate(this, R.layout.date_time_dialog, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

			builder.setView(view);

			datePicker.init(m_dtSelected.getYear() + 1900, m_dtSelected.getMonth(), m_dtSelected.getDate(), null);

			switch(v.getId())
			{
			case R.id.btnmiddledate:
				// Passes the event to the button so it still shows its pressed state, then draws
				// the date text in bold.
				btnDateMiddle.onTouchEvent(event);
				TextPaint tpaint =  btnDateMiddle.getPaint();
				tpaint.setFakeBoldText(true);
				
				/**
				* 1.创建问题对话框 2.设置参数 3.创建对话框；4.展示对话框
				*/
				builder.setTitle("Please choose the date:");
				builder.setPositiveButton("O  K", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ChooseDate(datePicker);

						dialog.cancel();
					}

					// Decides by granularity whether the picked date differs. Day mode compares
					// year, month and day. Month mode ignores the day. Year mode ignores month and
					// day but still takes them from the picker. When only the day differs, the
					// existing Date is changed in place. setSelectedDate then compares once more
					// with the last fetched date.
					private boolean ChooseDate(DatePicker picker)
					{
						int nYear = picker.getYear();
						int nMonth = picker.getMonth();
						int nDay = picker.getDayOfMonth();
						
						boolean bChanged = false;
						switch(m_nDateSelectedType)
						{
						case 0:
							if (nYear == m_dtSelected.getYear() + 1900)
							{
								if (nMonth == m_dtSelected.getMonth())
								{
									if (nDay != m_dtSelected.getDate())
									{
										bChanged = true;
										m_dtSelected.setDate(nDay);
									}
								}
								else
								{
									bChanged = true;
									m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
								}
							}
							else
							{
								bChanged = true;
								m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
							}
							break;
						case 1:
							if (nYear == m_dtSelected.getYear() + 1900)
							{
								if (nMonth != m_dtSelected.getMonth())
								{
									bChanged = true;
									m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
								}
							}
							else
							{
								bChanged = true;
								m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
							}
							break;
						case 2:
							if (nYear != m_dtSelected.getYear() + 1900)
							{
								bChanged = true;
								m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
							}
							break;
						}
						if (bChanged)
						{
							setSelectedDate();
						}
						return true;
					}
				});
			break;
			}
			Dialog dialog = builder.create();
			dialog.show();
	    }

		return true;
	}
}
