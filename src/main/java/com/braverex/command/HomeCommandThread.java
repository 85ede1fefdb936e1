/*
 * Accepts text commands from any thread and turns each into a request model on a single dispatcher
 * thread. The work is then handed to two HandlerProcessThread workers: processThread runs the
 * request's processing, and otherProcessThread delivers timeout and invalid-input results to the
 * caller's Consumer. The dispatcher starts both workers when it starts and tells them to exit when
 * its loop ends. One command is taken per 100 ms pass, so a queued command ages while a backlog
 * drains, and that age is what timeOut is measured against.
 */
package com.braverex.command;

import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.common.Consumer;
import com.braverex.command.common.Handler;
import com.braverex.command.common.ResultCommandValue;
import com.braverex.command.common.active.result.InvalidInputResultCommandValue;
import com.braverex.command.common.active.result.TimeOutResultCommandValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class HomeCommandThread extends Thread
{
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private volatile static HomeCommandThread homeCommandThread;
	
	private Queue<CommandHandler> commands;
	private volatile boolean exit  =  false;
	private HandlerProcessThread processThread, otherProcessThread;
	
	public static HomeCommandThread getInstance()
	{
		if(homeCommandThread  ==  null)
		{
			synchronized (HomeCommandThread.class)
			{
				if(homeCommandThread  ==  null)
				{
					homeCommandThread  =  new HomeCommandThread();
				}
			}
		}
		return homeCommandThread;
	}
	
	private HomeCommandThread()
	{
		// Refuses a second construction once the singleton field is set.
		if(homeCommandThread  !=  null)
		{
			throw new RuntimeException("Using getInstance() to init object.");
		}
		
		commands  =  new LinkedBlockingQueue<CommandHandler>();
		
		processThread  =  new HandlerProcessThread();
		processThread.setName(String.format("processThread of HomeCommandThread"));
		
		otherProcessThread  =  new HandlerProcessThread();
		otherProcessThread.setName(String.format("otherProcessThread of HomeCommandThread"));
	}
	
	public void addCommand(String command, Consumer<ResultCommandValue> completed, long timeOut)
	{
		// Null commands and commands longer than 100 characters are dropped silently, and their
		// Consumer is never called.
		if(command != null && command.length()<=100)
		{
			commands.offer(new CommandHandler(command, completed, timeOut));
		}
	}
	
	public void addCommand(String command, Consumer<ResultCommandValue> completed)
	{
		// A timeOut of -1 means the command never times out; see CommandHandler.isTimeOut.
		addCommand(command, completed, -1);
	}
	
	public void addCommand(String command)
	{
		addCommand(command, null, -1);
	}
	
	public void addCommands(String[] commands, Consumer<ResultCommandValue> completed, long timeOut)
	{
		// Invalid entries are filtered out, but the batch is still queued. An array whose entries
		// are all rejected becomes an empty batch, which createRequestCommands turns into null and
		// therefore an invalid-input result.
		List<String> input  =  new ArrayList<String>();
		for(String command : commands)
		{
			if(command != null && command.length()<=100)
			{
				input.add(command);
			}
		}
		
		this.commands.offer(new CommandHandler(input.toArray(new String[input.size()]), completed, timeOut));
	}
	
	public void addCommands(String[] commands, Consumer<ResultCommandValue> completed)
	{
		addCommands(commands, completed, -1);
	}
	
	public void addCommands(String[] commands)
	{
		addCommands(commands, null, -1);
	}
	
	public void exit()
	{
		exit  =  true;
	}
	
	/**
	 * Use this method if actions of handler process run on the processer thread.
	 * Usually use this method to get, compute or process data.
	 * 
	 * Process Thread can be use to call other process thread.
	 */
	public void runOnProcesserThread(Handler handler)
	{
		if(handler != null)
		{
			processThread.addAction(handler);
		}
	}
	
	/**
	 * Use this method if actions of Handler process run on the other process,
	 * which you want to do another thing than data jobs of processer thread.
	 * 
	 * Usually use this method to call completed actions of when you want to call
	 * a Consumer from processer thread and that function will be process long time.
	 */
	public void runOnOtherProcessThread(Handler handler)
	{
		if(handler != null)
		{
			otherProcessThread.addAction(handler);
		}
	}
	
	@Override
	public void run()
	{
		// The workers start only when this thread starts, so actions added to them earlier wait in
		// their queues.
		processThread.start();
		otherProcessThread.start();
		
		while(exit == false && !isInterrupted())
		{
			final CommandHandler commandHandler  =  this.commands.poll();
			if(commandHandler != null)
			{
				// An expired command is answered with a timeout result and skipped without being
				// parsed. The continue also skips this pass's 100 ms sleep.
				if(commandHandler.isTimeOut())
				{
					if(commandHandler.completed != null)
					{
						Handler handler  =  new Handler() {
							@Override
							public void apply() {
								commandHandler.completed.accept(new TimeOutResultCommandValue(null));
							}
						};
						otherProcessThread.addAction(handler);
					}
					continue;
				}
				
				// Parsing runs on this dispatcher thread; only processing of the built model moves
				// to processThread.
				final CommandRequestModel commandRequestModel  =  SMCService.homeServiceSync.createRequestCommands(commandHandler.commands);
				if(commandRequestModel != null)
				{
					Handler handler  =  new Handler() {
						@Override
						public void apply() {
							commandRequestModel.process(commandHandler.completed);
						}
					};
					processThread.addAction(handler);
				}
				else
				{
					if(commandHandler.completed != null)
					{
						Handler handler  =  new Handler() {
							@Override
							public void apply() {
								// commandRequestModel is always null in this branch, so the result
								// is built with null.
								commandHandler.completed.accept(new InvalidInputResultCommandValue(commandRequestModel));
							}
						};
						otherProcessThread.addAction(handler);
					}
				}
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
		
		// Runs after the loop ends, whether through exit(), the interrupt flag or an interrupted
		// sleep. Each worker checks its flag at the top of its loop, so actions still in its queue
		// are not run.
		processThread.exit();
		otherProcessThread.exit();
	}
	
	protected class CommandHandler
	{
		/**
		 * command holds the first entry of commands, or an empty string for an empty batch; the
		 * dispatcher reads only commands.
		 */
		public String command;
		public String[] commands;
		public Consumer<ResultCommandValue> completed;
		public long timeOut  =  -1;
		private long timeCreate;
		
		public CommandHandler(String command)
		{
			this(command, null, -1);
		}
		
		public CommandHandler(String command, Consumer<ResultCommandValue> completed)
		{
			this(command, completed, -1);
		}
		
		public CommandHandler(String command, Consumer<ResultCommandValue> completed, long timeOut)
		{
			this.command  =  command;
			if(command != null) this.commands  =  new String[] {command};
			else commands  =  new String[0];
			this.completed  =  completed;
			this.timeOut  =  timeOut;
			this.timeCreate  =  System.currentTimeMillis();
		}
		
		public CommandHandler(String[] commands)
		{
			this(commands, null, -1);
		}
		
		public CommandHandler(String[] commands, Consumer<ResultCommandValue> completed)
		{
			this(commands, completed, -1);
		}
		
		public CommandHandler(String[] commands, Consumer<ResultCommandValue> completed, long timeOut)
		{
			this.commands  =  commands;
			if(commands.length > 0) this.command  =  commands[0];
			else this.command  =  "";
			
			this.completed  =  completed;
			this.timeOut  =  timeOut;
			this.timeCreate  =  System.currentTimeMillis();
		}
		
		/**
		 * Age is measured from construction. For example, with timeOut 5000 and a check 6000 ms
		 * after creation, 6000 > 5000 gives true; any negative timeOut disables the check.
		 */
		public boolean isTimeOut()
		{
			if(timeOut < 0) return false;
			else return (System.currentTimeMillis()-timeCreate) > this.timeOut;
		}
	}
}
