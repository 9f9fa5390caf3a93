package ib.alerter.basis;

import ib.frame.exception.IBException;

/**
 * Implementations are built by AlertContollerFactory from a class name, so they need a public
 * no-argument constructor.
 */
public interface IController {

	/**
	 * Alerter Start
	 * @throws IBException 
	 */
	public boolean start() throws IBException;
	
	/**
	 * Alerter Shutdown
	 */
	public boolean shutdown();
	
	/**
	 * Alerter Run
	 */
	public void run();
}
