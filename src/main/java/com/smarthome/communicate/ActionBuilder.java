/*
 * Assembles one binary command packet from header fields and an optional payload, and holds the
 * numeric codes for functions, commands, device types and per-device actions that callers pass in.
 * Callers set the fields through the setters, which narrow ints to bytes with int2byte and parse
 * id and password from hex text, then call build. build lays the fields out at fixed offsets,
 * copies the payload after them and ends with a two-byte checksum from Crc. The fields persist
 * between builds, so one instance can be reused and only changed fields need setting again.
 */
package com.smarthome.communicate;

import com.smarthome.util.Crc;

public class ActionBuilder {
	
	public static final byte Func_Std = 0;
	public static final byte Func_Ack = 4;
	public static final byte Func_Res = (byte)15;
	
	/**
	 * 128 and 131 do not fit a signed byte, so these hold -128 and -125 with the same bit patterns
	 * as 0x80 and 0x83.
	 */
	public static final byte Cmd_Control = (byte)128;
	public static final byte Cmd_Reg = (byte)131;
	
	public static final int LightType = 1;
	public static final int SocketType = 11;
	public static final int TvType = 4;
	public static final int StbType = 3;
	public static final int AirType = 5;
	public static final int IrdaType = 2;
	public static final int ElectricType = 0;
	/**
	 * These type codes are bytes while the ones above are ints; all are non-negative, so either
	 * kind passes through setType unchanged.
	 */
	public static final byte CurtainType = (byte)6;
	public static final byte DvdType = (byte)7;
	public static final byte PowerAmlifierType = (byte)8;
	public static final byte ProjectorType = (byte)9;
	public static final byte FanType = (byte)10;
	public static final byte ProjectScreenType = (byte)37;
	public static final byte ProjectLifterType = (byte)38;
	//--------Light-------
	public static final byte Light_Off = (byte)0x00;
	public static final byte Light_On = (byte)0x01;
	public static final byte Light_Up = (byte)0x02;
	public static final byte Light_Down = (byte)0x03;
	public static final byte Light_Term = (byte)0x04;
	public static final byte Light_Stop = (byte)0x0F;
	public static final byte Light_Resume = (byte)0x0E;
	
	//--------Socket-------
	public static final byte Socket_On = (byte)0x01;
	public static final byte Socket_Off = (byte)0x00;
	/**
	 * Socket_Usage1 and Socket_Status1 share their values with Socket_Usage and Socket_Status
	 * further down.
	 */
	public static final byte Socket_Usage1 = (byte)0x03;
	public static final byte Socket_Status1 = (byte)0X07;
	
	//--------TV-------
	public static final byte Tv_PowerOff = (byte)0xC9;			//关TV
	public static final byte Tv_PowerOn  = (byte)0xC8;			//开TV
	public static final byte Tv_Confirm  = (byte)0xD2;			//确认
	public static final byte Tv_Up  	 = (byte)0xD3;			//上
	public static final byte Tv_Down  	 = (byte)0xD4;			//下
	public static final byte Tv_Left  	 = (byte)0xD6;			//左
	public static final byte Tv_Right  	 = (byte)0xD5;			//右
	
