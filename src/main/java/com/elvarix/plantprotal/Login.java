/*
 * Runs the login screen: it reads user name and password, saves them to a private file if the
 * remember toggle is on, sends them through a new ClientSocketTreat, and then polls its state
 * every two seconds. The polling runnable hands off to TreatLoginData once the socket's state is 0
 * or 5. TreatLoginData reports an error or stores the station list on the application and opens
 * Stationinfo. The remember flag and credentials live in a small '^'-separated file. onCreate
 * creates that file if missing before reading it back into the fields.
 */
package com.elvarix.plantprotal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarix.bean.StationBasicInfo;
import com.elvarix.socket.ClientSocketTreat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Login extends Activity{
	
	private Button btnlogin;
	private Button btnremember;
	private EditText userName;
	private EditText userPwd;
	private ProgressBar progBar;
	private TextView progtext;
	/**
	 * Replaced with a new instance on every login or demo click. The runnable and TreatLoginData
	 * read its datatreat and loginstate fields, so the runnable is only posted after this is
	 * assigned.
	 */
	private ClientSocketTreat treat=null;	
	Handler handler = new Handler();
	/**
	 * Remember toggle. It is flipped by btnremember, written as the first field of the config file
	 * by SaveFile, and restored from that file by GetFileData.
	 */
	private boolean Issaveuser;
	private String saveusername;
	private String savepassword;
	private Button btndemo;	
	private int time;
	/**
	 * Posted two seconds after a send. If datatreat is still null it stops waiting and lets
	 * TreatLoginData report the error. Otherwise it re-posts itself every 2000 ms for as long as
	 * the state is neither 0 nor 5.
	 */
	private Runnable runnable=new Runnable() {

		@Override
		public void run() {
			if(treat.datatreat==null){
				TreatLoginData();
			}
			else{
				// states 0 and 5 end the wait, any other state polls again
				if((treat.datatreat.getIstate()==0)||(treat.datatreat.getIstate()==5)){
					TreatLoginData();
				}
				else{
					handler.postDelayed(this, 2000);
				}
					
			}		
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);	
		SolarPortalApplication.getInstance().AddActivity(this);
		btnlogin=(Button) findViewById(R.id.btnlogin);
		userName = (EditText) findViewById(R.id.editText1);
		userPwd=(EditText) findViewById(R.id.editText2);
		progBar=(ProgressBar) findViewById(R.id.progressBar1);	
		progtext=(TextView) findViewById(R.id.textView2);
		btnremember=(Button) findViewById(R.id.btnremember);

		ShowLoginBtn(true);
		Issaveuser=false;
		ShowRememberBtn(Issaveuser);
		saveusername="";
		savepassword="";

		// Must run before IniData. Issaveuser is still false here, so a missing file is created as
		// "0^^^" and GetFileData then always finds a file to read.
		IniFile();
		IniData();
		
		time=0;
	
		btnlogin.setOnClickListener(new View.OnClickListener() {      
            @Override     
            public void onClick(View arg0) {
            	saveusername=userName.getText().toString().trim();
                savepassword=userPwd.getText().toString().trim();
                // An empty field, even after trimming, stops here with a dialog, before anything
                // is saved or sent.
                if(saveusername.equals("")||savepassword.equals("")){
                	dialog("Username or Password can't be empty,please input again!");           		
                	return;
                }

            		ShowLoginBtn(false);
            		// Saves before the network call, so the current flag and typed credentials are
            		// stored even if the login later fails.
            		SaveFile();
	                treat=new ClientSocketTreat();  
	                treat.SendData_login(userName.getText().toString().trim(),userPwd.getText().toString().trim());    			
            		// Removes any pending poll so only one polling chain runs per attempt.
            		handler.removeCallbacks(runnable);
            		handler.postDelayed(runnable, 2000);
            }     
		});  
		
		btndemo=(Button) findViewById(R.id.demobutton);
		btndemo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// SaveFile is not called on this path, so the demo credentials only replace the
				// in-memory fields and never reach the config file.
				ShowLoginBtn(false);
        		saveusername="demo@solarportal.example";
        		savepassword="DEMO_PASSWORD_PLACEHOLDER";
                treat=new ClientSocketTreat(); 
                treat.SendData_login(saveusername,savepassword);    			
        		handler.removeCallbacks(runnable);
        		handler.postDelayed(runnable, 2000);
			}
		});
		
		
		btnremember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
            	// Only memory and the button image change here; the file is rewritten on the next
            	// login click.
            	Issaveuser=!Issaveuser;
            	ShowRememberBtn(Issaveuser);
			}
		});


	}
	
	/**
	 * true is the idle state: login button enabled and progress hidden. false is the waiting
	 * state: progress shown and login button disabled.
	 */
	private void ShowLoginBtn(boolean bstate){
		if(bstate==true){
			progBar.setVisibility(View.GONE);			
			progBar.invalidate();
			progtext.setVisibility(View.GONE);
			progtext.invalidate();	
			btnlogin.setEnabled(true);
			btnlogin.invalidate();
		}
		else{
			progBar.setVisibility(View.VISIBLE);	
			progBar.invalidate();
			progtext.setVisibility(View.VISIBLE);
			progtext.invalidate();	
			btnlogin.setEnabled(false);
			btnlogin.invalidate();
		}
	}
	
	private void ShowRememberBtn(boolean bstate){
		if(bstate==true){
			btnremember.setBackgroundResource(R.drawable.on01);			
			btnremember.invalidate();
		}
		else{
			btnremember.setBackgroundResource(R.drawable.off01);	
			btnremember.invalidate();
		}
	}
	private void DisplayToast(String string){
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
	private void dialog(String errorinfo){
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setMessage(errorinfo);
        builder.setTitle("Error");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {	
            public void onClick(DialogInterface dialog, int which) { 
                 dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
                dialog.dismiss(); 
            } 
        });

        builder.create().show();
	}
	/**
	 * Cancels the poll first so it runs once per attempt. Null datatreat or state 5 means a
	 * network error, and loginstate 0 means rejected credentials. Loginstate 1 with a non-null
	 * list stores the list on the application, starts Stationinfo and finishes this activity.
	 */
	private void TreatLoginData(){
		ArrayList<StationBasicInfo> list;
		handler.removeCallbacks(runnable);
		if(treat.datatreat==null){
			dialog("Get network data error,please login again!");
			ShowLoginBtn(true);
		}
		else{
			// The reply is parsed before the state-5 check, so TransReceiveLogin runs even when
			// that check then reports an error.
			list=treat.TransReceiveLogin();
			if(5==treat.datatreat.getIstate()){
				dialog("Get network data error,please login again!");
				ShowLoginBtn(true);
			}
			else{
				if(treat.loginstate==0){
					dialog("Username or Password failed,pleased input again!");
				
				}
				else{
					if(1==treat.loginstate){
						if(list!=null){
							((SolarPortalApplication)getApplication()).setM_stationlist(list);
							Intent intent = new Intent();   
				            intent.setClass(Login.this, Stationinfo.class);            
				            startActivity(intent); 
				            finish();
			
						}
						else{
							dialog("Not have get station information!");
						}
					}
				}
				// Reached for every loginstate, including after Stationinfo has been started, so
				// the button is always re-enabled here.
				ShowLoginBtn(true);
			}
		}
	}

	private void IniData(){
        GetFileData();
        ShowRememberBtn(Issaveuser);
        if(Issaveuser==true){
        	userName.setText(saveusername);
        	userPwd.setText(savepassword);
        }
        	
	}
	
	private void IniFile(){
		// This is the same file that openFileInput and openFileOutput reach by its bare name,
		// since both resolve it under getFilesDir.
		String filepath=getFilesDir().toString()+"/"+"solarprotalconfig.txt";		
		File f=new File(filepath);
		if(!f.exists()){
			SaveFile();
			return;
		}
		
	}

	private void GetFileData(){
		String filepath="solarprotalconfig.txt";
		FileInputStream inputStream;
		try {
			inputStream = openFileInput(filepath);
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();    
	        int len = 0;    
	        // Reads the whole file in 102-byte chunks into byteArray before parsing.
	        byte[] buffer = new byte[102];  
	        try {
				while ((len = inputStream.read(buffer)) > 0)    
				{    
				    byteArray.write(buffer, 0, len);    
				}   //读全部数据 
		        // split takes a regex, hence the escape. It drops trailing empty strings, so
		        // "1^user^pw^" gives ["1","user","pw"] and "0^^^" gives ["0"].
		        String[] strs=byteArray.toString().split("\\^");
		        // Any first field other than "1" counts as not remembered, and the credentials are
		        // then not read.
		        if(!strs[0].equals("1"))
		        	Issaveuser=false;
		        else
		        	Issaveuser=true;
		        if(Issaveuser==true){
		        	saveusername=strs[1];
		        	saveusername.trim();
			        savepassword=strs[2];
			        savepassword.trim();	
		        }
		        	
		        inputStream.close();
			} catch (IOException e) {
				// Any read failure, like a missing file below, falls back to empty credentials
				// with remembering off.
				saveusername="";
				savepassword="";
				Issaveuser=false;
				return;
			}    
		} catch (FileNotFoundException e1) {
			saveusername="";
			savepassword="";
			Issaveuser=false;
			return;
		}
			
	}
	// file format: remember flag, user name and password, each followed by '^'
	private void SaveFile(){
		String savestr;
		if(Issaveuser==true)
			savestr="1"+"^";
		else
			savestr="0"+"^";
		if(Issaveuser==true){
			savestr+=saveusername+"^";
			savestr+=savepassword+"^";
		}
		else{
			// When not remembered, both fields are written empty, so no credentials are kept on
			// disk.
			savestr+="^";
			savestr+="^";
		}
		String filepath="solarprotalconfig.txt";
		FileOutputStream outputstream;
		try {
			// MODE_PRIVATE replaces the file on every save. Open or write errors just return,
			// leaving the fields unchanged.
			outputstream=openFileOutput(filepath,Context.MODE_PRIVATE);
			try {
				outputstream.write(savestr.getBytes());
				outputstream.close();
			} catch (IOException e) {
				return;
			}
			
		} catch (FileNotFoundException e) {
			return;
		}

	}
	
	/**
	 * Time of the last back press that showed the exit toast. 0 means none yet.
	 */
	private long exitTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean  bValue;    
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
			
            // Example: the first press sees now minus 0, which exceeds 2000, so it shows the toast
            // and stamps exitTime. A second press 1500 ms later falls to exit(), which finishes
            // every registered activity and ends the process.
            if((System.currentTimeMillis()-exitTime) > 2000) 
            {  
                Toast.makeText(this, "Press again to exit the program!", Toast.LENGTH_SHORT).show();                             
                exitTime = System.currentTimeMillis();   
            } 
            else 
            {  
                SolarPortalApplication.getInstance().exit();  
            }
            // Returning true consumes the back key, so the default handling that would finish only
            // this activity never runs.
            bValue=true;
            return bValue;  
        } 
        
        bValue=super.onKeyDown(keyCode, event);
        return bValue;  
    }

}
