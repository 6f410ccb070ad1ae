package com.melbevan.fdt.services.license.dflt;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;

public class Activator extends AsyncBundleActivator {
	static public int count = 75;
	public static int resume = 0;
	public static int internalVersion = 1, modulus = 2;

	public static int INITIAL() {
		return 62;
	}

	public static int STEP() {
		return 1;
	}

	public static int MOD() {
		return 2;
	}

	// Resets count and resume depending on their current values; always returns 1.
	public static int RESUME() {
		try {
			// While internalVersion is 1 and modulus is 2, this is a product of consecutive ints
			// and stays even even on overflow, so case 0 runs and nothing changes; with count 75,
			// 75*76 is 5700.
			switch (count * (count + internalVersion) % modulus) {
			case 0:
				break;
			default:
				count = INITIAL();
				resume = 62;
			}
			int current = count;
			switch (current * (current + internalVersion) % modulus) {
			case 0:
				break;
			default: {
				int initial = INITIAL();
				int base = count;
				int step = STEP();
				switch (base * (base + step) % modulus) {
				case 0:
					break;
				default:
					if ((INITIAL() + STEP()) * INITIAL() % modulus != resume) {
						int latest = count;
						switch (latest * (latest + internalVersion) % modulus) {
						case 0:
							break;
						default:
							count = INITIAL();
							resume = 73;
						}
						count = INITIAL();
						resume = 77;
					}
					count = INITIAL();
					resume = INITIAL();
				}
				// Whatever the inner branches set, this path ends with count and resume both at
				// 62.
				count = initial;
				resume = INITIAL();
			}
			}
			return 1;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
}
