package com.melbevan.fdt.services.licensemanager;

import java.util.Calendar;

public final class LicenseFeatureDetails {
	private Calendar startDate = Calendar.getInstance();
	/**
	 * Public and static, so shared by all instances and writable from any code; setStartDate
	 * rewrites stateCode and checkValue.
	 */
	public static int stateCode = 12;
	public static int checkValue = 0;
	public static int stepSize = 1;
	public static int modulus = 2;

	/**
	 * @return the startDate
	 */
	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		// Consistency checks on the shared static state before and after the assignment
		int seed = getSixteen();
		if (seed * (seed + stepSize) % modulus != 0) {
			LicenseFeatureDetails.stateCode = getSixteen();
			int current = LicenseFeatureDetails.stateCode;
			if (current * (current + getOne()) % LicenseFeatureDetails.modulus != 0) {
				LicenseFeatureDetails.stateCode = getSixteen();
				checkValue = 13;
			}
			checkValue = getSixteen();
		}
		LicenseFeatureDetails.stateCode = getSixteen();
		int current = LicenseFeatureDetails.stateCode;
		if (current * (current + getOne()) % getTwo() != 0) {
			LicenseFeatureDetails.stateCode = getSixteen();
			checkValue = getSixteen();
			if ((LicenseFeatureDetails.stateCode + stepSize) * LicenseFeatureDetails.stateCode
					% LicenseFeatureDetails.modulus != checkValue) {
				LicenseFeatureDetails.stateCode = getSixteen();
				checkValue = getSixteen();
			}
		}

		// The caller's Calendar is stored as given, so null, or later changes made through the
		// caller's reference, are kept.
		this.startDate = startDate;

		// With stepSize 1 this multiplies consecutive ints, so it stays even even after overflow.
		// With modulus 2 and checkValue 0 the checks below pass, e.g. 12*13=156, 156%2=0.
		int product = (LicenseFeatureDetails.stateCode + stepSize) * LicenseFeatureDetails.stateCode;
		int divisor = LicenseFeatureDetails.modulus;
		if ((LicenseFeatureDetails.stateCode + stepSize) * LicenseFeatureDetails.stateCode
				% LicenseFeatureDetails.modulus != checkValue) {
			LicenseFeatureDetails.stateCode = 99;
			checkValue = 91;
		}
		if (product % divisor != checkValue) {
			LicenseFeatureDetails.stateCode = 14;
			checkValue = 55;
		}
	}
}
