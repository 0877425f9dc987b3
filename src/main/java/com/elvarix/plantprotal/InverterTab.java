/*
 * Shows one inverter's summary, identity details, energy chart and fault list in three panels that
 * tab buttons switch between. All of this is read from the detail info held by the application
 * object. The chart date can be changed with the left and right buttons, with a horizontal swipe
 * on the chart tab, or with a date dialog on the middle button; each path updates m_dtSelected and
 * calls setSelectedDate. When that date differs from the chart view's date, a worker thread sends
 * a day, month or year request through ClientSocketTreat and polls its state once a second. On
 * success it stores the new lists and date in the application object and the chart view, then
 * posts SetChartData back to the UI thread. The day/month/year mode is kept in m_nDateSelectedType
 * and mirrored in the application's invchartstyle, and only the chart tab may turn to landscape.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarix.bean.InvDetailInfo;
import com.elvarix.bean.InvMonitorData;
import com.elvarix.bean.MonAcpowerData;
import com.elvarix.socket.ClientSocketTreat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OnTouchListener side serves only the middle date button, registered in onCreate; touches on
 * the activity itself reach the gesture detector separately through onTouchEvent.
 */
public class InverterTab extends Activity implements View.OnTouchListener {
	private GestureDetector gestureDetector;
	/**
	 * The tab last passed to ShowMenuBtn; onConfigurationChanged, ChangeDisplay and the fling
	 * handler act only when it is 2.
	 */
	public int m_nTabSel;

	
	private View titlelayout;
	private TextView txttitle;
	
	public View tabsView;
	public View invTab2;
	public View invTab3;
	public View invTab4;
	public Button m_btnHome;
	public Button m_btnPre;

	public Button m_btnDetail;
	public Button m_btnChart;
	public Button m_btnFault;
	/**
	 * Starts at 1 before any configuration change and is read only inside onConfigurationChanged.
	 */
	private int DisplayType=1; 
	
