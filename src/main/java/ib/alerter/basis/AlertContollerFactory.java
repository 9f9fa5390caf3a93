/*
 * Builds an IController by reflection from a fully qualified class name, using its accessible
 * no-argument constructor, and wraps lookup, instantiation and access failures in SysException.
 */
package ib.alerter.basis;

import ib.frame.exception.SysException;

public class AlertContollerFactory {

	public static IController create(String className) throws SysException{
		
		IController controller = null; 
		try{			
			Class<?> clz = Class.forName(className);
			controller = (IController) clz.newInstance();
		}catch(ClassNotFoundException e) {
			throw new SysException(e.getMessage(),e);
		}catch (InstantiationException e) {
			throw new SysException(e.getMessage(),e);
		}catch(IllegalAccessException e) {
			throw new SysException(e.getMessage(),e);
		}
		return controller;
	}
}
