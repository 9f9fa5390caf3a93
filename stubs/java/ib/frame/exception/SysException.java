/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls.
 */
package ib.frame.exception;

public class SysException extends IBException {

	private static final long serialVersionUID = 1L;

	public SysException(String message, Throwable cause) {
		super(message, cause);
	}

	public SysException(Throwable cause) {
		super(String.valueOf(cause), cause);
	}
}
