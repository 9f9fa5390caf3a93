/*
 * Lazily creates one shared fault queue on "que/eb_fault.que" and replaces it with a new one when
 * it is found closed.
 */
package ib.alerter.queue;

import ib.frame.collection.IBFlexNIOQue;
import ib.frame.exception.SysException;

public class FaultQueFactory {

	private static volatile IBFlexNIOQue faultQueInstance = null;

	public static IBFlexNIOQue getFaultQueInstance() throws SysException {

		if (faultQueInstance == null || faultQueInstance.isClosed()) {

			synchronized(FaultQueFactory.class){
				
				// The check is repeated under the lock so that concurrent callers who both saw a
				// null or closed queue open only one replacement.
				if (faultQueInstance == null || faultQueInstance.isClosed()) {
					faultQueInstance = new IBFlexNIOQue("que/eb_fault.que");
				}
			}
			
		}

		return faultQueInstance;
	}
}
