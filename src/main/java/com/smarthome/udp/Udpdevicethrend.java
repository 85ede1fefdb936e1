/*
 * Talks to devices over UDP from a thread pool and hands results back through a Handler created on
 * the caller's thread. sendudp frames a command with a 22-byte binary header and waits for one
 * reply; deviceudp broadcasts a text query and waits for the reply whose IP matches. Each call
 * stores its arguments in static fields and replaces the static handler, which the new task copies
 * when built, so calls that overlap share those fields. Both tasks share one static socket,
 * created on first use and kept open until socketclose.
 */
package com.smarthome.udp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.litesuits.android.log.Log;
import com.smarthome.udp.model.Resultmodel;
import com.smarthome.util.Tools;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Udpdevicethrend {

	private static String TAG="Udpdevice连接";
	
	private static Udpbyte udpbyte2;
	private static byte[] Playload2;
	private static byte[] mac_addr2;
	private static short cmd2;
	public static short seq = 0;
	private static short len;
	private static IAcceptServerData acceptServerData;
    private static String ip2;
    private static int port2;
	

	public static void sendudp(short cmd,byte[] Playload,byte[] mac_addr,String ip,int port,Udpbyte udpbyte) {
		cmd2=cmd;
		Playload2=Playload;
		ip2=ip;
		mac_addr2=mac_addr;
		port2=port;
		udpbyte2=udpbyte;
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one.
		handler = new Handler() {  
      	  public void handleMessage(Message msg) {   
                if(msg.what==0){
                	byte[] result=(byte[]) msg.obj; 
                	if(udpbyte2!=null){
                		udpbyte2.udpresult(result);
                	}
                
                }else{
                	Exception e=(Exception) msg.obj;
                	udpbyte2.udpfailure(e);
                }
            }
      };	  
		// The task reads cmd2, Playload2, mac_addr2, ip2 and port2 when it runs, not when it is
		// queued.
		ThreadPoolUtils.execute(new ThreadTest());
	}
	
	
	private static int count=0;

	// 广播查询设备，取回与 address 相同 IP 的设备信息
	public static void deviceudp(String address,IAcceptServerData ipthree) {
		Log.i(TAG, "获取设备信息"+address);
		// The result arrives as the trimmed reply text, or as the exception, through the handler
		// set below.
		acceptServerData=ipthree;
		 handler = new Handler() {  
			 public void handleMessage(Message msg) {   
		            if(msg.what==0){
		            	String result=(String) msg.obj; 
		            	Log.i(TAG, "返回的设备信息"+result);
		            	if(acceptServerData!=null){
		            		acceptServerData.udpresult(result);
		            	}
		            }else{
		            	Exception e=(Exception) msg.obj;
		            	acceptServerData.udpfailure(e);
		            }
		        }
		 };	 
		 // The handler must be assigned before this line, because DeviceThread copies the static
		 // handler in its field initializer.
		 ThreadPoolUtils.execute(new DeviceThread(address));
	}
	

	/**
	 * Shared by both tasks: whichever creates it first decides its port, any free port for
	 * discovery or 7777 for commands, since later tasks reuse the existing socket.
	 */
	private static DatagramSocket socket;

	private static class DeviceThread implements Runnable {
		String query="IOT Smart Device";
		String address;
		private final Handler handler = Udpdevicethrend.handler;
		public  DeviceThread(String address) {
           this.address=address;
			
		}

		@Override
		public void run() {
			try {
				InetAddress serverAddr = InetAddress
						.getByName("255.255.255.255");
				if (socket == null) {
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					socket.bind(new InetSocketAddress(0));

				}
				socket.setBroadcast(true);
				// Each receive waits up to 5 seconds; a timeout throws and is reported through the
				// failure message.
				socket.setSoTimeout(5000);
				// Sends the query text to the limited broadcast address on port 40002.
				DatagramPacket packet = new DatagramPacket(query.getBytes(),
						query.getBytes().length, serverAddr,
						40002);
				socket.send(packet);
				String result=null;
				boolean isrun=true;
				count=0;
				// Reads up to 100 replies and stops at the first whose third line holds the wanted
				// IP; after 100 non-matching replies the last one read is still delivered as the
				// result.
				while(isrun && count<100){
					// 接受服务器返回的数据
					byte[] buffer = new byte[1024];
					DatagramPacket recvPacket = new DatagramPacket(buffer,
							buffer.length);
					socket.receive(recvPacket);
					InetAddress ad = recvPacket.getAddress();
					ad.getHostAddress();
					byte[] acceptStr = recvPacket.getData();
					count++;
					// The text spans the whole 1024-byte buffer; trim strips the trailing NUL
					// padding, since String.trim removes every character up to U+0020 at both
					// ends.
					result = new String(acceptStr, "utf8");
					Log.i(TAG, "筛选设备信息"+result.trim());
					// A reply with fewer than three lines, or a third line without a colon, throws
					// here and ends the search in the catch.
					if (address.equals(getdeviceresultrun(result.trim()).getIp())) {
						isrun=false;
					        
					}
				}
				  Message msgMessage =new Message();  
		            msgMessage.what = 0;  
		            msgMessage.obj = result.trim();  
		            handler.sendMessage(msgMessage);
			} catch (Exception e) {
				e.printStackTrace();
				Message msgMessage =new Message();  
	            msgMessage.what = 1;  
	            msgMessage.obj = e;  
	            handler.sendMessage(msgMessage);
			}
		}
	}

	private static Handler handler;

	
	// 设备信息共五行：类型、MAC、IP、端口、序列号，每行为 键:值
	public static Resultmodel  getdeviceresult(
			String result) {
		// Splits on newline; anything but exactly five lines toasts an error and returns null.
		String[] by = result.split("\n");
		if (by.length != 5) {
			Tools.toast("设备信息错误");
			return null;
		}
		String[] type = by[0].split(":");
		String[] mac = by[1].split(":");
		String[] ip = by[2].split(":");
		String[] port = by[3].split(":");
		String[] sn = by[4].split(":");
		String s = new String();
		// The MAC line splits into its key plus six octets, e.g. key:AA:BB:CC:DD:EE:FF gives parts
		// 1 to 6 rejoined as AA:BB:CC:DD:EE:FF; fewer parts throw.
		s = mac[1] + ":" + mac[2] + ":" + mac[3] + ":" + mac[4] + ":" + mac[5]
				+ ":" + mac[6];
		// Only the serial line is checked for exactly one colon; the other lines just take the
		// part after their first colon, and a non-numeric port throws NumberFormatException.
		if (sn.length != 2) {
			Tools.toast("设备信息错误");
			return null;
		}
		Resultmodel resultmodel = new Resultmodel(type[1], s, ip[1],
				Integer.parseInt(port[1]), sn[1]);
		return resultmodel;
	}
	
	
	public static Resultmodel  getdeviceresultrun(
			String result) {
		// Reads only the IP, the part after the first colon on the third line, for the discovery
		// loop; the other fields are left null or 0.
		String[] by = result.split("\n");
		String[] ip = by[2].split(":");
		Resultmodel resultmodel = new Resultmodel(null, null, ip[1],
				0, null);
		return resultmodel;
	}
	
	private static byte[] alls;
	private static class ThreadTest implements Runnable {
		private final Handler handler = Udpdevicethrend.handler;
		@Override
		public void run() {
			// A fresh zeroed 2048-byte frame for each send: bytes 14 to 21 are never written and
			// stay zero, and the payload starts at offset 22, so it can be at most 2026 bytes.
			alls = new byte[2048];
			char ver=1;
			char is_zlib_encode=0;
			if(Playload2.length!=0){
			System.arraycopy(Playload2, 0, alls, 22, Playload2.length);
				// The length field counts payload bytes only, not the header.
				len=(short) Playload2.length;
			}else{
				len=0;
			}
			// seq is a short, so after 32767 the increment wraps to -32768.
			seq++;
			// Header layout: byte 0 version, byte 1 compression flag, bytes 2 to 7 the first six
			// MAC bytes, 8 to 9 cmd, 10 to 11 seq, 12 to 13 payload length.
			alls[0] = (byte)ver;
			alls[1] = (byte)is_zlib_encode;
			System.arraycopy(mac_addr2, 0, alls, 2, 6);
			System.arraycopy(Utility.short2Byte(cmd2), 0, alls, 8, 2);
			System.arraycopy(Utility.short2Byte(seq), 0, alls, 10, 2);
			System.arraycopy(Utility.short2Byte(len), 0, alls, 12, 2);
			
			 try {
				InetAddress serverAddr = InetAddress
							.getByName(ip2);
					if (socket == null) {
						socket = new DatagramSocket(null);
						socket.setReuseAddress(true);
						// Bound to local port 7777 only when this task is the one creating the
						// socket.
						socket.bind(new InetSocketAddress(7777));
					}
					socket.setSoTimeout(5000);
					// Sends header plus payload only, e.g. a 10-byte payload gives a 32-byte
					// packet rather than the whole frame.
					DatagramPacket packet = new DatagramPacket(alls,
							22+len, serverAddr,
							port2);

					socket.send(packet);
					// 接受服务器返回的数据
					byte[] buffer = new byte[1024];
					DatagramPacket recvPacket = new DatagramPacket(buffer,
							buffer.length);
					socket.receive(recvPacket);
					recvPacket.getAddress();
					// getresult returns null for an empty payload, so udpresult can receive null.
					byte[] acceptStr = getresult(recvPacket.getData());
					Message msgMessage =new Message();  
		            msgMessage.what = 0;  
		            msgMessage.obj = acceptStr;  
		            handler.sendMessage(msgMessage);
				} catch (Exception e) {
					// A length that getresult rejects also lands here, as a failure message.
					Message msgMessage =new Message();  
		            msgMessage.what = 1;  
		            msgMessage.obj = e;  
		            handler.sendMessage(msgMessage);
				}
		}
		
		// 整型数转换成字节数组（高位在前）
		public static byte[] int2byte(int value) {
			// Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
			byte[] src = new byte[4];
			src[0] = (byte) ((value >> 24) & 0xFF);
			src[1] = (byte) ((value >> 16) & 0xFF);
			src[2] = (byte) ((value >> 8) & 0xFF);
			src[3] = (byte) (value & 0xFF);
			return src;
		}
		
		// 字节数组转换成整型数
		public static int bytesToInt(byte[] src, int offset) {
			// Reads four bytes from offset as big-endian; & 0xFF stops negative bytes from
			// sign-extending.
			int value;
			value = ((src[offset] & 0xFF) << 24 | (src[offset + 1] & 0xFF)
					<< 16 | (src[offset + 2] & 0xFF) << 8 | (src[offset + 3] & 0xFF));
			return value;
		}
		
		public static byte[] getresult(byte[] data){
			if(data==null){
				return null;
			}
			
			byte[] len=new byte[2];
			byte[] seq=new byte[2];
			byte[] cmd=new byte[2];
			// The length at bytes 12 to 13 counts payload bytes after the 22-byte header.
			System.arraycopy(data, 12, len, 0, len.length);
			System.arraycopy(data, 10, seq, 0, seq.length);
			System.arraycopy(data, 8, cmd, 0, cmd.length);
			int jsonLen=Utility.byte2Short(len);
			// getData returns the whole 1024-byte buffer, so at most 1002 payload bytes are
			// accepted; negative or larger lengths throw.
			if(jsonLen<0||jsonLen>data.length-22){
				throw new IllegalArgumentException("len="+jsonLen);
			}
			byte[] json=new byte[jsonLen];
			System.arraycopy(data, 22, json, 0, jsonLen);
			Log.i(TAG, "len---------"+Utility.byte2Short(len)+"seq----------"+Utility.byte2Short(seq));
			// An empty payload is returned as null, not as an empty array.
			if(json.length==0){
				return null;
			}
			return json;
		}
	}


	public static byte[] mac_string2byte(String mac){
		// Null or empty input gives null; otherwise at least six colon-separated hex parts are
		// needed or parsing throws.
		if(TextUtils.isEmpty(mac)){
			return null;
		}
		String[] stringmac=mac.split(":");
		byte[] bytemac=new byte[6];
		int b1= Integer.valueOf(stringmac[0],16);
		int b2=Integer.valueOf(stringmac[1],16);
		int b3=Integer.valueOf(stringmac[2],16);
		int b4=Integer.valueOf(stringmac[3],16);
		int b5=Integer.valueOf(stringmac[4],16);
		int b6=Integer.valueOf(stringmac[5],16);
		 // The cast keeps the low eight bits, e.g. FF parses to 255 and is stored as -1.
		 bytemac[0]=(byte)b1;
		 bytemac[1]=(byte)b2;
		 bytemac[2]=(byte)b3;
		 bytemac[3]=(byte)b4;
		 bytemac[4]=(byte)b5;
		 bytemac[5]=(byte)b6;
		return bytemac;
	} 
	
	/**
	 * Closing and clearing the shared socket makes the next task of either kind create and bind a
	 * new one.
	 */
	public static void socketclose(){
		socket.close();
		socket = null;
	}
}
