/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls.
 */
package ib.frame.conf;

import ib.frame.exception.IBException;

public class ConfigurationException extends IBException {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