	public static final byte Tv_VolumeUp  	 	= (byte)0xD7;			//音量+
	public static final byte Tv_VolumeDown  	= (byte)0xD8;			//音量-
	public static final byte Tv_ChannelUp  	 	= (byte)0xD9;			//频道+
	public static final byte Tv_ChannelDown	  	= (byte)0xDA;			//频道-
	public static final byte Tv_0  		 	   	= (byte)0xF0;			//0
	/**
	 * Digits 1 to 9 run 0xE7 to 0xEF, so digit n is 0xE6 + n, and 0 follows 9 at 0xF0; the set-top
	 * box digits below use the same values.
	 */
	public static final byte Tv_1  		 	   	= (byte)0xE7;			//1
	public static final byte Tv_2  		 	   	= (byte)0xE8;			//2
	public static final byte Tv_3  		 	   	= (byte)0xE9;			//3
	public static final byte Tv_4  		 	   	= (byte)0xEA;			//4
	public static final byte Tv_5  		 	   	= (byte)0xEB;			//5
	public static final byte Tv_6  		 	   	= (byte)0xEC;			//6
	public static final byte Tv_7  		 	   	= (byte)0xED;			//7
	public static final byte Tv_8  		 	   	= (byte)0xEE;			//8
	public static final byte Tv_9  		 	   	= (byte)0xEF;			//9
	public static final byte Tv_AvTv  		 	= (byte)0xCA;			//AV/TV
	public static final byte Tv_Voice 		 	= (byte)0xE4;			//语音
	public static final byte Tv_Mute  		 	= (byte)0xCC;			//静音
	public static final byte Tv_Standby  		= (byte)0xCB;			//休眠
	public static final byte Tv_Menu  			= (byte)0xCF;			//菜单
	public static final byte Tv_Back  			= (byte)0xD0;			//返回
	public static final byte Tv_Info  			= (byte)0xCE;			//信息
	public static final byte Tv_Exit  			= (byte)0xD1;			//退出
	
	public static final byte Tv_Source  		= (byte)0xE2;			//信号源
	public static final byte Tv_Tv	  		 	= (byte)0xE6;			//TV
	
	public static final byte Tv_Ratio  		 	= (byte)0xE5;			//比例
	public static final byte Tv_Picture	  		= (byte)0xE3;			//图像
	
	public static final byte Tv_C1  		 	= (byte)0xFE;			//C1
	public static final byte Tv_C2  		 	= (byte)0xFF;			//C2
	public static final byte Tv_VoiceChannel    = (byte)0xCD;			//声道切换
	
	//---------stb-------
	public static final byte Stb_PowerOff = (byte)0xC9;					//关机顶盒
	public static final byte Stb_PowerOn  = (byte)0xC8;					//开机顶盒
	
	public static final byte Stb_0  		 	= (byte)0xF0;			//0
	public static final byte Stb_1  		 	= (byte)0xE7;			//1
	public static final byte Stb_2  		 	= (byte)0xE8;			//2
	public static final byte Stb_3  		 	= (byte)0xE9;			//3
	public static final byte Stb_4  		 	= (byte)0xEA;			//4
	public static final byte Stb_5  		 	= (byte)0xEB;			//5
	public static final byte Stb_6  		 	= (byte)0xEC;			//6
	public static final byte Stb_7  		 	= (byte)0xED;			//7
	public static final byte Stb_8  		 	= (byte)0xEE;			//8
	public static final byte Stb_9  		 	= (byte)0xEF;			//9
	public static final byte Stb_AvTv  		 	= (byte)0xCA;			//AV/TV
	public static final byte Stb_Mute  		 	= (byte)0xCC;			//静音
	public static final byte Stb_Standby  		= (byte)0xCB;			//休眠
	public static final byte Stb_Home  			= (byte)0xC7;			//返回根目录
	public static final byte Stb_Menu  			= (byte)0xCF;			//菜单
	public static final byte Stb_Back  			= (byte)0xD0;			//返回
	public static final byte Stb_Info  			= (byte)0xCE;			//信息
	public static final byte Stb_Exit  			= (byte)0xD1;			//退出
	public static final byte Stb_TvRatio  		= (byte)0xF2;			//TV比例
	public static final byte Stb_LiveSwitch  	= (byte)0xF1;			//直播电视/外部输入切换
	
	public static final byte Stb_C1  		 	= (byte)0xFE;			//C1
	public static final byte Stb_C2  		 	= (byte)0xFF;			//C2
	public static final byte Stb_VoiceChannel    = (byte)0xCD;			//声道切换
	
