/*
 * Holds one TCP connection to a host and port in an NIO SocketChannel. It sends byte arrays as
 * they are, or char arrays encoded as GBK, and reads replies back into caller arrays. The
 * two-argument constructor stores the address, and open() must run before send or receive can
 * reach a socket; until then both return -1. Short writes and I/O exceptions clear isGood. The
 * static getInstance reuses the last instance only while its address, port, open socket and isGood
 * all still hold; otherwise it closes that instance and opens a new one.
 */
package com.smarthome.communicate;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * 指令处理类
 */
public class TcpExecuter implements Closeable { 
	/**
	 * Starts true only in the two-argument constructor and stays false after the no-argument one.
	 * A short write or any I/O exception clears it, and getInstance then replaces the instance.
	 */
	private boolean isGood;
	
	private String mIp;
	int mPort;
	
	private SocketChannel mSocket;
	
	IExecuterListener mListener;
	
	public TcpExecuter(){
		
	}
	
	public TcpExecuter(String ip, int port) {
		mIp = ip;
		mPort = port;
		isGood = true;
	}

	/**
	 * The connect blocks, and only afterwards is the channel made non-blocking, so later reads
	 * return 0 when nothing is waiting. On failure the socket is closed and nulled, so sends
	 * return -1 and getInstance rebuilds.
	 */
	public void open() {
		InetSocketAddress isa = new InetSocketAddress(mIp, mPort);
		try {
			mSocket = SocketChannel.open();
			mSocket.connect(isa);
			mSocket.configureBlocking(false);
			// 等待0.1秒，让连接建立
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		} catch (IOException e) {
			if (mSocket != null && mSocket.isOpen()) {
				try{mSocket.close();}catch(IOException ioe){}
			}
			mSocket = null;
		}

	}

	@Override
	public void close() {
		if (mSocket != null && mSocket.isOpen()) {
			try{ mSocket.close(); }catch(IOException e){}
		}
		mSocket = null;
	}
	
	
	public void setListener(IExecuterListener l) {
		this.mListener = l;
	}

	public int send(byte[] buf) {
		ByteBuffer b = ByteBuffer.allocate(buf.length);
		b.put(buf);
		b.flip();
		return send(b);
	}

	public int send(char[] buf) {
		ByteBuffer encoded = Charset.forName("gbk").encode(CharBuffer.wrap(buf));
		return send(encoded);
	}

	private int send(ByteBuffer b) {
		int write = -1;
		try {
			if (mSocket != null && mSocket.isConnected()) {
				// After a flip or an encode, limit equals the byte count. For example, 10 bytes
				// give should = 10, and a non-blocking write of only 6 marks the executer bad.
				int should = b.limit();
				write = mSocket.write(b);
				if (write < should) {
					isGood = false;
				}
			}
		} catch (IOException e) {
			isGood = false;
		}
		return write;
	}

	public int receive(byte[] buf) {
		ByteBuffer b = ByteBuffer.allocate(buf.length);
		int len = receive(b);
		if (len > 0) {
			b.flip();
			b.get(buf, 0, len);
		}
		return len;
	}
	
	/**
	 * The byte buffer is sized by char count. Decoding GBK can yield fewer chars than bytes read,
	 * so the returned length is the decoded char count, not the byte count.
	 */
	public int receive(char[] buf) {
		ByteBuffer b = ByteBuffer.allocate(buf.length);
		int len = receive(b);
		if (len > 0) {
			b.flip();
			CharBuffer decoded = Charset.forName("gbk").decode(b);
			len = decoded.remaining();
			decoded.get(buf, 0, len);
		}
		return len;
	}

	private int receive(ByteBuffer b) {
		int read = -1;
		if (mSocket == null) {
			return read;
		}
		try {
			read = mSocket.read(b);
		} catch (IOException e) {
			isGood = false;
		}
		return read;
	}
	
	private static TcpExecuter sLastInstance = null;
	
	public static TcpExecuter getInstance(String ip, int port) {
		if (sLastInstance != null) {
			if (sLastInstance.mSocket == null || sLastInstance.mIp == null ||
					!sLastInstance.mIp.equals(ip) ||
					sLastInstance.mPort != port ||
					!sLastInstance.isGood || !sLastInstance.mSocket.isOpen()) {
				if (sLastInstance.mSocket != null && sLastInstance.mSocket.isOpen()){
					try{sLastInstance.mSocket.close();}catch(IOException ioe){}
				}
				sLastInstance = null;
			}else{
				return sLastInstance;
			}
		}
		sLastInstance = new TcpExecuter(ip, port);
		sLastInstance.open();
		return sLastInstance;
	}
	
	/**
	 * Unlike getInstance, this always discards the cached instance and connects again, even when
	 * nothing has changed.
	 */
	public static TcpExecuter reset(String ip, int port) {
		if (sLastInstance != null) {
			if (sLastInstance.mSocket != null && sLastInstance.mSocket.isOpen()){
				try{sLastInstance.mSocket.close();}catch(IOException ioe){}
			}
			sLastInstance = null;
		}
		sLastInstance = new TcpExecuter(ip, port);
		sLastInstance.open();
		return sLastInstance;
	}
}
