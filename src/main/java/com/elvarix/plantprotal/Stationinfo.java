/*
 * Shows the stations held by the application as a list and, when one is tapped, fetches its
 * details before opening StationTab. getData builds one map per station with formatted energy,
 * currency and income values, and the adapter binds these to the row views. A tap sends a
 * selection request through a new ClientSocketTreat, and runnable then polls its state once a
 * second on the main thread. On success it stores the detail info and today's chart date in the
 * application and finishes. Logging out goes back to Login after a confirmation dialog, and two
 * back presses within two seconds exit the program.
 */
package com.elvarix.plantprotal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarix.bean.StationBasicInfo;
import com.elvarix.bean.StationDetailInfo;
import com.elvarix.socket.ClientSocketTreat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Stationinfo extends Activity {
	private Button btnlogout;
	private ListView m_listview;
	/**
	 * Name of the tapped row, compared with the name in the reply so that details for any other
	 * station are not opened.
	 */
	private String m_selectstation;
	/**
	 * Replaced on every tap and read by runnable, so runnable must only be posted after a tap has
	 * set it.
	 */
	private ClientSocketTreat treat=null;
	private ProgressBar m_progBar;
	private TextView m_progtext;
	/**
	 * Created on the UI thread, so the posted polls run there and may touch the views directly.
	 */
	Handler handler = new Handler();
	
	private ImageView m_imgView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it is the first call after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.stationlist);
        // Registers this activity with the application singleton whose exit() is called on the
        // second back press.
        SolarPortalApplication.getInstance().AddActivity(this);
        btnlogout= (Button) findViewById(R.id.btnlogout);
        
        m_listview=(ListView) findViewById(R.id.listViewstation);
        m_progBar=(ProgressBar) findViewById(R.id.progressBar2);
        m_progtext=(TextView) findViewById(R.id.title_getstationdetail);
        
        // Starts with the list enabled and the progress bar and its text hidden.
        ResumeControl();
        // Keys and view ids pair by position, so imgsta fills imageStapic1, title fills
        // textStaName, e-today fills textStaSize, and so on.
        SimpleAdapter adapter=new SimpleAdapter(
				this,getData(),
				R.layout.stationliststruct,
				new String[]{"imgsta","title","e-today","e-total","incometype","income"},
				new int[]{R.id.imageStapic1,R.id.textStaName,R.id.textStaSize,R.id.txtetotal,R.id.txtincometype,R.id.txtincome});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                    String textRepresentation) {
                // Handles only Bitmap values; returning false leaves strings and drawable ids to
                // SimpleAdapter's default binding.
                if( (view instanceof ImageView) & (data instanceof Bitmap) ) {
                    ImageView iv = (ImageView) view;
                    Bitmap bm = (Bitmap) data;
                    iv.setImageBitmap(bm);
                    return true;
                }
                return false;
            }});
        m_listview.setAdapter(adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {		
				@SuppressWarnings("unchecked")
				Map<String, Object> map=(Map<String, Object>) m_listview.getItemAtPosition(position);
				String  stationname=(String) map.get("title");
				m_selectstation=stationname;
				// Disabling the list blocks a second tap from starting another request while this
				// one is polled.
				m_listview.setEnabled(false);
				m_progBar.setVisibility(View.VISIBLE);
				m_progBar.invalidate();
	            m_progtext.setVisibility(View.VISIBLE);
	            m_progtext.invalidate();
	           
	            treat=new ClientSocketTreat();
	            treat.SendData_selectstation(stationname);
	            // Removing first keeps a single pending poll even if this runs again before the
	            // previous poll fires.
	            handler.removeCallbacks(runnable);
	            handler.postDelayed(runnable, 1000);
			}});
        btnlogout.setOnClickListener(new Button.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Stationinfo.this);
                builder.setMessage("Are you sure you want to log out?");
                builder.setTitle("Info");
                // OK opens Login and finishes this activity, so back from Login does not return
                // here.
                builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(Stationinfo.this, Login.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        
	}
    public void DisplayToast(String str){
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            toast.show();
    }
	// Polls the station detail request until it succeeds or fails
	private Runnable runnable=new Runnable() {	
			@Override
			public void run() {
				// A null datatreat or state 5 ends polling and re-enables the list without leaving
				// this screen.
				if(treat.datatreat==null)
				{
					ResumeControl();
				}
				else if(treat.datatreat.getIstate()==5)
				{
					ResumeControl();
				}
				else if(treat.datatreat.getIstate()==0)
				{
					// A null result or a reply for a different station falls through to
					// ResumeControl, so the user can tap again.
					StationDetailInfo info=treat.TransReceiveStationDetail();
					if(info!=null)
					{
					    if(info.getStationname().equals(m_selectstation))
					    {
					        info.setStationname(m_selectstation);
					        ((SolarPortalApplication) getApplication()).setM_detailinfo(info);
					        StationDetailInfo tempinfo=((SolarPortalApplication) getApplication()).getM_detailinfo();
	                        if(tempinfo!=null)
	                        {
	                            // Date.getYear counts from 1900 and getMonth from 0, so adding
	                            // 1900 and 1 gives the calendar year and a 1-based month; getDate
	                            // is already the day of the month.
	                            Date dtNow = new Date();
	                            ((SolarPortalApplication) getApplication()).stachartyear = dtNow.getYear()+1900;
	                            ((SolarPortalApplication) getApplication()).stachartmonth = dtNow.getMonth()+1;
	                            ((SolarPortalApplication) getApplication()).stachartday = dtNow.getDate();
	                            Intent intent=new Intent();
	                            intent.setClass(Stationinfo.this, StationTab.class);
	                            startActivity(intent);
	                            // Finishing here means back from StationTab does not return to
	                            // this list.
	                            finish();
	                        }
					    }
					}
					ResumeControl();
				}
				else
				{
					// Any state other than null, 0 or 5, including a request still in progress,
					// shows this toast and checks again after one second.
					DisplayToast("Get data error,try it again");
					handler.postDelayed(this, 1000);
				}			
			}
		};
		/**
		 * Restores the idle screen: list enabled and progress views gone.
		 */
		private void ResumeControl()
		{
			m_listview.setEnabled(true);
    		m_progBar.setVisibility(View.GONE);
    		m_progBar.invalidate();
    		m_progtext.setVisibility(View.GONE);
    		m_progtext.invalidate();
		}
        /**
         * Returns an empty list when the application holds no station list, and skips null
         * entries, so the row count can be smaller than the station count.
         */
        private List<Map<String, Object>> getData(){  		
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			
			ArrayList<StationBasicInfo> m_stationlist=((SolarPortalApplication) getApplication()).getM_stationlist();
			if(m_stationlist!=null)
			{
				for(int i=0;i<m_stationlist.size();i++)
				{
					StationBasicInfo info= m_stationlist.get(i);
					if(info!=null)
					{
						 final Map<String, Object> map = new HashMap<String, Object>();
	                     String strName=info.getName();
	                     // With fewer than five stations each row downloads its image on a worker
	                     // thread and shows it when it arrives, and a failed download leaves null
	                     // under imgsta. Larger lists use the bundled drawable for every row.
	                     if(m_stationlist.size()<5)
	                     {
	                    	 final String imgurl="http://www.solar-station.example/images/databox5_bg.jpg";
	                    	 // The worker captures the row's own map; the put and refresh run
	                    	 // through runOnUiThread so the adapter's data only changes on the
	                    	 // main thread.
	                    	 new Thread(){
	                    		 @Override
	                    		 public void run(){
	                    			 final Bitmap bm=getBitmapFromServer(imgurl);
	                    			 runOnUiThread(new Runnable(){
	                    				 public void run(){
	                    					 map.put("imgsta",bm);
	                    					 ((SimpleAdapter) m_listview.getAdapter()).notifyDataSetChanged();
	                    				 }});
	                    		 }}.start();
	                     }
	                     else
	                     {
	                    	 map.put("imgsta", R.drawable.databox5_bg);
	                     }
	                     map.put("title",strName);
	                     // String.format uses the default locale, so the decimal separator may be
	                     // a comma.
	                     String strtemp=String.format("%.1fkWh",info.getStationtodaypower());
	                     map.put("e-today",strtemp);
	                     double dSumpower=info.getStationsumpower();
	                     // Totals above 10000 kWh are shown in MWh: 12345 becomes 12.3MWh, while
	                     // exactly 10000 stays 10000.0kWh.
	                     if(dSumpower>10000)
	                     {
	                    	 dSumpower=dSumpower/1000;
	                    	 strtemp=String.format("%.1fMWh",dSumpower);
	                     }
	                     else
	                     {
	                    	 strtemp=String.format("%.1fkWh",dSumpower); 
	                     }
	                     map.put("e-total",strtemp);
	                     // Styles 1 to 4 pick a full-width dollar, a euro, a full-width yen and a
	                     // full-width pound sign. Any other value falls back to the dollar sign.
	                     switch(info.getIncomestyle())
	                     {
	                     case 1:
	                    	 map.put("incometype", "＄");
	                    	 break;
	                     case 2:
	                    	 map.put("incometype", "€");
	                    	 break;
	                     case 3:
	                    	 map.put("incometype", "\uffe5");
	                    	 break;
	                     case 4:
	                    	 map.put("incometype", "\uffe1");
	                    	 break;
	                     default:
	                    	 map.put("incometype", "＄");
	                    	 break;
	                     }
	                     // Uses the raw total in kWh even when MWh is displayed: a price of 0.5
	                     // and a total of 12345 give "6172.5".
	                     double fTotal=info.getStationprice()*info.getStationsumpower();
	                     strtemp=String.format("%.1f",fTotal);
	                     map.put("income",strtemp);
	                     list.add(map);
					}
	
				}
				return list;
				
			}		
			return list;
		}
        /**
         * Blocking HTTP GET, so it must run off the main thread; it returns null when the request
         * throws or the body cannot be decoded as an image.
         */
        public static Bitmap getBitmapFromServer(String imagePath){
	        HttpGet get = new HttpGet(imagePath);
	        HttpClient client = new DefaultHttpClient();
	        HttpResponse response;
	        Bitmap pic = null;
	        try {
	            response = client.execute(get);
	            HttpEntity entity = response.getEntity();
	            InputStream is = entity.getContent();
	            pic = BitmapFactory.decodeStream(is);
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // closes the connection and its response stream
	            client.getConnectionManager().shutdown();
	        }
	        return pic;
	    }	
        /**
         * Blocking fetch through HttpURLConnection; on an IOException it reads the response
         * message, ignoring any failure there, and returns null.
         */
        public Bitmap getURLBitmap(String urlstr) {
            URL imageUrl = null;
            Bitmap bitmap = null;
            try {
                imageUrl = new URL(urlstr);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpURLConnection conn=null;
            try {
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                
            }catch (IOException e) {
                try {
					conn.getResponseMessage();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
                e.printStackTrace();
            }
            return bitmap;
        }
        /**
         * Starting at 0 makes the first back press always show the toast, since the current time
         * is far more than 2000 ms past it.
         */
        private long exitTime = 0;
        // Back must be pressed twice within two seconds to exit
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // With a first press at time t, a second press at t+1500 exits, while one at
                // t+2500 only shows the toast again and resets the timer.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(this, "Press again to exit the program!",Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    SolarPortalApplication.getInstance().exit();
                }
                // Returning true consumes back, so the activity is not finished by the default
                // handling.
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
}
