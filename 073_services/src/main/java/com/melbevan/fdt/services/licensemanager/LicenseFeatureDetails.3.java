package com.melbevan.fdt.services.licensemanager;

/**
 * The static fields are shared by every instance, so a call on one object changes the state that
 * the others then check.
 */
public final class LicenseFeatureDetails {

	private int count;
	private int availableAcquisitionCount;

	// Shared state that the accessors check and rewrite on every call.
	public static int stateCode = 12;

	public static int checkValue = 0;

	public static int stepSize = 1;

	public static int modulus = 2;

	public void setCount(int count) {
		// With stepSize 1 and modulus 2 this multiplies two consecutive integers and takes the
		// result mod 2. For example, 12 * 13 = 156 and 156 % 2 = 0. Int overflow keeps the parity,
		// so the result stays 0 while those two fields keep their values.
		if (stateCode * (stateCode + stepSize) % modulus != 0) {
			stateCode = 0;
			checkValue = 41;
		}

		// The count is stored before the state checks, and those checks only touch the static
		// fields.
		this.count = count;
		int value = nextStateValue();

		if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
			stateCode = 46;
			checkValue = 35;
		}

		if (value * (value + stepSize) % modulus != 0) {
			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = nextStateValue();
				int nextCheck = nextStateValue();
				if (stateCode * (stateCode + stepSizeValue()) % modulus != 0) {
					if (stateCode * (stateCode + stepSize) % modulus != 0) {
						stateCode = 5;
						checkValue = 14;
					}
					stateCode = nextStateValue();
					checkValue = 73;
				}
				checkValue = nextCheck;
			}

			stateCode = 17;
			if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
				stateCode = 78;
				checkValue = 22;
			}
			checkValue = 73;
		}
	}

	public int getAvailableAcquisitionCount() {
		if ((stateCode + stepSize) * stateCode % modulus != expectedValue()) {
			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
				int value = nextStateValue();
				if (value * (value + stepSize) % modulus != 0) {
					stateCode = 41;
					checkValue = 84;
				}
			}

			// the sum is taken before stateCode may be replaced below
			int sum = stateCode + stepSize;
			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
			}

			if (sum * stateCode % modulus != checkValue) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
				if (stateCode * (stateCode + stepSize) % modulus != 0) {
					stateCode = nextStateValue();
					checkValue = 93;
				}
			}

			if (stateCode * (stateCode + stepSize) % modulus != 0) {
				stateCode = 11;
				checkValue = nextStateValue();
			}

			stateCode = nextStateValue();
			checkValue = nextStateValue();
		}

		// The returned value does not depend on the state checks.
		return availableAcquisitionCount;
	}

	public void setAvailableAcquisitionCount(int availableAcquisitionCount) {
		// m is taken before stateCode may be replaced below, so the later test uses the entry
		// value.
		int m = (stateCode + stepSize) * stateCode % modulus;

		if ((stateCode + stepSize) * stateCode % modulusValue() != checkValue) {
			stateCode = 49;
			checkValue = nextStateValue();
		}

		if (m != checkValue) {
			stateCode = 63;
			checkValue = nextStateValue();
			int value = nextStateValue();
			if ((value + stepSize) * nextStateValue() % modulus != checkValue) {
				stateCode = nextStateValue();
				checkValue = nextStateValue();
				if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
					stateCode = 53;
					checkValue = nextStateValue();
				}
				if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
					stateCode = nextStateValue();
					checkValue = nextStateValue();
				}
			}
		}

		// Stored only after the state checks have run.
		this.availableAcquisitionCount = availableAcquisitionCount;
	}

}
