package com.melbevan.fdt.hmi.tools.systemselect;

import java.util.List;

/**
 * Description - This listener is called with list of selected modules for
 * re-testing the self-test.
 */
public interface RetestSelftestListener {

	/**
	 * Description - Used to notify the Module selected for the re-testing the
	 * self-test.
	 */
	void retestSelectedModule(List<String> modules);
}
