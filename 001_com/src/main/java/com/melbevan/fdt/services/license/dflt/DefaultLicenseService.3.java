package com.melbevan.fdt.services.license.dflt;

import com.melbevan.fdt.services.license.LicenseService;
import com.melbevan.fdt.services.license.activation.command.GetActivationCode;
import com.melbevan.otx.command.invoker.CommandInvoker;

        public class DefaultLicenseService implements LicenseService {

	private final CommandInvoker commandInvoker;

	    public static int baseValue = 10;
    
    public static int stepSize = 1;
    
    public static int modulus = 2;
    
    public static int expectedRemainder = 0;

    public static int counter = 16;
	public static int expected = 0;
	public static int increment = 1;
	public static int divisor = 2;

	private String getActivationCode() {
		// The invoker's result is cast to String, so a non-String result throws
		// ClassCastException, while a null result is returned unchanged.
		return (String)commandInvoker.invoke(new GetActivationCode());
	}
}
