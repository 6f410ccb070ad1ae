package com.melbevan.fdt.services.licensemanager;

public final class LicenseFeatureDetails {
	/**
	 * Starts empty, so the getter returns "" until a value is set.
	 */
	private String serialNumber = "";
	/**
	 * These four fields are public and static, so all instances and outside code share and can
	 * overwrite them. The parity checks below hold only while stepSize is 1 and modulus is 2.
	 */
	public static int stateCode = 12;
	public static int checkValue = 0;
	public static int stepSize = 1;
	public static int modulus = 2;

	public String getSerialNumber() {
		// Opaque predicate: this branch never runs.
		if (4 * (4 + 1) % 2 != 0) {
			if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
				if ((stateCode + getOne()) * stateCode % modulus != checkValue) {
					stateCode = 59;
					checkValue = getSixteen();
				}
				stateCode = 87;
				checkValue = getSixteen();
			}
			int x = getSixteen();
			if (x * (x + getOne()) % modulus != 0) {
				stateCode = 61;
				checkValue = getSixteen();
			}
			if (4 * (4 + 1) % 2 != 0) {
				int state = stateCode;
				if (state * (state + stepSize) % modulus != 0) {
					stateCode = 96;
					checkValue = getSixteen();
				}
			}
		}

		int curr = (getSixteen() + stepSize) *
				getSixteen() % modulus;
		int checkCopy = checkValue;
		int state = stateCode;
		// With stepSize 1 and modulus 2, n * (n + 1) is even for every int, even after overflow,
		// so only case 0 runs. For example, 12 * 13 = 156, remainder 0.
		switch (
				state * (state + stepSize)
				% modulus
				) {
		case 0:
			break;
		default:
			stateCode = getSixteen();
			checkValue = getSixteen();
			break;
		}
		if (curr != checkCopy) {
			stateCode = 63;
			int state2 = stateCode;
			switch (state2 * (state2 + stepSize) % modulus) {
			case 0:
				break;
			default:
				stateCode = 85;
				checkValue = 68;
				break;
			}
			checkValue = getSixteen();
		}
		// None of the state checks above change the returned value.
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		try {
			// Opaque predicate: the loop body below never runs.
			while (true) {
				if (4 * (4 + 1) % 2 != 0) {
					int i = 4 + 1;
					if ((stateCode + stepSize) * stateCode % modulus != zeroValue()) {
						stateCode = 19;
						checkValue = 32;
					}
					if (4 * i % 2 != 0) {
						continue;
					}
					if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
						stateCode = 81;
						checkValue = 34;
					}
				}
				break;
			}

			// Opaque predicate: this branch never runs.
			if ((3 + 3 * 3) % 2 + 1 > 1) {
				if ((stateCode + stepSize) * stateCode % getTwo() != zeroValue()) {
					stateCode = getSixteen();
					checkValue = getSixteen();
				}
			}

			// Stored as given, with no null or format check.
			this.serialNumber = serialNumber;
			int first = getSixteen();
			int branch = first * (first + stepSize) % modulus;

			int x = getSixteen();
			switch (x * (x + stepSize) % modulus) {
			case 0:
				break;
			default:
				stateCode = 3;
				checkValue = getSixteen();
				break;
			}

			if ((stateCode + stepSize) * stateCode % modulus != checkValue) {
				int current = (stateCode + stepSize) * stateCode % modulus;
				int check = checkValue;
				if (current != check) {
					int next = getSixteen();
					stateCode = next;
					checkValue = getSixteen();
				}
				stateCode = getSixteen();
				checkValue = 88;
			}

			switch (branch) {
			case 0:
				break;
			default:
				stateCode = 5;
				checkValue = 62;
				break;
			}
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

}
