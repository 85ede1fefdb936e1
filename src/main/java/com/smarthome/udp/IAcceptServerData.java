package com.smarthome.udp;

public interface IAcceptServerData {
	
	// The system property smarthome.udpServer points it elsewhere, e.g. at this machine for runs and tests.
	public static final String SERVERIP = System.getProperty("smarthome.udpServer", "203.0.113.10");
	//发送到服务器的端口号
	public static final int SERVERPORT = 9000;
	
	public static final String SERVERIP2 = "192.168.1.188";

	/**
	 * Gets the reply text; udpfailure gets the exception from the send, receive or parse.
	 */
	void udpresult(String result);
	void udpfailure(Exception e);
}
