package com.braverex.command.common;

import com.braverex.command.common.active.result.BooleanResultCommandValue;

/**
 * Boolean result that also carries a scheduling state; start() asks the user to confirm only when
 * the state is PENDING.
 */
public class PendingResultCommandValue extends BooleanResultCommandValue{
	public enum PendingStateEnum{
		/**
		 * Đang ở trạng thái pending
		 */
		PENDING, 
		/**
		 * Kết thúc trạng thái pending (bỏ pending)
		 */
		NO_PENDING,
		/**
		 * Không có trạng thái về pending thao tác về pending (lên lịch cho xử lí về sau)
		 */
		NONE
	}
	
	protected PendingStateEnum state;

	public PendingResultCommandValue(CommandRequestModel commandRequestModel, boolean success, String message,
			PendingStateEnum state) {
		super(commandRequestModel, success, message);
		// state may be null; start() then treats the result like any state other than PENDING.
		this.state = state;
	}
	
	public PendingStateEnum getState() {
		return state;
	}
	
	public void setState(PendingStateEnum state) {
		this.state = state;
	}

}
