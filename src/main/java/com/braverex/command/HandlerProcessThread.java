/*
 * Runs queued Handler actions one at a time on its own thread, taking at most one action per 100
 * ms pass until exit() is called or the thread is interrupted.
 */
package com.braverex.command;

import com.braverex.command.common.Handler;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class HandlerProcessThread extends Thread
{
	private Queue<Handler> handlers;
	private volatile boolean exit  =  false;
	
	public HandlerProcessThread()
	{
		handlers  =  new LinkedBlockingQueue<Handler>();
	}
	
	/**
	 * Add action to handlers to do.
	 */
	public void addAction(Handler handler)
	{
		// A LinkedBlockingQueue lets other threads add actions while run() polls it.
		handlers.offer(handler);
	}
	
	public void exit()
	{
		exit  =  true;
	}
	
	@Override
	public void run()
	{
		while(exit == false && !isInterrupted())
		{
			Handler handler  =  handlers.poll();
			
			if(handler != null)
			{
				handler.apply();
			}
			
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}
}
