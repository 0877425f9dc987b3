/*
 * Sends one framed request over UDP on its own thread and gathers the reply into m_recdata. Each
 * frame is 0x55 0xAA, a function byte, a command byte, a two-byte big-endian payload length, the
 * payload, and a two-byte checksum of all preceding bytes. istate reports progress: -1 before
 * start, 1 to 4 through building, sending, waiting and receiving, 6 while a reply is incomplete, 0
 * on a valid reply and 5 on any failure. Callers poll getIstate and read the received data once it
 * reaches 0.
 */
package com.elvarix.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class SocketTransRun extends Thread {
	private byte[] sdata;
	private int ilength,fucstyle,cmdstyle;
	private int[] m_recdata;
	private int m_reclength;
	private int istate;
	private final int FAIL=5,SUCCESS=0;
	public SocketTransRun(byte[] sdata,int ilength,int fucstyle,int cmdstyle){
		this.sdata=sdata;
		this.ilength=ilength;
		this.fucstyle=fucstyle;
		this.cmdstyle=cmdstyle;
		this.m_reclength=0;
		this.istate=-1;
		// The reply buffer holds 10000 values, one unsigned byte each; replies that would overflow
		// it fail.
		this.m_recdata=new int[10000];
	}
	@Override
	public void run() {
			TransThread();
		super.run();
	}
	private boolean TransThread() {
		istate=1;
		byte[] bufsend = new byte[ilength+8];
		bufsend[0]=(byte) 0x55;
		bufsend[1]=(byte) 0xAA;
		bufsend[2]=(byte) fucstyle;
		bufsend[3]=(byte) cmdstyle;
		bufsend[4]=(byte) (ilength/256);
		bufsend[5]=(byte)(ilength%256);
		
		for(int i=0;i<ilength;i++)
		{
			bufsend[i+6]=sdata[i];
		}
		int sum = Checksum(bufsend,ilength+6);
		bufsend[ilength+6]=(byte) (sum/256);
		bufsend[ilength+7]=(byte)(sum%256);	
		
		// Print the outgoing packet as hex
				String strMsg="";
			for(int i=0;i<ilength+8;i++)
			{
				strMsg+=Integer.toHexString(bufsend[i])+" ";
			}
			System.out.println(strMsg); 
		DatagramSocket SendSocket = null;
		try {
			istate=2;
			SendSocket = new DatagramSocket();
			// A receive waiting more than ten seconds throws an IOException, which sets the
			// failure state.
			SendSocket.setSoTimeout(10*1000);
			InetAddress ia = InetAddress.getByName("www.solar-station.example");
			DatagramPacket sendPacket = new DatagramPacket(bufsend,ilength+8,ia,61010);
			SendSocket.send(sendPacket);
			
			istate=3;
			byte bufrec[] = new byte[8000];
            DatagramPacket receivePacket =  
            new DatagramPacket(bufrec, bufrec.length); 
           // Datagrams keep being appended while the frame is still short of its declared length
           // (state 6).
           do
            {
           SendSocket.receive(receivePacket); 
           istate=4;
			TransReceiveData(receivePacket.getData(),receivePacket.getLength());
            }while(6==istate);
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			istate=FAIL;
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			istate=FAIL;
			return false;
		} finally {
			if (SendSocket != null)
				SendSocket.close();
		}
		
	}

	private void TransReceiveData(byte[] data, int length) {
		// Rejects a datagram that would not fit in the remaining buffer space.
		if(length<0 || length>m_recdata.length-m_reclength)
		{
			istate=FAIL;
			return;
		}
		for(int i=0;i<length;i++)
		{
			m_recdata[m_reclength+i]=data[i] & 0xff;
		}
		m_reclength+=length;
		// State 6: the frame is incomplete, keep receiving
		if(m_reclength<8)
	    {
			istate=6;
	    	return;
	    }
	    else
	    {
	    	// Bytes 0x01 0x02 here declare a 258-byte payload, so the complete frame is 266 bytes.
	    	int templength=m_recdata[4]*256+m_recdata[5];
	    	if((templength+8)!=m_reclength)
	    	{
	    		istate=6;
	    		return;
	    	}	    		
	    }
		if(m_recdata[0]==0x55 && m_recdata[1]==0xAA && m_reclength>=8)
		{
			int templength=m_recdata[4]*256+m_recdata[5];
			if((templength+8)==m_reclength)
			{
				// The last two bytes hold the big-endian checksum, compared with the sum of every
				// byte before them.
				int sum=m_recdata[m_reclength-2]*256+m_recdata[m_reclength-1];
				if(sum==Checksum(m_recdata,m_reclength-2)) 	
		    	{
		    		istate=SUCCESS; 
		    	}
				else
				{
					istate=FAIL;
				}
			}
			else
			{
				istate=FAIL;
			}
		}
		else
		{
			istate=FAIL;
		}
	}

    private int Checksum(byte[] bufsend,int ilength)
    {
    	int tempint=0;
    	for(int i=0;i<ilength;i++)
    	{
    		// Masking makes bytes unsigned, so 0xAA adds 170 rather than -86, matching the int
    		// version used on replies.
    		int bint=bufsend[i] & 0xff;
    		tempint+=bint;
    	}
    	// Keeping the sum below 65536 lets it fit the two checksum bytes.
    	return tempint%(256*256);
    }
    private int Checksum(int[] bufsend,int ilength)
    {
    	int tempint=0;
    	for(int i=0;i<ilength;i++)
    	{
    		tempint+=bufsend[i];
    	}
    	return tempint%(256*256);
    }

	public int getIstate() {
		return istate;
	}
	public int getM_reclength() {
		return m_reclength;
	}
	public int[] getM_recdata() {
		return m_recdata;
	}

}
