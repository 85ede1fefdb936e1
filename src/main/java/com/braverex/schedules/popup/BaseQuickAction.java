package com.braverex.schedules.popup;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.PopupWindow;

/**
 * Popup that closes itself 5 seconds after startTimer() and reports a dismiss to its listener only
 * when no action was taken.
 */
public class BaseQuickAction extends PopupWindows implements PopupWindow.OnDismissListener {

	protected CountDownTimer timer;

	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private boolean mDidAction;

	
	//Constructors

	public BaseQuickAction(Context context) {
		super(context);
	}
	
	/**
	 * Only builds the countdown and does not start it; it runs once startTimer() is called. Before
	 * this has run, the timer methods do nothing.
	 */
	@Override
	public void show(){
		//Create a timer that dismisses the popup after 5 seconds
		cancelTimer();
		timer = new CountDownTimer(5000, 5000) {
		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish() {
		     	dismiss();
		     }
		  };
	}
	
	public void cancelTimer(){
		if(timer != null){
			timer.cancel();
		}
	}
	
	/**
	 * Cancels first so every call restarts the full 5-second countdown.
	 */
	public void startTimer(){
		if(timer != null){
			timer.cancel();
			timer.start();
		}
	}

	/**
	 * Set listener for action item clicked.
	 *
	 * @param listener Listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * Set listener on window dismissed.
	 *
	 * @param listener
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		// this is passed as a PopupWindow.OnDismissListener, so the call goes to the inherited
		// overload rather than back into this method.
		setOnDismissListener(this);

		mDismissListener = listener;
	}

	public void setRootViewId(int id) {
	}

	/**
	 * Listener for item click
	 *
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(BaseQuickAction source, int pos,
                                         int actionId);
	}

	/**
	 * Listener for window dismiss
	 * 
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
}
