/*
 * Collects PendingListener callbacks in a list created on first add, and lets callers run them all
 * or drop them.
 */
package com.braverex.command;

import java.util.ArrayList;
import java.util.List;

public class PendingService
{
	private static PendingService instance;
	
	private List<PendingListener> pendingListeners;
	
	/**
	 * A singleton with no synchronization; the first caller creates the instance.
	 */
	public static PendingService getInstance()
	{
		if(instance  ==  null)
		{
			instance  =  new PendingService();
		}
		return instance;
	}
	
	public interface PendingListener
	{
		public boolean handlePanding();
	}
	
	private PendingService()
	{
		
	}
	
	public void addPendingListener(PendingListener pendingListener)
	{
		if(pendingListeners  ==  null)
		{
			pendingListeners  =  new ArrayList<PendingService.PendingListener>();
		}
		if(pendingListener != null)
		{
			pendingListeners.add(pendingListener);
		}
	}
	
	public boolean activePendingJob()
	{
		boolean acceptPending  =  false;
		if(pendingListeners  ==  null) return acceptPending;
		
		// Every listener is called, but only the last one's answer is returned; for example,
		// answers of true then false give false.
		for(PendingListener pendingListener : pendingListeners)
		{
			acceptPending  =  pendingListener.handlePanding();
		}
		return acceptPending;
	}
	
	public void clearPendingJob()
	{
		if(pendingListeners  ==  null) return;
		
		pendingListeners.clear();
	}
}