	public static final byte Stb_Up  	 	= (byte)0xD3;			//上
	public static final byte Stb_Down  	 	= (byte)0xD4;			//下
	public static final byte Stb_Left  	 	= (byte)0xD6;			//左
	public static final byte Stb_Right  	= (byte)0xD5;			//右
	public static final byte Stb_Confirm  	= (byte)0xD2;			//确认
	public static final byte Stb_VolumeUp  	 	= (byte)0xD7;			//音量+
	public static final byte Stb_VolumeDown  	= (byte)0xD8;			//音量-
	public static final byte Stb_ChannelUp  	= (byte)0xD9;			//频道+
	public static final byte Stb_ChannelDown  	= (byte)0xDA;			//频道-
	
	public static final byte Stb_ChannelLoopback	= (byte)0xDB;			//频道返回
	public static final byte Stb_Navi	= (byte)0xDC;			//导航指引
	public static final byte Stb_PageUp	  		= (byte)0xDD;			//上翻页
	public static final byte Stb_PageDown  		= (byte)0xDE;			//下翻页
	public static final byte Stb_Order  		= (byte)0xDF;			//预约
	public static final byte Stb_Favorite  		= (byte)0xE0;			//收藏
	public static final byte Stb_News	  		= (byte)0xE1;			//资讯
	public static final byte Stb_Search	  		= (byte)0xE2;			//搜索
	
	public static final byte Stb_F1	  			= (byte)0xE3;			//1（电视）
	public static final byte Stb_F2	  			= (byte)0xE4;			//2 （移动）
	public static final byte Stb_F3	  			= (byte)0xE5;			//3 （回看）
	public static final byte Stb_F4	  			= (byte)0xE6;			//4（帮助）
	
	//-----Air----
	public static final byte Air_POWER_OFF = (byte)0x02;
	public static final byte Air_PowerOn = (byte)0x01;
	public static final byte Air_FAN_OFF 	= (byte)0x06;
	/**
	 * Fan level codes descend: level 3 is 0x03 and level 1 is 0x05, and HighSpeed, NormalSpeed and
	 * LowSpeed reuse these same three values.
	 */
	public static final byte Air_FAN_3		= (byte)0x03;
	public static final byte Air_FAN_2 		= (byte)0x04;
	public static final byte Air_FAN_1 		= (byte)0x05;
	public static final byte Air_Wind 		= (byte)0x0A;
	public static final byte Air_Xeransis 	= (byte)0x09;
	public static final byte Air_Cool 		= (byte)0x08;
	public static final byte Air_Hot 		= (byte)0x07;
	public static final byte Air_Auto 		= (byte)0x0c;
	public static final byte Air_HighSpeed 		= (byte)0x03;
	public static final byte Air_NormalSpeed 		= (byte)0x04;
	public static final byte Air_LowSpeed 		= (byte)0x05;
	public static final byte Air_POWER_SAVE 		= (byte)0x0b;
	/**
	 * Air_Add and Air_Sub share their values with Air_WARMER and Air_COOLER.
	 */
	public static final byte Air_Add 		= (byte)0x0d;
	public static final byte Air_Sub 		= (byte)0x0e;
	public static final byte Air_WARMER 	= (byte)0x0d;
	public static final byte Air_COOLER 	= (byte)0x0e;
	
	/**
	 * Each temperature code equals its degree number, e.g. Air_25 is 0x19, which is 25.
	 */
	public static final byte Air_20 		= (byte)0x14;
	public static final byte Air_21 		= (byte)0x15;
	public static final byte Air_22 		= (byte)0x16;
	public static final byte Air_23 		= (byte)0x17;
	public static final byte Air_24 		= (byte)0x18;
	public static final byte Air_25 		= (byte)0x19;
	public static final byte Air_26 		= (byte)0x1a;
	public static final byte Air_27 		= (byte)0x1b;
	public static final byte Air_28 		= (byte)0x1c;
	public static final byte Air_29 		= (byte)0x1d;
	public static final byte Air_30 		= (byte)0x1e;
	
	
	public static final byte Socket_Usage = (byte)0x03;
	public static final byte Socket_Status = (byte)0X07;
	
	
	
	public static final byte Para_Light = (byte)0x00;
	public static final byte Para_Set = (byte)0x01;
	public static final byte Para_Scene = (byte)0x02;
	public static final byte Para_Channel = (byte)0x03;		//通道设置
	
