/*
 * Wraps room, device, music server and function objects in the Sample item types used by
 * HomeServiceSync. Each method checks its argument types and returns null when they do not match.
 */
package com.braverex.command;

import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.FunctionCommon;
import com.braverex.command.home.HomeDataFactory;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.sample.SampleAreaItem;
import com.braverex.command.sample.SampleDeviceItem;
import com.braverex.command.sample.SampleFunctionItem;
import com.braverex.command.sample.SampleMusicDeviceItem;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.home.Function;

public class HomeDataManagerFactory implements HomeDataFactory
{
	@Override
	public DeviceCommon<?> deviceFrom(Object deviceData, Object area, Object... params)
	{
		if(deviceData instanceof DeviceItem && area instanceof AreaCommon)
		{
			return new SampleDeviceItem((DeviceItem) deviceData, (AreaCommon<?>) area);
		}
		
		return null;
	}
	
	@Override
	public AreaCommon<?> areaFrom(Object areaItem, Object... parms)
	{
		if(areaItem instanceof RoomItem)
		{
			return new SampleAreaItem((RoomItem) areaItem);
		}
		
		return null;
	}
	
	@Override
	public MusicDeviceCommon<ServerItem> musicDeviceFrom(Object object, Object... params)
	{
		if (object instanceof ServerItem)
		{
			return new SampleMusicDeviceItem((ServerItem) object);
		}
		return null;
	}
	
	@Override
	public FunctionCommon<Function> functionFrom(Object function, Object area, Object... params)
	{
		// The function's index must come first in params as an Integer. HomeServiceSync passes its
		// loop index j, which autoboxes, so a call looks like functionFrom(f, area, 2).
		if(function instanceof Function && area instanceof AreaCommon && params.length > 0 && params[0] instanceof Integer)
		{
			return new SampleFunctionItem((Function) function, (AreaCommon<?>) area, (Integer) params[0]);
		}
		return null;
	}
}