	/**
	 * Only the chart tab (m_nTabSel == 2) may show in landscape. On the other tabs a landscape
	 * change is turned back to portrait. DisplayType is 2 when the window is wider than tall and 1
	 * otherwise.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int wWidth = getWindowManager().getDefaultDisplay().getWidth();
		int wHeight = getWindowManager().getDefaultDisplay().getHeight();

		if (wWidth > wHeight) {
			DisplayType = 2;
		} else {
			DisplayType = 1;
		}
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape: only the chart tab may stay in landscape
			if (m_nTabSel == 2) {
				ChangeDisplay(Configuration.ORIENTATION_LANDSCAPE);
			} else {
				// The request to portrait is what turns the screen back; the constant passed has
				// the value 1, which is portrait in both Configuration and ActivityInfo.
				newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
				setRequestedOrientation(newConfig.orientation);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (m_nTabSel == 2) {
				// Portrait while on the chart tab: if the window is not wider than tall, landscape
				// is requested and the surrounding bars are shown again for now; when the
				// landscape change arrives, the landscape branch hides them.
				if (DisplayType ==1)
				{
					newConfig.orientation = Configuration.ORIENTATION_LANDSCAPE;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					ChangeDisplay(Configuration.ORIENTATION_PORTRAIT);
				}
			}
		}
	}
	

	
	/**
	 * Hides the navigation buttons, tab bar, back button and title in landscape and shows them
	 * again in portrait, so the chart gets the whole screen. Any other orientation value, or any
	 * tab other than the chart, leaves the views unchanged.
	 */
	private void ChangeDisplay(int nOrientation) {
		if (Configuration.ORIENTATION_LANDSCAPE == nOrientation) {
			
			if (m_nTabSel == 2) {
				m_btnHome.setVisibility(View.GONE);
				m_btnChart.setVisibility(View.GONE);
				m_btnDetail.setVisibility(View.GONE);
				m_btnFault.setVisibility(View.GONE);
				
				tabsView.setVisibility(View.GONE);
				m_btnPre.setVisibility(View.GONE);
				txttitle.setVisibility(View.GONE);
				titlelayout.setVisibility(View.GONE);
			}

		} else if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
			
			if (m_nTabSel == 2) {
				m_btnHome.setVisibility(View.VISIBLE);
				m_btnChart.setVisibility(View.VISIBLE);
				m_btnDetail.setVisibility(View.VISIBLE);
				m_btnFault.setVisibility(View.VISIBLE);
				tabsView.setVisibility(View.VISIBLE);
				m_btnPre.setVisibility(View.VISIBLE);
				txttitle.setVisibility(View.VISIBLE);
				titlelayout.setVisibility(View.VISIBLE);
			}

		}

	}


	
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the fetch thread run on the UI thread; setSelectedDate posts mUpdateResults here.
     */
    final Handler cwjHandler = new Handler();
    /**
     * Rounds to the nearest pixel for positive input; e.g. 10 dp at density 1.5 gives 10 * 1.5 +
     * 0.5 = 15.5, which truncates to 15.
     */
    public static int dip2px(Context context, float dipValue){   
		float scale = context.getResources().getDisplayMetrics().density;   
        return (int)(dipValue * scale + 0.5f);   
	}  
	  
	
    public ListView m_list_data;
    public ListView m_list_id;
    public ListView m_list_fault;
    public TextView m_nowenergy;
    public InverterView m_invview;
    
    public Button btnDay;
    public Button btnMonth;
    public Button btnYear;
    public Button btnDateMiddle;
    public Button btnDateLeft;
    public Button btnDateRight;
    /**
     * Date the user picked for the chart, using java.util.Date's 1900-based year and 0-based
     * month. It can run ahead of the chart view's date while a fetch runs, and a failed fetch
     * resets it to the chart's date.
     */
    public Date m_dtSelected;
    /**
     * 0 day, 1 month, 2 year; it chooses how ChangeDate steps the date, how the middle button
     * formats it and which fields ChooseDate compares.
     */
    public int m_nDateSelectedType;


    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invdetailtab);
		
		SolarPortalApplication.getInstance().AddActivity(this);

		m_btnHome = (Button)this.findViewById(R.id.btnhome);
		m_btnDetail= (Button)this.findViewById(R.id.btninvdetail);
		m_btnChart= (Button)this.findViewById(R.id.btninvchart);
		m_btnFault= (Button)this.findViewById(R.id.btninvfault);
		
		invTab2 = findViewById(R.id.tabinv1);
		invTab3 = findViewById(R.id.tabinv2);
		invTab4 = findViewById(R.id.tabinv3);
		
		tabsView = findViewById(R.id.invtabs);
		
		m_btnPre= (Button)this.findViewById(R.id.imageButtoninvpre);
		txttitle = (TextView) findViewById(R.id.textView1);
		titlelayout = findViewById(R.id.layout000);
		
		 m_list_data = (ListView)this.findViewById(R.id.listViewinvdetailid);
		 m_list_id = (ListView)this.findViewById(R.id.listViewinvdetaildata);
		 m_list_fault = (ListView)this.findViewById(R.id.listViewinvfault);
		 

		 btnDay = (Button) this.findViewById(R.id.invbtnday);
		 btnMonth = (Button) this.findViewById(R.id.invbtnmonth);
		 btnYear = (Button) this.findViewById(R.id.invbtnyear);
			

		 btnDateMiddle = (Button)this.findViewById(R.id.invbtnmiddledate);		
		 btnDateMiddle.setOnTouchListener(this);
		 btnDateLeft = (Button)this.findViewById(R.id.invbtnleftdate);
		 btnDateRight = (Button)this.findViewById(R.id.invbtnrightdate);
			
	    // The detector only receives events passed to it from onTouchEvent; its listener changes
	    // the date on a horizontal fling while the chart tab is shown.
	    gestureDetector = new GestureDetector(this, onGestureListener);
	       
	    // Get the inverter chart display
		m_invview = (InverterView) this.findViewById(R.id.invchart);

		m_nowenergy = (TextView) this.findViewById(R.id.textinvenergy);
		// The chart starts on the date kept in the application object, whose month is 1-based, so
		// a date loaded by an earlier fetch is shown again when this screen is reopened.
		m_invview.viewday = ((SolarPortalApplication) getApplication()).invchartday;
		m_invview.viewmonth = ((SolarPortalApplication) getApplication()).invchartmonth;
		m_invview.viewyear = ((SolarPortalApplication) getApplication()).invchartyear;

		m_invview.viewstyle = 0;

		
		// Converts the view's 1-based month to Date's 0-based month and the full year to an offset
		// from 1900; e.g. viewmonth 3 becomes month 2. This must run before SetChartData and
		// SetDateType, which both format m_dtSelected.
		m_dtSelected = new Date(m_invview.viewyear - 1900,m_invview.viewmonth - 1,m_invview.viewday);
		
		// Day mode is set before SetChartData so the middle button gets the full date;
		// SetDateType(0) then styles the buttons and resets the shared chart style to 0, matching
		// viewstyle.
		m_nDateSelectedType=0;
		SetChartData();
		SetDateType(0);

		
		// 1 = detail tab, 2 = chart tab, 3 = fault tab
		m_nTabSel = 1;
		ShowMenuBtn(m_nTabSel);
		// Set the Adapter
        SimpleAdapter adapter1 = new SimpleAdapter(this,getData(),R.layout.tabinvdetaillistid,
        		new String[]{"invpic","invsn","e-total","newestdate"}
        		,new int[]{R.id.imginv,R.id.txtinvsn,R.id.txtenergyvalue,R.id.txtnewestvalue});  
        // Each list is filled once here from the application's current detail info; nothing in
        // this class rebuilds these adapters after a fetch.
        m_list_data.setAdapter(adapter1);
        
		// Keys in the from array pair with view ids in the to array by position; e.g. varating
		// fills txtvaluerating. getIdData supplies at most one row.
		SimpleAdapter adapter = new SimpleAdapter(this, getIdData(),
				R.layout.tabinvdetailvalue, new String[] { "invsn", "devtype",
						"varating", "versionm", "versionc", "versions","modelname","manufacturer" }, 
						new int[] { R.id.txtvaluesn, R.id.txtvaluedevicetype,R.id.txtvaluerating, R.id.txtvalueversionm,
							R.id.txtvalueversionc, R.id.txtvalueversions,R.id.txtvaluemodel, R.id.txtvaluemanufacturer,
						});
		
		m_list_id.setAdapter(adapter);
		
        SimpleAdapter adapter2 = new SimpleAdapter(this,getFaultData(),R.layout.tabinvfaultlist,
        		new String[]{"title","info" }
        		,new int[]{R.id.textViewfaultstyle,R.id.textViewfaulttime});     
       m_list_fault.setAdapter(adapter2);
		

		// Back and home both open the station screen and finish this activity, so it does not stay
		// on the back stack.
		m_btnPre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();  
	            intent.setClass(InverterTab.this, StationTab.class);  
				startActivity(intent);
				finish();
			}
			
		});	
		
		m_btnHome.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				Intent intent = new Intent();  
	            intent.setClass(InverterTab.this, StationTab.class);  
				startActivity(intent);
				finish();
			}
		});
		
		// Tab buttons only switch which panel is visible; the chart's data was already attached by
		// SetChartData.
		m_btnDetail.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				ShowMenuBtn(1);
			}
		});
		
		m_btnChart.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				ShowMenuBtn(2);
			}
		});
		
		m_btnFault.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				ShowMenuBtn(3);
			}
		});
		
		
		// Each period button acts only when the shared chart style differs, so a second press does
		// nothing. It points the chart at the matching list from the detail info and redraws, then
		// SetDateType updates the button looks, the middle date text and the shared style.
		btnDay.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (((SolarPortalApplication) getApplication()).invchartstyle != 0) {
					((SolarPortalApplication) getApplication()).invchartstyle = 0;
					m_invview.viewstyle = 0;
					m_invview.datalistday = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata;
					
					DrawInvchart();
					SetDateType(0);
				}
			}
		});
		
		btnMonth.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				int nType=((SolarPortalApplication) getApplication()).invchartstyle;
				System.out.println("invchartstyle="+nType);
				
				if (((SolarPortalApplication) getApplication()).invchartstyle!=1) {
					((SolarPortalApplication) getApplication()).invchartstyle = 1;
					m_invview.viewstyle = 1;
					m_invview.datalistmonth = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata;
					
					DrawInvchart();
					SetDateType(1);
				}
				else
				{
					Log.d("btnMonth", "Error:Month Button");
				}
			}
		});
		
		btnYear.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (((SolarPortalApplication) getApplication()).invchartstyle != 2) {
					((SolarPortalApplication) getApplication()).invchartstyle = 2;
					m_invview.viewstyle = 2;
					m_invview.datalistyear = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().expyeardata;
					
					DrawInvchart();
					SetDateType(2);
				}
			}
		});
		
		
		// Left steps the selected date back one period and right steps it forward, in whatever
		// day, month or year mode is current.
		btnDateLeft.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				ChangeDate(false);
			}
		});
		
		btnDateRight.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				ChangeDate(true);
			}
		});

		// Redraws the chart once all listeners are set, using the lists SetChartData attached.
		DrawInvchart();
		
		//Set listener on the listview element
		m_list_fault.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position arg2 indexes m_faultinfo, because getFaultData added one row
				// per code in list order. When no detail info was present, m_faultinfo stays null
				// and taps do nothing.
				Map<String,Object> map =  (Map<String,Object> )m_list_fault.getItemAtPosition(arg2);
			
				if (m_faultinfo != null)
				{
					String title=(String)map.get("title");
					// the description string follows the fault title string in the resources
					int nindex=m_faultinfo.get(arg2)*2+R.string.Error_1_Desc; 
					// E.g. fault code 2 reads the resource at Error_1_Desc + 4, the same offset
					// its title has from Error_1.
					String result=getString(nindex);
					
					dialog(title,result);					
				}
			}	      	
        });

		

	}    

    /**
     * Fault codes from the last getFaultData call, in the same order as the fault list rows; null
     * until detail info is available.
     */
    public List<Integer> m_faultinfo; 
    
    /**
     * Shows a modal message with a fault title and its description; the OK button only dismisses
     * it.
     */
    private void dialog(String title,String info){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        //Set and display
        builder.setMessage(info);
        builder.setTitle(title);
        //Add button
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface arg0, int arg1) {
                                       arg0.dismiss();
                             }
                             });
        //Create and display result
        builder.create().show();
      }
	
    
    /**
     * Builds one row per fault code that the application's TransErrorData decodes from the six
     * error fields. Returns an empty list when the detail info or the decoded list is null, and
     * stores the codes in m_faultinfo as a side effect for the item click handler.
     */
    private List<Map<String,Object>> getFaultData() {
        
        List<Map<String,Object>> list =new ArrayList<Map<String,Object>>();     
        
        InvDetailInfo detailinvinfo =((SolarPortalApplication) getApplication()).getM_detailinvinfo();

        if (detailinvinfo != null)
        {
        	m_faultinfo=((SolarPortalApplication) getApplication()).TransErrorData
        			(detailinvinfo.getError1(),detailinvinfo.getError2(),
        					detailinvinfo.getError3(),detailinvinfo.getError4(),
        					detailinvinfo.getError5(),detailinvinfo.getError6());
        	
        	if (m_faultinfo != null)
        	{
        		for (int i=0;i<m_faultinfo.size();i++)
        		{
        			Map<String,Object> map=new HashMap<String,Object>();	
        			// Fault titles sit at even offsets from Error_1 (code 0 at Error_1, code 1 at
        			// Error_1 + 2, and so on). Any code outside that range makes getString throw.
        			int levelid=m_faultinfo.get(i)*2+R.string.Error_1;
        			String strfaultinfo=getString(levelid);
        			
        			map.put("title", strfaultinfo);
        			// Every fault row shows the inverter's newest update time rather than a time
        			// of its own.
        			map.put("info",detailinvinfo.getNewupdatetime());
        			
        			list.add(map);
        		}
        		
        	}
        }
        
        return list;
    }

	
    /**
     * Returns at most one row describing the inverter: serial, type text, rating, three firmware
     * versions, model and maker. The list is empty when no detail info is held.
     */
    private List<Map<String,Object>> getIdData() {
        
        List<Map<String,Object>> list =new ArrayList<Map<String,Object>>();     

        InvDetailInfo detailinvinfo =((SolarPortalApplication) getApplication()).getM_detailinvinfo();

        if (detailinvinfo != null)
        {
			Map<String,Object> map=new HashMap<String,Object>();	
			map.put("invsn", detailinvinfo.getInvsn());
			String strstyle;			
			
			// Style codes 1 to 6 map to fixed type texts; any other code, including 0, is shown as
			// a single-phase inverter.
			switch (detailinvinfo.getStyle())
			{
				case 1:
				{
					strstyle="Single phase inverter";
				}
				break;
					
				case 2:
				{
					strstyle="Three-phase inverter";
				}
				break;	
				
				case 3:
				{
					strstyle="SolarEnvi monitor";
				}
				break;
					
				case 4:
				{
					strstyle="R phase inverter of the three combined single-phase ones";
				}
					break;
					
					case 5:
				{
					strstyle="S phase inverter of the three combined single-phase ones";
				}
					break;	
				

				case 6:
				{
					strstyle="T phase inverter of the three combined single-phase ones";
				}					break;	
				
				default:
					strstyle="Single phase inverter";					
				break;
			}			
			
			
			map.put("devtype", strstyle);
			map.put("varating", detailinvinfo.getVarating());
			map.put("versionm", detailinvinfo.getFirmware());
			map.put("versionc", detailinvinfo.getFirmware1());
			map.put("versions", detailinvinfo.getFirmware2());
			map.put("modelname", detailinvinfo.getModename());
			map.put("manufacturer",detailinvinfo.getFactory());
			
			
			list.add(map);
        }        
        
        
        return list;
        


        
    }

    /**
     * Chooses the list icon from the general type text and the rating text. It returns the default
     * icon when either is null or empty, and invyibai when the rating contains k or K. Otherwise
     * the trimmed rating is parsed as an integer, which throws NumberFormatException for text such
     * as 5.5 or 3000W. Only general 1 picks a size-based icon; any other general keeps the
     * default.
     */
    public int GetInvPicRes(String general, String invsize)
    {
    	int nPic=R.drawable.inv2smaill;
    	
    	
    	if (general!= null && invsize != null && general.length() !=0 && invsize.length()!=0)
    	{
    		String strSize= invsize.trim();
    		int kindex = strSize.indexOf("k");
    		if (kindex <0)
    		{
	    		kindex=strSize.indexOf("K");
    		}
    		
    		if (kindex >=0)
    		{
    			nPic=R.drawable.invyibai;
    		}
    		else
    		{
	    		int nSize=Integer.parseInt(strSize);
	    	
	    		// For single-phase inverter
	        	if (general.equals("1") || general.equals(""))
	        	{
	        		// Bands for general 1: up to 3000 gives invyqll, 3001 to 9999 and anything
	        		// above 20000 give invwlll, and 10000 to 20000 gives invshiqi; e.g. 5000 falls
	        		// in the second band.
	        		if (nSize <=3000)
	        		{
	        			nPic=R.drawable.invyqll;
	        		}
	        		else if (nSize >3000 && nSize < 10000)
	        		{
	        			nPic=R.drawable.invwlll;
	        		}
	        		else if (nSize >=10000 && nSize <=20000)
	        		{
	        			nPic=R.drawable.invshiqi;
	        		}
	        		else
	        		{
	        			nPic=R.drawable.invwlll;
	        		}
	        	}
    		}
    	}
		return nPic;
    }

    /**
     * Builds one summary row for the inverter list with icon, serial, total energy and newest
     * update time; the list is empty when no detail info is held.
     */
    private List<Map<String,Object>> getData() {
        
        List<Map<String,Object>> list =new ArrayList<Map<String,Object>>();     
        
        InvDetailInfo detailinvinfo =((SolarPortalApplication) getApplication()).getM_detailinvinfo();

        if (detailinvinfo != null)
        {
	        Map<String,Object> map=new HashMap<String,Object>();	
			
			if (detailinvinfo.getVarating().equals(""))
			{
				map.put("invpic", R.drawable.invshiqi);
			}
			else
			{
				map.put("invpic", R.drawable.invyqll);
			}
			
			// The icon comes from GetInvPicRes, keyed by the general type and the rating.
			map.put("invpic", GetInvPicRes(detailinvinfo.getGeneral(),detailinvinfo.getVarating()));
			
		
			// Total energy with one decimal; e.g. a sum of 1234.56 shows as 1234.6KWh. The %.1f
			// format needs a floating-point value.
			String strtemp=String.format("%.1fKWh",detailinvinfo.getSumpower());
			map.put("invsn", detailinvinfo.getInvsn());
			map.put("e-total", strtemp);
			map.put("newestdate", detailinvinfo.getNewupdatetime());
			
			list.add(map);
        }
        
        return list;
    }
    
    /**
     * Used by the fetch thread to report each failed attempt to the user.
     */
    public void DisplayToast(final String str) {
		// may be called from the worker thread, so show it on the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(InverterTab.this, str, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	/**
	 * Sets a gray background and schedules a redraw through invalidate; callers update the chart
	 * view's lists and viewstyle first so the redraw reflects them.
	 */
	public void DrawInvchart() {
		Log.d("DrawInvchart","Draw Inverter");
		m_invview.setBackgroundColor(Color.GRAY);
		m_invview.invalidate();
	}
	
	/**
	 * Reattaches the three chart lists from the application's detail info, updates the middle date
	 * button and the energy line, then redraws. It runs at start-up and again on the UI thread
	 * after each successful fetch, through mUpdateResults. Any exception is printed, and the
	 * remaining steps, including the redraw, are skipped.
	 */
	public void SetChartData()
	{
		try 
		{
			m_invview.datalistday = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata;
			m_invview.datalistmonth = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata;
			m_invview.datalistyear = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().expyeardata;
			
			String strDate="";
			String strenergy="Energy:0KWh";
			
			// Energy for the chart's day is read from the month list at entry viewday - 1; e.g.
			// viewday 5 needs at least five entries and reads index 4. Otherwise the text stays
			// Energy:0KWh.
			if (m_invview.datalistmonth !=null && m_invview.datalistmonth.size() >= m_invview.viewday)
			{			
				strenergy = String.format("Energy:%.1fKWh",
						m_invview.datalistmonth.get(m_invview.viewday - 1));
			}
			
			// The middle button shows the date as precisely as the current mode: the full date for
			// day, year-month for month and the year alone for year. Any other mode value leaves
			// it empty.
			switch (m_nDateSelectedType)
			{
				case 0:
				{
					strDate=String.format("%04d-%02d-%02d",m_dtSelected.getYear()+1900,m_dtSelected.getMonth()+1,m_dtSelected.getDate());
				}
				break;
						
				case 1:
				{
					strDate=String.format("%04d-%02d",m_dtSelected.getYear()+1900,m_dtSelected.getMonth()+1);
				}
				break;	
				
				case 2:
				{
					strDate=String.format("%04d",m_dtSelected.getYear()+1900);
				}
				break;	
			}
			
			btnDateMiddle.setText(strDate);
			
			
			// The energy line always uses the full selected date, whatever the mode.
			strDate=String.format("%04d-%02d-%02d",m_dtSelected.getYear()+1900,m_dtSelected.getMonth()+1,m_dtSelected.getDate());
			m_nowenergy.setText(strDate+" "+strenergy);
			
			DrawInvchart();
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	
	  /**
	   * Starts a network fetch only when the given date differs from the date the chart currently
	   * shows. The 0-based month of the Date is compared against the view's 1-based month minus
	   * one. A progress dialog stays up until the worker ends, whether it succeeds, fails or
	   * throws.
	   */
	  private void setSelectedDate(Date dtSelected)
	    {
	    	int nYearSel=dtSelected.getYear()+1900;
	    	int nMonthSel=dtSelected.getMonth();
	    	int nDaySel=dtSelected.getDate();
	    	
	    	Log.d("setSelectedDate","begin");	    	
	    	
	    	if (m_invview.viewyear!=nYearSel || m_invview.viewmonth-1!=nMonthSel || m_invview.viewday!=nDaySel)
	        {
	    			Log.d("setSelectedDate","change");
				    m_prodialog = ProgressDialog
							.show(InverterTab.this,
									"Please wait...",
									"Getting network data...", true);

					// The worker reads m_dtSelected again rather than the argument; callers here
					// always pass m_dtSelected. Same year and month sends a day request, same year
					// but another month sends a month request, and another year sends a year
					// request.
					Thread fetchThread = new Thread() {
						public void run() {
							Log.d("setSelectedDate","thread run");
							try {
								
								int nYearSel=m_dtSelected.getYear()+1900;
								int nMonthSel=m_dtSelected.getMonth();
								int nDaySel=m_dtSelected.getDate();
								// A new ClientSocketTreat is created for each fetch and kept in
								// treat, replacing any earlier one.
								treat = new ClientSocketTreat();
								if (m_invview.viewyear==nYearSel)
						        {
									if (m_invview.viewmonth-1==nMonthSel)
									{
										Log.d("setSelectedDate","day data");
										// Send data to server
										treat.SendData_selectDayInverter
										(
										((SolarPortalApplication) getApplication()).getM_detailinvinfo().getInvsn(), nYearSel,nMonthSel+1,nDaySel);
										
										Log.d("setSelectedDate","send data");
										
										// Polls once per second. Because i reaches 10 on the tenth
										// sleep, the state is examined at most nine times and the
										// fetch gives up after about ten seconds. A null datatreat
										// or state 5 fails at once, state 0 reads the reply, and
										// any other state is printed while waiting continues.
										int i = 0;
										while (true) {
											Log.d("setSelectedDate","while begin");
											sleep(1000);
											if (++i == 10) {
												DisplayToast("Get data error,try it again");
												RollbackDate();
												break;
											}
											if (treat.datatreat == null) {
												DisplayToast("Get data error,try it again");
												RollbackDate();
												break;
											}
											if (treat.datatreat.getIstate() == 5) {
												DisplayToast("Get data error,try it again");
												RollbackDate();
												break;
											}

											if (treat.datatreat.getIstate() == 0) {
												Log.d("setSelectedDate","recieve data");
												
												List<MonAcpowerData> tempdata=treat.TransReceiveInverterDayData();
												
												// A null reply clears the old day list instead of
												// leaving stale points on the chart.
												if (tempdata!=null)
												{
													((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata=tempdata;
												}
												else
												{
													if (((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata != null)
													{
														((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata.clear();
													}
													
													Log.d("setSelectedDate","recieve tempdata=null");
												}
												((SolarPortalApplication) getApplication()).invchartday=nDaySel;
												m_invview.viewday=nDaySel;
												//Update UI

												cwjHandler.post(mUpdateResults);
												break;
											} else {
												if (treat.datatreat != null) {
													System.err
															.println("treat.datatreat="
																	+ treat.datatreat
																			.getIstate());
												}
												continue;

											}

										}
										
										Log.d("setSelectedDate","thread run");
										
									}
									else
									{
										Log.d("setSelectedDate","month data");
										
										// Send data to server
										treat.SendData_selectMonthInverter
										(
										((SolarPortalApplication) getApplication()).getM_detailinvinfo().getInvsn(), nYearSel,nMonthSel+1,nDaySel);
										Log.d("setSelectedDate","send data");
										
										int i = 0;
										while (true) {
											Log.d("setSelectedDate","while begin");
											sleep(1000);
											if (++i == 10) {
												DisplayToast("Get data error,try it again");
												RollbackDate();
												break;
											}
											if (treat.datatreat == null) {
												DisplayToast("Get data error,try it again");
												RollbackDate();
												break;
											}
											if (treat.datatreat.getIstate() == 5) {
												DisplayToast("Get data error,try it again");
												RollbackDate();
												break;
											}

											if (treat.datatreat.getIstate() == 0) {
												Log.d("setSelectedDate","recieve data");
												
												// The month reply carries both a month list and a
												// day list, and both are replaced or cleared
												// together.
												InvMonitorData tempdata=treat.TransReceiveInverterMonthData();
												
												if (tempdata !=null)
												{
													((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata=tempdata.monthdata;
													((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata=tempdata.daydata;
												}
												else
												{
													if (((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata != null)
													{
														((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata.clear();
													}
													
													if (((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata != null)
													{
														((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata.clear();
													}
													
													Log.d("setSelectedDate","recieve tempdata=null");
												}												

												((SolarPortalApplication) getApplication()).invchartday=nDaySel;
												((SolarPortalApplication) getApplication()).invchartmonth=nMonthSel+1;

												// Only the day and the 1-based month are stored; the
												// year stays the same because this branch runs only
												// for the same year.
												m_invview.viewday=nDaySel;
												m_invview.viewmonth=nMonthSel+1;
												//Update UI

												cwjHandler.post(mUpdateResults);
												break;
											} else {
												if (treat.datatreat != null) {
													System.err
															.println("treat.datatreat="
																	+ treat.datatreat
																			.getIstate());
												}
												continue;

											}

										}
										
										Log.d("setSelectedDate","while end");
									}
									
						        }
						        else
						        {
						        	Log.d("setSelectedDate","year data");
									
						        	// Send data to server
									treat.SendData_selectYearInverter
									(
									((SolarPortalApplication) getApplication()).getM_detailinvinfo().getInvsn(), nYearSel,nMonthSel+1,nDaySel);
									
									Log.d("setSelectedDate","send data");
									
									int i = 0;
									while (true) {
										Log.d("setSelectedDate","while begin");
										sleep(1000);
										if (++i == 10) {
											DisplayToast("Get data error,try it again");
											RollbackDate();
											break;
										}
										if (treat.datatreat == null) {
											DisplayToast("Get data error,try it again");
											RollbackDate();
											break;
										}
										if (treat.datatreat.getIstate() == 5) {
											DisplayToast("Get data error,try it again");
											RollbackDate();
											break;
										}

										if (treat.datatreat.getIstate() == 0) {
											Log.d("setSelectedDate","recieve data");
											
											// The year reply fills all three lists, and a null
											// reply clears all three.
											InvMonitorData tempdata=treat.TransReceiveInverterYearData();		
											
											if (tempdata!=null)
											{
												((SolarPortalApplication) getApplication()).getM_detailinvinfo().expyeardata=tempdata.yeardata;
												((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata=tempdata.monthdata;
												((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata=tempdata.daydata;
											}
											else
											{
												if (((SolarPortalApplication) getApplication()).getM_detailinvinfo().expyeardata != null)
												{
													((SolarPortalApplication) getApplication()).getM_detailinvinfo().expyeardata.clear();
												}
												
												if (((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata != null)
												{
													((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata.clear();
												}
												
												if (((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata != null)
												{
													((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata.clear();
												}
												
												Log.d("setSelectedDate","recieve tempdata=null");
											}

											
											((SolarPortalApplication) getApplication()).invchartday=nDaySel;
											((SolarPortalApplication) getApplication()).invchartmonth=nMonthSel+1;
											((SolarPortalApplication) getApplication()).invchartyear=nYearSel;
											
											m_invview.viewday=nDaySel;
											m_invview.viewyear=nYearSel;
											m_invview.viewmonth=nMonthSel+1;
											
											//Update UI

											cwjHandler.post(mUpdateResults);
											break;
										} else {
											if (treat.datatreat != null) {
												System.err
														.println("treat.datatreat="
																+ treat.datatreat
																		.getIstate());
											}
											continue;

										}

									}
									
									Log.d("setSelectedDate","while end");
						        }
							} catch (Exception e) {
								// Any exception, including an interrupted sleep, restores the
								// previous date; the finally block dismisses the progress dialog
								// on every exit path.
								e.printStackTrace();
								RollbackDate();
							} finally {
								m_prodialog.dismiss();
							}
							Log.d("setSelectedDate","thread end");
						}

						// The view's date fields change only on success, so this puts m_dtSelected
						// back on the date the chart shows, converting the 1-based month back to
						// 0-based.
						private void RollbackDate() {
							// restore the date of the data currently shown
							m_dtSelected = new Date(
									m_invview.viewyear - 1900,
									m_invview.viewmonth - 1,
									m_invview.viewday);
						}
					};
					
					fetchThread.start();

	        }
	    	
	    	Log.d("setSelectedDate","end");
	    	
	    }  
	  
		/**
		 * Records the tab in m_nTabSel and shows exactly one of the three panels, marking its
		 * button with the 01 drawable. A value other than 1 to 3 is stored but changes no views.
		 */
		public void ShowMenuBtn(int nSel) {
			m_nTabSel = nSel;
			switch (nSel) {
			case 1: // detail
				m_btnHome.setBackgroundResource(R.drawable.home);
				m_btnDetail.setBackgroundResource(R.drawable.detail01);
				m_btnChart.setBackgroundResource(R.drawable.chart);
				m_btnFault.setBackgroundResource(R.drawable.fault);
				
				invTab2.setVisibility(View.VISIBLE);
				invTab3.setVisibility(View.GONE);
				invTab4.setVisibility(View.GONE);				
				
				break;
				
			case 2: // chart
				m_btnHome.setBackgroundResource(R.drawable.home);
				m_btnDetail.setBackgroundResource(R.drawable.detail);
				m_btnChart.setBackgroundResource(R.drawable.chart01);
				m_btnFault.setBackgroundResource(R.drawable.fault);
				
				invTab2.setVisibility(View.GONE);
				invTab3.setVisibility(View.VISIBLE);
				invTab4.setVisibility(View.GONE);				
				
				break;
				
			case 3: // fault
				m_btnHome.setBackgroundResource(R.drawable.home);
				m_btnDetail.setBackgroundResource(R.drawable.detail);
				m_btnChart.setBackgroundResource(R.drawable.chart);
				m_btnFault.setBackgroundResource(R.drawable.fault01);
				
				invTab2.setVisibility(View.GONE);
				invTab3.setVisibility(View.GONE);
				invTab4.setVisibility(View.VISIBLE);				
				
				break;
				
			}

		}
		
		
		/**
		 * Moves m_dtSelected one step in the current mode and hands it to setSelectedDate, which
		 * fetches in the background. It then forces the shared and view chart style to the mode
		 * and repoints the matching list, which still holds the old data until the fetch posts its
		 * refresh.
		 */
		private void ChangeDate(boolean bChangeMode)
		{
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(m_dtSelected);
			switch (m_nDateSelectedType)
			{
				case 0:
				{
					if (bChangeMode)
					{
						// Calendar is lenient by default, so day + 1 past the end of a month rolls
						// into the next one; e.g. day 31 of a 31-day month becomes day 1 of the
						// following month.
						calendar.set(Calendar.DATE,
								calendar.get(Calendar.DATE) + 1);
					}
					else
					{
						calendar.set(Calendar.DATE,
								calendar.get(Calendar.DATE) - 1);
					}
					
					m_dtSelected = calendar.getTime();

					setSelectedDate(m_dtSelected);
					
					//chart refresh
					if (((SolarPortalApplication) getApplication()).invchartstyle != 0) {
						((SolarPortalApplication) getApplication()).invchartstyle = 0;
						m_invview.viewstyle = 0;
						m_invview.datalistday = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().nowdaydata;
					}
				}
				break;
				
				case 1:
				{
					if (bChangeMode)
					{
						// add keeps the day valid; e.g. one month on from day 31 into a 30-day
						// month gives day 30.
						calendar.add(Calendar.MONTH, 1);
					}
					else
					{
						calendar.add(Calendar.MONTH, -1);
					}
					
					m_dtSelected = calendar.getTime();

					setSelectedDate(m_dtSelected);
					
					//chart refresh
					if (((SolarPortalApplication) getApplication()).invchartstyle != 1) {
						((SolarPortalApplication) getApplication()).invchartstyle = 1;
						m_invview.viewstyle = 1;
						m_invview.datalistmonth = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().expmondata;
						
					}
				}
				break;	
				
				case 2:
				{
					if (bChangeMode) {
						calendar.add(Calendar.YEAR, 1);
					} else {
						calendar.add(Calendar.YEAR, -1);
					}
					
					m_dtSelected = calendar.getTime();

					setSelectedDate(m_dtSelected);

					if (((SolarPortalApplication) getApplication()).invchartstyle != 2) {
						((SolarPortalApplication) getApplication()).invchartstyle = 2;
						m_invview.viewstyle = 2;
						m_invview.datalistyear = ((SolarPortalApplication) getApplication()).getM_detailinvinfo().expyeardata;
						
					}
				}
				break;	
			}
						
		}
	
		/**
		 * Sets the mode, highlights its button with the 2 drawable and resets the others to the 1
		 * drawable. It also writes the middle date text in the mode's format and stores the mode
		 * as the shared chart style. An unknown index falls back to the day look and mode but
		 * leaves the shared style as it was.
		 */
		private void SetDateType(int nIndex)
		{
			switch (nIndex)
			{
				case 0:
				{
					m_nDateSelectedType=0;
					btnDay
							.setBackgroundResource(R.drawable.leftbtn2);
					btnDay.invalidate();
					
					btnMonth
							.setBackgroundResource(R.drawable.middlebtn1);
					btnMonth.invalidate();
					
					btnYear
							.setBackgroundResource(R.drawable.rightbtn1);
					btnYear.invalidate();
					
					String strDate=String.format("%04d-%02d-%02d",m_dtSelected.getYear()+1900,m_dtSelected.getMonth()+1,m_dtSelected.getDate());
					btnDateMiddle.setText(strDate);

					((SolarPortalApplication) getApplication()).invchartstyle = 0;
				}
				break;
						
				case 1:
				{
					m_nDateSelectedType=1;
					btnDay
							.setBackgroundResource(R.drawable.leftbtn1);
					btnDay.invalidate();
					
					btnMonth
							.setBackgroundResource(R.drawable.middlebtn2);
					btnMonth.invalidate();
					
					btnYear
							.setBackgroundResource(R.drawable.rightbtn1);
					btnYear.invalidate();					
					
					String strDate=String.format("%04d-%02d",m_dtSelected.getYear()+1900,m_dtSelected.getMonth()+1);
					btnDateMiddle.setText(strDate);

					((SolarPortalApplication) getApplication()).invchartstyle = 1;
				}
				break;
				
				case 2:
				{
					m_nDateSelectedType=2;
					btnDay
							.setBackgroundResource(R.drawable.leftbtn1);
					btnDay.invalidate();
					
					btnMonth
							.setBackgroundResource(R.drawable.middlebtn1);
					btnMonth.invalidate();
					
					btnYear
							.setBackgroundResource(R.drawable.rightbtn2);
					btnYear.invalidate();					
					
					String strDate=String.format("%04d",m_dtSelected.getYear()+1900);
					btnDateMiddle.setText(strDate);

					((SolarPortalApplication) getApplication()).invchartstyle = 2;
				}
				break;
			
				default:
				{
					m_nDateSelectedType=0;
					btnDay
							.setBackgroundResource(R.drawable.leftbtn2);
					btnDay.invalidate();
					
					btnMonth
							.setBackgroundResource(R.drawable.middlebtn1);
					btnMonth.invalidate();
					
					btnYear
							.setBackgroundResource(R.drawable.rightbtn1);
					btnYear.invalidate();
					
					String strDate=String.format("%04d-%02d-%02d",m_dtSelected.getYear()+1900,m_dtSelected.getMonth()+1,m_dtSelected.getDate());
					btnDateMiddle.setText(strDate);
				}
				break;
			}
		}
		
		/**
		 * Posted to cwjHandler by the fetch thread; it runs SetChartData on the UI thread so the
		 * newly stored lists and dates are shown.
		 */
		final Runnable mUpdateResults = new Runnable() {
			public void run() {
				
				SetChartData();
			}
		};
	
/**
 * Shown by setSelectedDate and dismissed in the fetch thread's finally block.
 */
ProgressDialog m_prodialog;
public ClientSocketTreat treat;
	
/**
 * Time of the last back press that showed the exit hint; starting at 0 means the first press
 * always shows the hint.
 */
private long exitTime = 0; 
  
  	/**
  	 * Back needs two presses within two seconds to exit through the application's exit call; e.g.
  	 * presses 1.5 s apart exit, while presses 2.5 s apart only show the hint twice. Back is never
  	 * passed to the default handler, but every other key is.
  	 */
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bfinished=false;
		
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {

				Toast.makeText(InverterTab.this, "Press again to exit the program!", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				SolarPortalApplication.getInstance().exit();
			}
			bfinished = true;

		} else {
			bfinished = super.onKeyDown(keyCode, event);
		}
		
		return bfinished;
	}

  	
	  /**
	   * Opens a date dialog on the press-down of the middle date button, with the picker set to
	   * m_dtSelected. Returning true consumes every event, so the button itself only sees the down
	   * event forwarded by hand.
	   */
	  @Override
	  public boolean onTouch(View view,MotionEvent event)
	  {
		  if (event.getAction() == MotionEvent.ACTION_DOWN)
		  {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View dialog = View.inflate(this,R.layout.date_time_dialog, null);
				final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.date_picker);
				builder.setView(dialog);
			
				datePicker.init(m_dtSelected.getYear() + 1900,
						m_dtSelected.getMonth(), m_dtSelected.getDate(), null);
		
				// The OK button is added only for the middle button, the only view this listener
				// is set on.
				if (view.getId()==R.id.invbtnmiddledate)
				{
					//Tell middle button pressed before.
					btnDateMiddle.onTouchEvent(event);
					
					//Display bold font
					TextPaint tpaint=btnDateMiddle.getPaint();   
					tpaint.setFakeBoldText(true);

					// BuildDialog	
					builder.setTitle("Please choose the date:");
					builder.setPositiveButton("O  K", new DialogInterface.OnClickListener() {
									  @Override
									  public void onClick(DialogInterface dialog, int which) {
										  
										  //Choose the date.
										  ChooseDate(datePicker);
									   dialog.cancel();             
									  }
									  
									  // Compares the picked date with m_dtSelected only as
									  // precisely as the mode needs: day mode reacts to any
									  // change, month mode ignores the day, and year mode ignores
									  // month and day. On a change, the new date, including the
									  // picked day, goes to setSelectedDate. It always returns
									  // true.
									  private boolean ChooseDate(DatePicker datePicker)
									  {
											boolean bChanged = false;
											int nYear = datePicker.getYear();
											int nMonth = datePicker.getMonth();
											int nDay = datePicker.getDayOfMonth();
											
											switch (m_nDateSelectedType)
											{
												case 0:
												{	
													if (nYear == m_dtSelected.getYear()+1900) {
														
														if (nMonth == m_dtSelected.getMonth()) {
															
															if (nDay !=m_dtSelected.getDate())
															{
																bChanged=true;
																// Same year and month: only the day field of the
																// existing Date object is changed, in place.
																m_dtSelected.setDate(nDay);
															}
														} else {
															bChanged = true;
															m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
														}
													} else {
														bChanged=true;
														
														m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
														
													}
												}
												break;
												
												case 1:
												{
													if (nYear == m_dtSelected.getYear()+1900) {
														
														if (nMonth == m_dtSelected.getMonth()) {
															// do nothing
															
														} else {
															bChanged=true;
															m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
														}
													} else {
														bChanged=true;
														
														m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
													}
												}
												break;
												
												case 2:
												{
													if (nYear == m_dtSelected.getYear()+1900) {

														//Nothing
														
													} else {
														bChanged=true;
														
														m_dtSelected = new Date(nYear - 1900, nMonth, nDay);
													}
												}
												break;
											}
		
											if (bChanged)
											{
												setSelectedDate(m_dtSelected);
										
											}
											
										return true;
									}
									});

					
							   }


							  // The dialog is shown for any view passed in, but only the
							  // middle-button case has an OK action.
							  Dialog dal = builder.create();
							  dal.show();

		  }
		  
		  return true;
	  }
	
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches that reach the activity itself go to the gesture detector, and its result
			// decides whether they count as handled.
			return gestureDetector.onTouchEvent(event);
		}

	  
		// setting the onGestureListener
		private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
	
				// Flings count only on the chart tab. A swipe to the right, where the end x is
				// greater than the start, goes back one period; a swipe to the left goes forward;
				// no horizontal movement does nothing. The fling is always reported as handled.
				if (m_nTabSel == 2)
				{
					float x = e2.getX() - e1.getX();

					if (x > 0) {
	
						ChangeDate(false);
					} else if (x < 0) {

						ChangeDate(true);
					}
				}
					
				return true;
	
			}
		};
}
