/*
 * Shutdown thread that, when the JVM exits, calls shutdown on the BridgeAlerter it was given; for
 * any other object it only prints.
 */
package ib.alerter.main;

public class BridgeAlerterShutdownHook extends Thread {

	private Object 				mainApp	= null;

	public BridgeAlerterShutdownHook(Object o) {

		mainApp = o;
		setName("ASDHK");
	}

	public void run() {

		System.out.println("ShutdownHookThread 실행");
		
		if ( mainApp instanceof BridgeAlerter ) {
			((BridgeAlerter) mainApp).shutdown();	
		}
		
		System.out.println("ShutdownHookThread 실행 종료");
		
	}
	
	
}
