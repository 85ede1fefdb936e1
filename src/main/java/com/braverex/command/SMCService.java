/*
 * Sets up the command service once through start(). It adds an accent-stripping step to
 * SMCManager's shared text processor and builds the normalisation chain for command data. It then
 * creates the home context, data factory, sync object, command thread, semantic model and schedule
 * helper, starts the command thread, and installs completedHandler. Every piece is kept in a
 * public static field, so start() must run before testCommands() or any other reader of these
 * fields. completedHandler turns a finished command's result into an Android Message for
 * ApplicationService.speechTextHandler.
 */
package com.braverex.command;

import android.os.Message;
import android.util.Log;

import com.braverex.app.items.StateMonitor;
import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.common.CommandTextProcesser;
import com.braverex.command.common.CommandTextProcesserAdvance;
import com.braverex.command.common.CommonTextProcesserAdvance;
import com.braverex.command.common.Consumer;
import com.braverex.command.common.PendingResultCommandValue;
import com.braverex.command.common.ResultCommandValue;
import com.braverex.command.common.TextProcesser;
import com.braverex.command.data.HomeContext;
import com.braverex.command.data.time.ScheduleObject;
import com.braverex.command.home.HomeDataFactory;
import com.braverex.command.home.helper.ScheduleHelper;
import com.braverex.command.home.sematic.SematicModelProcessed;
import com.braverex.command.util.DateUtils;
import com.braverex.command.util.NormalInputUtils;
import com.braverex.command.util.NumberUtils;
import com.braverex.command.util.TimeUtils;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.network.SyncSession;

public class SMCService {
	public static final int MAX_LENGTH_COMMAND = 100;
	public static String rootPath;
	public static Consumer<ResultCommandValue> completedHandler;
	public static SematicModelProcessed sematicModelProcessed;
	public static CommandTextProcesser dataCommandTextProceser;
	public static CommandTextProcesser normalTextProcesser;
	public static ScheduleHelper scheduleHelper;
	public static StateMonitor stateMonitor;
	public static HomeContext homeContext;
	public static HomeDataFactory homeDataFactory;
	public static HomeServiceSync homeServiceSync;
	public static HomeCommandThread homeCommandThread;



	/**
	 * Exceptions from the set-up steps before the thread start propagate to the caller. A failure
	 * to start homeCommandThread is only logged as severe, and start() still goes on to install
	 * completedHandler.
	 */
	public static void start() throws Exception {
		SMCManager.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NormalInputUtils.deAccentConvert(text);
			}
		});
		dataCommandTextProceser = initDefaultCommandTextProcesser();
		// Read after the de-accent step above is added, so the shared processor already holds that
		// step.
		normalTextProcesser = SMCManager.textProcesser;

		//Nhân tố khởi tạo của các OBJECT
		homeContext = HomeContext.getInstance();
		homeDataFactory = new HomeDataManagerFactory();
		// HomeServiceSync needs the concrete HomeDataManagerFactory, so the object created on the
		// previous line is cast back from the field type.
		homeServiceSync = new HomeServiceSync((HomeDataManagerFactory) homeDataFactory);
		homeCommandThread = HomeCommandThread.getInstance();
		sematicModelProcessed = SematicModelProcessed.getInstance();
		scheduleHelper = new ScheduleHelper(ScheduleObject.ScheduleUnitDefaultMode.START);
		Log.e("SMCService", "SERVICE START");
		try {
			homeCommandThread.start();//Khởi tạo luồng độc lập
		} catch (Exception e) {
			SMCManager.logger.severe(e.getMessage());
		}
		Log.e("SMCService", "SERVICE SHUTDOWN");
		// Maps a result to a speech-handler message: what=1 for a successful result, what=2 for a
		// null or failed one. For example, a successful plain result with message "done" is sent
		// as what=1, arg1=7, obj="done". A successful PendingResultCommandValue in state PENDING
		// is sent as what=1, arg1=6, with a question built from the command string.
		completedHandler =new Consumer<ResultCommandValue>(){
			@Override
			public void accept(ResultCommandValue value) {
				String message = null;
				boolean check = false;
				CommandRequestModel commandRequestModel = null;
				if (value == null)
					message = "Empty result";
				else {
					check = true;
					commandRequestModel = value.getCommandRequestModel();
					if (commandRequestModel == null)
						message = "No command request created";
					else
						message = String.format("%s--->%s[%s]", commandRequestModel.getCommandString(),
								value.isSuccess(), value.getMessage());
				}
				Log.e("SMCService", "message " + message);
				// From here message holds the result's own message rather than the formatted log
				// line; for a null value it keeps "Empty result".
				message = value == null ? message : value.getMessage();
				if (value != null && value.isSuccess() == false) {
					if (message.contains(":") == true) {
						// A failure keeps only the text before the first colon and clears check,
						// so the what=2 message is sent.
						message = message.split(":")[0];
					}
					check = false;
				}
				if (check == true) {
					Message message1 = new Message();
					message1.what = 1;
					// A pending value in a state other than PENDING is sent with arg1 still 0 and
					// obj still null.
					if (value instanceof PendingResultCommandValue) {
						if (((PendingResultCommandValue) value).getState() == PendingResultCommandValue.PendingStateEnum.PENDING) {
							message1.arg1 = 6;
							message1.obj = "Bạn có muốn đặt lịch " + commandRequestModel.getCommandString() + " không";
						}
					} else {
						message1.arg1 = 7;
						message1.obj = message;
					}
					ApplicationService.speechTextHandler.sendMessage(message1);
				} else {
					Message message1 = new Message();
					message1.what = 2;
					ApplicationService.speechTextHandler.sendMessage(message1);
				}
			}
		};
	}

	/**
	 * Registers eight steps in this order: split characters, lowercase, date normalisation,
	 * text-to-number, time normalisation, date normalisation again, text-to-unit, and accent
	 * removal. Lowercasing comes before the date, number and time steps, and accent removal is
	 * registered last.
	 */
	private static final CommandTextProcesser initDefaultCommandTextProcesser() {
		CommandTextProcesserAdvance commandTextProceser = new CommonTextProcesserAdvance();
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NormalInputUtils.normalInputSplitChar(text);
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return text.toLowerCase();
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return DateUtils.dateToNormal(text);
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NumberUtils.textToNumber(text);
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return TimeUtils.timeToNormal(text);
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return DateUtils.dateToNormal(text);
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NormalInputUtils.textToUnit(text);
			}
		});
		commandTextProceser.addTextProcesser(new TextProcesser() {
			@Override
			public String apply(String text) {
				return NormalInputUtils.deAccentConvert(text);
			}
		});
		return commandTextProceser;
	}

	/**
	 * Queues one sample command on the command thread with completedHandler, so start() must have
	 * set both static fields first.
	 */
	public static final void testCommands() {
		String commandInput[] = {"tiếp khách"};
		homeCommandThread.addCommands(commandInput, completedHandler);
	}

	public static SyncSession syncSession() {
		return null;
	}
}
