/*
 * Contract for objects that return a ScheduleObject from scheduleObject().
 */
package com.braverex.command.common;

import com.braverex.command.data.time.ScheduleObject;

public interface ScheduleAble {
	public ScheduleObject scheduleObject();
}