	public static final byte Para_SetupScene = (byte)0x04;
	public static final byte Para_Zone = (byte)0x05;
	public static final byte Para_Timer = (byte)0x06;
	public static final byte Para_Get = (byte)0x07;
	//----------Para type-----------
	public static final byte Para_Study = (byte)0x20;			//开启通道学习状态
	public static final byte Para_StopStudy = (byte)0x21;		//停止通道学习状态
	
	private int dataSize;
	private byte section;
	private byte[] id;
	private byte[] pwd;
	private byte function;
	private byte cmd;
	private byte type;
	private byte serial;
	private byte[] data;
	
	public void setFunction(int f) {
		this.function = int2byte(f);
	}

	public void setCmd(int c) {
		this.cmd = int2byte(c);
	}
	
	public void setType(int t) {
		this.type = int2byte(t);
	}
	
	public void setId(String i) {
		this.id = str2bytearray(i);
	}
	
	public void setPwd(String s) {
		this.pwd = str2bytearray(s);
	}
	
	public void setSection(int i) {
		this.section = int2byte(i);
	}
	
	public void setSerial(int s) {
		this.serial = int2byte(s);
	}
	
	/**
	 * The payload is copied, so later changes to the caller's array don't reach the packet.
	 */
	public void setData(byte[] d) {
		// A null or empty array sets dataSize to 0 but leaves any earlier data array in place;
		// build checks dataSize, so that stale array is not emitted.
		this.dataSize = 0;
		if(d != null && d.length > 0) {
			this.dataSize = d.length;
			this.data = new byte[this.dataSize];
			System.arraycopy(d, 0, this.data, 0, this.dataSize);
		}
	}
	
	public byte[] build() {
		byte[] cmd = null;
		// Nineteen header bytes plus two checksum bytes: with no payload the packet is 21 bytes,
		// with a 3-byte payload 24.
		int packetSize = 21 + dataSize;
		cmd = new byte[packetSize];
		
		cmd[0] = 0x55;
		// The length byte excludes the first two bytes, so 21 gives 19 and 24 gives 22; only the
		// low 8 bits are kept, so a payload over 236 bytes makes it wrap.
		cmd[1] = int2byte(packetSize - 2);
		
		cmd[2] = section;
		// Exactly six bytes each are copied to offsets 3 and 9; a shorter or null id or pwd makes
		// arraycopy throw.
		System.arraycopy(id, 0, cmd, 3, 6);
		System.arraycopy(pwd, 0, cmd, 9, 6);
		cmd[15] = function;
		cmd[16] = this.cmd;
		cmd[17] = type;
		cmd[18] = serial;
		if(this.dataSize > 0 && this.data != null) {
			// The payload starts at offset 19, right after serial at 18, and ends two bytes before
			// the end.
			System.arraycopy(this.data, 0, cmd, 19, this.dataSize);
		}
		// The checksum is computed while the last two bytes are still zero, then written over
		// them.
		byte[] array = Crc.Calculate(cmd, 2, packetSize - 2);
		System.arraycopy(array, 0, cmd, packetSize - 2, 2);
		
		return cmd;
	}
	
	public static byte int2byte(int i) {
		// Keeps the low 8 bits: 200 becomes -56, the byte 0xC8; since 256 is a whole byte cycle,
		// the result matches a plain (byte) cast for any int.
		return i > 127 ? (byte)(i - 256) : (byte)i;
	}
	
	private byte[] str2bytearray(String s) {
		// Each two characters make one byte, so an odd-length string drops its last character.
		byte[] res = new byte[s.length() / 2];
		
		for(int i = 0; i < res.length; ++i) {
			// Parses each pair as hexadecimal: "0A1B" gives 0x0A and 0x1B, and "FF" gives 255,
			// stored as -1; a pair that isn't hex throws NumberFormatException.
			res[i] = int2byte(Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16));
		}
		
		return res;
	}
}
