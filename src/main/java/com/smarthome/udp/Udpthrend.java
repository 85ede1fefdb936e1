/*
 * Sends a JSON command over UDP to the server address and port in IAcceptServerData, and returns
 * the JSON of the one reply. sendudp stores its arguments in static fields and builds a Handler on
 * the calling thread; ThreadTest copies those fields and the handler into finals when constructed,
 * so the queued task keeps its own values. The task frames a 24-byte header plus the JSON, sends
 * it from its own socket bound to local port 7778, waits up to 5 seconds, and posts either the
 * extracted JSON or the exception to the handler.
 */
package com.smarthome.udp;

import android.os.Handler;
import android.os.Message;

import com.litesuits.android.log.Log;
import com.smarthome.udp.model.Resultudpmodel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Udpthrend {

	private static String TAG="Udpthrend连接";
	
	
	private static int cmd2;
	private static String json2;
	public static int seq = 0;
	private static int len;
	private static IAcceptServerData acceptServerData;
	private static String exten2;

	public static void sendudp(int cmd, String json,String exten,IAcceptServerData ipthree) {
		Log.i(TAG, "启动线程"+seq+json+"命令"+cmd);
		cmd2=cmd;
		json2=json;
		exten2=exten;
		acceptServerData=ipthree;
		// The handler calls this final local, not the static field, so a later sendudp cannot
		// redirect this call's result.
		final IAcceptServerData listener=ipthree;
		handler = new Handler() {  
      	  public void handleMessage(Message msg) {   
                if(msg.what==0){
                	String result=(String) msg.obj; 
                	Log.i(TAG, "返回的json"+result);
                	if(listener!=null){
                		listener.udpresult(result);
                	}
                }else{
                	Exception e=(Exception) msg.obj;
                	if(listener!=null){
                		listener.udpfailure(e);
                	}
                }
            }
      };	  
		ThreadPoolUtils.execute(new ThreadTest());
	}

	private static Handler handler;

	private static byte[] alls;

	private static class ThreadTest implements Runnable {
		private  DatagramSocket socket;
		private String jsonresult;
		/**
		 * Field initializers run in the constructor, inside sendudp, so these hold the values of
		 * that call.
		 */
		private final int cmd = cmd2;
		private final String json = json2;
		private final String exten = exten2;
		private final Handler handler = Udpthrend.handler;

		@Override
		public void run() {
			String ver="1";
			String app="0";
			String is_encrypt="0";
			// Total length starts at the 24-byte header and grows by the JSON byte count.
			int len=24;
			seq++;
			// getBytes uses the platform default charset, the same one new String uses when
			// decoding the reply.
			byte[] alls = new byte[Math.max(1024, 24+(json==null?0:json.getBytes().length))];
			// Header layout: ASCII version at 0, app flag at 6, encryption flag at 7, total length
			// at 8, seq at 12, cmd at 16, exten from 20, JSON from 24; ints are big-endian and
			// unset bytes stay zero.
			System.arraycopy(ver.getBytes(), 0, alls, 0, ver.getBytes().length);
			System.arraycopy(app.getBytes(), 0, alls, 6, 1);
			System.arraycopy(is_encrypt.getBytes(), 0, alls, 7, 1);
			System.arraycopy(int2byte(seq), 0, alls, 12, 4);
			System.arraycopy(int2byte(cmd), 0, alls, 16, 4);
			if(exten!=null){
			System.arraycopy(exten.getBytes(), 0, alls, 20, exten.getBytes().length);
			}
			if(json!=null){
			// The buffer is at least 1024 bytes and grows to hold longer JSON.
			System.arraycopy(json.getBytes(), 0, alls, 24, json.getBytes().length);
			len=len+json.getBytes().length;
			}
			// Written last because the length is known only after the JSON is added, e.g. the
			// 2-byte JSON {} gives 26.
			System.arraycopy(int2byte(len), 0, alls, 8, 4);
			
			
			 try {
				 InetAddress serverAddr = InetAddress
							.getByName(IAcceptServerData.SERVERIP);
					if (socket == null) {
						 socket = new DatagramSocket(null);
						 socket.setReuseAddress(true);
						 socket.bind(new InetSocketAddress(7778));
					}
					socket.setSoTimeout(5000);
					// Only len bytes go out, not the whole buffer.
					DatagramPacket packet = new DatagramPacket(alls, len, serverAddr,
							IAcceptServerData.SERVERPORT);
					socket.send(packet);
					
					// 接受服务器返回的数据
					byte[] buffer = new byte[4096];
					DatagramPacket recvPacket = new DatagramPacket(buffer,
							buffer.length);
					socket.receive(recvPacket);
					InetAddress ad = recvPacket.getAddress();
					String s = ad.getHostAddress();
					Log.i(TAG, "address" + ad+"   "+s);
					// getData returns the whole 4096-byte buffer; getresult goes by the length
					// field, not the packet length.
					jsonresult=getresult(recvPacket.getData());
					Message msgMessage =new Message();  
		            msgMessage.what = 0;  
		            msgMessage.obj = jsonresult;
		            handler.sendMessage(msgMessage);
				} catch (Exception e) {
					e.printStackTrace();
					Message msgMessage =new Message();  
		            msgMessage.what = 1;  
		            msgMessage.obj = e;  
		            handler.sendMessage(msgMessage);
				} finally {
					// The socket belongs to this task and is closed here after success or failure.
					if (socket != null) {
						socket.close();
					}
				}
		}

		// 整型数转换成字节数组（高位在前）
		public static byte[] int2byte(int value) {
			// Big-endian, e.g. 300 becomes {0, 0, 1, 44}.
			byte[] src = new byte[4];
			src[0] = (byte) ((value >> 24) & 0xFF);
			src[1] = (byte) ((value >> 16) & 0xFF);
			src[2] = (byte) ((value >> 8) & 0xFF);
			src[3] = (byte) (value & 0xFF);
			return src;
		}
		
		// 字节数组转换成整型数
		public static int bytesToInt(byte[] src, int offset) {
			int value;
			value = ((src[offset] & 0xFF) << 24 | (src[offset + 1] & 0xFF)
					<< 16 | (src[offset + 2] & 0xFF) << 8 | (src[offset + 3] & 0xFF));
			return value;
		}
		
		public static String getresult(byte[] data){
			if(data==null){
				return null;
			}
			
			byte[] len=new byte[4];
			byte[] seq=new byte[4];
			byte[] cmd=new byte[4];
			Resultudpmodel resultmodel=new Resultudpmodel();
			// Reads the reply header at the same offsets the request uses.
			System.arraycopy(data, 8, len, 0, len.length);
			System.arraycopy(data, 12, seq, 0, seq.length);
			System.arraycopy(data, 16, cmd, 0, cmd.length);
			resultmodel.setLen(bytesToInt(len, 0));
			resultmodel.setSeq(bytesToInt(seq, 0));
			resultmodel.setCmd(bytesToInt(cmd, 0));
			if((cmd2+1)==bytesToInt(seq, 0)){
				
			}
			// The length field includes the header, so the JSON is 24 bytes shorter, e.g. 26 gives
			// 2.
			int jsonLen=bytesToInt(len, 0)-24;
			// With the 4096-byte buffer at most 4072 JSON bytes fit; a larger or negative length
			// throws, and run reports it as a failure.
			if(jsonLen<0||jsonLen>data.length-24){
				throw new IllegalArgumentException("len="+bytesToInt(len, 0));
			}
			byte[] json=new byte[jsonLen];
			Log.i(TAG, "len="+bytesToInt(len, 0)+"seq"+bytesToInt(seq, 0));
			System.arraycopy(data, 24, json, 0,jsonLen);
			
			resultmodel.setJson(new String(json));
		
			// Only the decoded JSON is returned; the filled Resultudpmodel is not.
			return new String(json);
		}

		
	}
}
