/*
 * Triggers a function from a FunctionCommand through ApplicationService.homeService and reports
 * whether the call was made.
 */
package com.braverex.command.home.helper;

import com.braverex.command.data.command.FunctionCommand;
import com.braverex.command.home.FunctionCommon;
import com.braverex.command.sample.SampleFunctionItem;
import com.braverex.sync.interfaces.ApplicationService;

public class FunctionHelper
{
	/**
	 * Only SampleFunctionItem functions are handled. The area ID must parse as an integer; a
	 * non-numeric ID, a null command or any service exception is swallowed and yields false.
	 */
	public static boolean activeFunction(final FunctionCommand _command)
	{
		boolean result = false;
		try
		{
			final FunctionCommon functionCommon =_command.getFunction();
			if(!(functionCommon instanceof SampleFunctionItem)){
				return false;
			}
			final SampleFunctionItem function = (SampleFunctionItem) functionCommon;
			String roomID = function.getArea().getAreaID();
			int functionID = function.index();
			ApplicationService.homeService.activateFunction(Integer.parseInt(roomID), functionID,
					-2,"");
			result = true;

		}
		catch (final Exception  ex)
		{
		}

		return result;
	}
}
