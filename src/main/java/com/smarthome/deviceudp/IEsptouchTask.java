package com.smarthome.deviceudp;

import java.util.List;

/**
 * An Esptouch procedure. Call {@link #executeForResult()} or
 * {@link #executeForResults(int)} to start the procedure, or set a listener
 * using {@link #setEsptouchListener(IEsptouchListener)} to be notified of
 * each generated result.
 *
 * @see IEsptouchResult
 */
public interface IEsptouchTask {

	/**
	 * Interrupt the esptouch task.
	 */
	void interrupt();

	/**
	 * check whether the esptouch task is cancelled
	 * 
	 * @return whether the esptouch task is cancelled, true if it is cancelled
	 */
	boolean isCancelled();

	/**
	 * Execute the Esptouch task for a certain number of the result.
	 * 
	 * @param expectTaskResultCount
	 *            the expected number of results
	 * @return the list of results
	 * @throws RuntimeException
	 */
	List<IEsptouchResult> executeForResults(int expectTaskResultCount)
			throws RuntimeException;

	/**
	 * Execute the Esptouch task until one Esptouch result has been received.
	 * Call {@link IEsptouchResult#isSuc()} of the result to check it.
	 * 
	 * @return the result of the esptouch task
	 * @throws RuntimeException
	 */
	IEsptouchResult executeForResult() throws RuntimeException;

    /**
     * set an instance of IEsptouchListener to listen the generated result instead of waiting for the task returned.
     * @param esptouchListener the listener will be called back when the result is generated.
     */
    void setEsptouchListener(IEsptouchListener esptouchListener);

}
