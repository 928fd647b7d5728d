/*
 * Lists the states a task passes through. isFailure and isFinished compare ordinals, so the
 * failure values must stay declared last.
 */
package de.evlator.schlankfit.http;

public enum HttpClientTaskState {
	None,
	Pending,
	Loading,
	Processing,
	Done,
	Cancelled,
	FailureNetworkDown,
	FailureNonOkStatusCodeReceived,
	FailureProcessing,
	FailureUnknown;
	
	public boolean isDone() {
		return this == Done;
	}
	
	public boolean isCancelled() {
		return this == Cancelled;
	}
	
	public boolean isFailure() {
		return this.ordinal() >= FailureNetworkDown.ordinal();
	}
	
	/**
	 * True for Cancelled and the four failure states; Done itself is not counted.
	 */
	public boolean isFinished() {
		return this.ordinal() > Done.ordinal();
	}
}
