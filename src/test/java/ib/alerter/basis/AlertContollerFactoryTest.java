/*
 * Checks that create builds an instance of the class named by its full name, and that it throws
 * SysException for a name that has no class.
 */
package ib.alerter.basis;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ib.frame.exception.SysException;

import org.junit.Test;

public class AlertContollerFactoryTest {

	@Test
	public void createsTheNamedControllerAndRefusesAnUnknownClass() throws Exception {
		assertTrue(AlertContollerFactory.create("ib.alerter.basis.BasisController") instanceof BasisController);
		assertThrows(SysException.class, () -> AlertContollerFactory.create("ib.alerter.basis.NoSuchController"));
	}
}
