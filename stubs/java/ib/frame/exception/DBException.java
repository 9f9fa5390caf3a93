/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls.
 */
package ib.frame.exception;

public class DBException extends IBException {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message, null);
	}

	public DBException(Throwable cause) {
		super(String.valueOf(cause), cause);
	}
}
