/*
 * Describes one automatic action as six fields, each registered under its XML tag so the inherited
 * SyncBase loading fills it from the child element with that name, matched case-insensitively.
 */
package com.braverex.sync.interfaces;

import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncInteger;
import com.braverex.sync.base.SyncString;

public class AutoAction extends SyncBase {
	/**
	 * Named values for the integer held in enable.
	 */
	public static final int DISABLE_VALUE = 0;
	public static final int ENABLE_VALUE = 1;
	
	public SyncString name;
	public SyncString start;
	public SyncString stop;
	public SyncString min;
	public SyncString max;
	public SyncInteger enable;
	
	public AutoAction(){
		name = new SyncString();
		add(name, "name");
		
		start = new SyncString();
		add(start, "start");
		
		stop = new SyncString();
		add(stop, "stop");
		
		min = new SyncString();
		add(min, "min");
		
		max = new SyncString();
		add(max, "max");
		
		enable = new SyncInteger();
		add(enable, "enable");
	}
}
