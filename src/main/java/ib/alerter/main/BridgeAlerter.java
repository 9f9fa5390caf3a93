/*
 * Boots the alerter daemon: main sets up log4j, builds a BridgeAlerter and calls start, exiting
 * with status 1 if construction or start throws. Construction registers a JVM shutdown hook first,
 * then reads "bridge.cf" and has AlertContollerFactory build the controller whose class name is
 * configured. start hands control to that controller, and shutdown, reached through the hook, sets
 * the static isShutdown flag and stops the controller.
 */
package ib.alerter.main;

import ib.alerter.basis.AlertContollerFactory;
import ib.alerter.basis.IController;
import ib.frame.conf.IBConfiguration;
import ib.frame.exception.IBException;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BridgeAlerter {

	static final Logger logger = LoggerFactory.getLogger(BridgeAlerter.class);
	
	public static boolean isShutdown = false;
	
	private IBConfiguration bridgeConf = null;
	
	private IController alertController = null;
	
	private String alertControllerName = null;
	
	public BridgeAlerter() throws IBException{
		init();
	}
	
	public void init() throws IBException{
		registerShutdownHook();
		initConfiguration();
		logger.debug("BridgeAlerter is initiated.");
	}
	
	/**
	 * The hook is registered before configuration is read, so it also runs on the System.exit(1)
	 * that follows a failed configuration load.
	 */
	private void registerShutdownHook(){
		Runtime.getRuntime().addShutdownHook(new BridgeAlerterShutdownHook(this));
	}
	
	private void initConfiguration() throws IBException{
		bridgeConf = IBConfiguration.getInstance("bridge.cf");
		// With no "bridge.alerter.name" entry, the controller class defaults to
		// ib.alerter.basis.BasisController.
		alertControllerName = bridgeConf.get("bridge.alerter.name","ib.alerter.basis.BasisController");
		alertController = AlertContollerFactory.create(alertControllerName);
	}
	
	/**
	 * Calls the controller's start and then its run, both on the caller's thread.
	 */
	public void start() throws IBException{
		alertController.start();
		logger.info("Alerter daemon started.");
		alertController.run();
	}
	
	public void shutdown(){
		isShutdown = true;
		// The check is needed because the hook can fire before alertController is set, for example
		// when the factory throws and main calls System.exit(1).
		if (alertController != null) {
			alertController.shutdown();
		}
		logger.error("BridgeAlerter shutdowned.");
	}

	public static void main(String[] args) {
		
		BridgeAlerter bridgeAlerter = null;
		
		// log4j re-reads this properties file periodically, so logging levels can change while the
		// daemon runs.
		PropertyConfigurator.configureAndWatch("conf/log4j_alerter.properties");
		
		try {
			
			bridgeAlerter = new BridgeAlerter();
			bridgeAlerter.start();
			
		} catch (IBException e) {
			logger.error("BridgeAlerter initialization fail, shutdown start",e);
			System.exit(1);
		} catch (Exception e) {
			logger.error("BridgeAlerter initialization fail, shutdown start",e);
			System.exit(1);
		}
		
	}


}
