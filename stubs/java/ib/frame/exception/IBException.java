/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls.
 */
package ib.frame.exception;

public class IBException extends Exception {

	private static final long serialVersionUID = 1L;

	public IBException(String message, Throwable cause) {
		super(message, cause);
	}
}
