/*
 * Starts the default license bundle: once a command invoker, a notifier and a global settings
 * service are present, the nested callback builds one license manager on the CommandInvoker, hooks
 * it and a subscription service to PROXY and USER push notifications through that invoker, and
 * registers the license manager, license, subscription and configurator services with the OSGi
 * bundle context. Around that path sit public, mutable static int fields and methods that test n *
 * (n + 1) modulo a divisor against an expected remainder and overwrite the fields when they
 * differ. servicesAvailable runs such tests between its registration steps, but none of them
 * guards a service call. Checked exceptions pass out unchanged through generic rethrow helpers.
 */
package com.melbevan.fdt.services.license.dflt;

import com.melbevan.otx.command.invoker.CommandInvoker;
import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.Initializer;
import com.melbevan.otx.services.config.GlobalSettingsService;
import com.melbevan.otx.services.notifier.Notifier;

import org.osgi.framework.BundleContext;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;
import com.melbevan.fdt.services.license.LicenseService;
import com.melbevan.fdt.services.license.config.LicenseManagerConfigurator;
import com.melbevan.fdt.services.license.dflt.config.DefaultLicenseManagerConfigurator;
import com.melbevan.fdt.services.license.dflt.manager.DefaultLicenseManagerService;
import com.melbevan.fdt.services.licensemanager.LicenseManagerService;
import com.melbevan.fdt.services.licensemanager.SubscriptionService;
import com.melbevan.otx.osgi.utils.json.OsgiJsonSerializerDeserializer;
import com.melbevan.otx.services.notifier.PushNotificationType;
import com.melbevan.otx.services.notifier.command.RegisterPushNotificationListener;
import java.util.Hashtable;
import java.util.Map;

/**
 * Bundle entry point: startBundle only hands the initializer a callback and the service types to
 * wait for, and the service-dependent work sits in ServiceWaitCallbackImpl. The static fields here
 * are public and non-final, so any code can change them between calls, and the state methods below
 * read and overwrite them as shared state.
 */
public class Activator extends AsyncBundleActivator {
    // Guard counters shared with the rest of the class.
    public static int firstGuardSeed = 52;
    public static int firstGuardRemainder = 0;
    public static int firstGuardModulus = 2;
    public static int firstGuardIncrement = 1;
    public static int secondGuardSeed = 75;
    public static int secondGuardRemainder = 0;
    public static int secondGuardIncrement = 1;
    public static int secondGuardModulus = 2;

    /**
     * Does not wait for the services itself. servicesAvailable later fetches CommandInvoker by its
     * class key from the map it receives, so that service is read by key and not by its slot in
     * the array. Notifier and GlobalSettingsService are awaited as preconditions only, since
     * nothing in the callback reads them from the map.
     */
    public void startBundle(BundleContext context, Initializer initializer) {
        try {
            ServiceWaitCallbackImpl impl = new ServiceWaitCallbackImpl();
            // Raw Class array sized to the three required services. Adding a dependency means
            // raising the size and filling the new slot, or the extra entry will not be awaited.
            Class[] cs = new Class[3];
            cs[0] = CommandInvoker.class;
            cs[1] = Notifier.class;
            cs[2] = GlobalSettingsService.class;
            // Any Throwable from registering the wait, checked or not, goes to the catch below.
            initializer.waitForServices(impl, cs);
        } catch (Throwable thrown) {
            // Pass any exception on unchanged, checked or not.
            throw sneakyRethrow(thrown);
        }
    }
	/**
	 * State for RESUME. count starts at 75 and resume at 0. RESUME reads count and may overwrite
	 * both.
	 */
	static public int count = 75;
	public static int resume = 0;
	/**
	 * internalVersion is the +1 offset and modulus the divisor in the n * (n + 1) % modulus tests
	 * used here and in the other state methods. The product of two consecutive ints is even, also
	 * after int overflow, so those tests give 0 while modulus is 2. A modulus of 0 would make each
	 * such test throw ArithmeticException.
	 */
	public static int internalVersion = 1, modulus = 2;

	/**
	 * Returns 62, the reset value RESUME writes to count and, on its nested path, to resume. It
	 * also feeds that path's (62 + 1) * 62 test.
	 */
	public static int INITIAL() {
		return 62;
	}

	/**
	 * Returns 1, the offset RESUME's inner test uses instead of internalVersion. Both are 1, so
	 * the two tests compute the same product.
	 */
	public static int STEP() {
		return 1;
	}

	/**
	 * Returns 2, the same as the modulus field's starting value. RESUME divides by the field and
	 * not by this method, so changing the field does not change this result.
	 */
	public static int MOD() {
		return 2;
	}

	// Resets count and resume depending on their current values; always returns 1.
	public static int RESUME() {
		try {
			// Trace with the starting values: 75 * 76 = 5700 and 5700 % 2 = 0, so case 0 leaves
			// count and resume as they are. Only a non-zero remainder would set count to 62 and
			// resume to 62.
			switch (count * (count + internalVersion) % modulus) {
			case 0:
				break;
			default:
				count = INITIAL();
				resume = 62;
			}
			// Re-reads count after the possible reset above. With modulus 2, 62 * 63 = 3906 is
			// also even, so this test lands on case 0 and the nested block is skipped.
			int current = count;
			switch (current * (current + internalVersion) % modulus) {
			case 0:
				break;
			default: {
				// initial keeps the value INITIAL() returns before any of the nested writes, and
				// it is what count ends up holding when this block finishes.
				int initial = INITIAL();
				int base = count;
				int step = STEP();
				switch (base * (base + step) % modulus) {
				case 0:
					break;
				default:
					// (62 + 1) * 62 = 3906 and 3906 % 2 = 0, so this compares 0 with resume. It
					// takes the branch only when resume is non-zero at this point.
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
				// Whatever the nested steps wrote, count ends as initial (62) and resume as 62.
				// The earlier writes of 73 and 77 are overwritten here.
				count = initial;
				resume = INITIAL();
			}
			}
			// Returns 1 on each path that completes. The only other exit is the rethrow below.
			return 1;
		} catch (Throwable undeclared) {
			// Any Throwable, for instance an ArithmeticException from a zero modulus, leaves
			// unchanged through rethrow.
			throw rethrow(undeclared);
		}
	}
	/**
	 * Shared by computeStateCode, runStateMachine2 and runStateMachineSafely. Each computes
	 * (counter + step) * counter % modulus and, when that differs from expectedParity, overwrites
	 * both fields. counter starts at 75, expectedParity at 0 and step at 1.
	 */
	public static int counter = 75;
	public static int expectedParity = 0;
	public static int step = 1;

	// Resets counter through a failing array allocation, then returns 43.
	public static int computeStateCode() {
		// Each catch below stores its exception in one of the four locals and breaks to a labelled
		// block. The code after that block throws the exception again, and the chain ends at throw
		// outerError or throw rootError, so any exception caught inside reaches the caller
		// unchanged through rethrow.
		try {
			Exception rootError;
			rootBlock: {
				Exception outerError;
				outerBlock: {
					Exception innerError;
					innerBlock: {
						Exception nestedError;
						nestedBlock: {
							try {
								int size;
								try {
									try {
										try {
											// size is -1 on the only path through here, which
											// makes the allocation in probeLoop fail.
											size = -1;
										} catch (Exception caught) {
											innerError = caught;
											break innerBlock;
										}
									} catch (Exception caught) {
										nestedError = caught;
										break nestedBlock;
									}
								} catch (Exception caught) {
									rootError = caught;
									break rootBlock;
								}
								probeLoop: while (true) {
									try {
										while (true) {
											int[] probe;
											try {
												// new int[-1] throws NegativeArraySizeException, an
												// unchecked Exception. So on the first pass the
												// catch runs, sets counter to initialState() (75)
												// and leaves probeLoop, and the lines after the
												// allocation are not reached.
												probe = new int[size];
											} catch (Exception caught) {
												Activator.counter = initialState();
												break probeLoop;
											}
											int[] probeCopy = probe;
											int current = Activator.counter;
											switch (current * (current + step) % modulus) {
												case 0:
													continue;
												default:
													break;
											}
											break;
										}
									} catch (Exception caught) {
										innerError = caught;
										break innerBlock;
									}
									try {
										int filler = (-34 - 118) * -95;
										Activator.counter = initialState();
										expectedParity = 86;
									} catch (Exception caught) {
										nestedError = caught;
										break nestedBlock;
									}
								}
							} catch (Exception caught) {
								outerError = caught;
								break outerBlock;
							}
							// Trace of mainLoop after the failed allocation: 4 * (4 + 1) % 2 is 20
							// % 2 = 0, so the first test breaks checkBlock. spinLoop leaves
							// spinBlock and then itself on the same test, exitBlock is left the
							// same way, and the method returns 43. counter ends at 75 and
							// expectedParity keeps its value.
							mainLoop: while (true) {
								checkBlock: {
									int product;
									int divisor;
									int current;
									try {
										try {
											while (true) {
												try {
													// 20 % 2 = 0 breaks checkBlock on the first pass, so
													// on this path product and divisor are not computed
													// and the parity checks below do not run.
													if (4 * (4 + 1) % 2 == 0) {
														break checkBlock;
													}
												} catch (Exception caught) {
													innerError = caught;
													break innerBlock;
												}
												// (3 + 9) % 2 = 0, so remainder + 1 == 1 holds
												// whenever this line runs.
												int remainder = (3 + 3 * 3) % 2;
												try {
													if (remainder + 1 == 1) {
														int currentValue = Activator.counter;
														product = currentValue * (currentValue + step);
														divisor = getModulus();
														break;
													}
												} catch (Exception caught) {
													innerError = caught;
													break innerBlock;
												}
											}
										} catch (Exception caught) {
											nestedError = caught;
											break;
										}
										current = Activator.counter;
									} catch (Exception caught) {
										rootError = caught;
										break rootBlock;
									}
									int parity;
									try {
										// With step 1 this is counter * (counter + 1), which is
										// even for every int counter. So parity % modulus is 0
										// while modulus is 2, and the reset to 49 and 46 is passed
										// over.
										parity = current * (current + step);
									} catch (Exception caught) {
										outerError = caught;
										break outerBlock;
									}
									parityBlock: {
										try {
											switch (parity % modulus) {
												case 0:
													break parityBlock;
												default:
													break;
											}
										} catch (Exception caught) {
											rootError = caught;
											break rootBlock;
										}
										try {
											int filler = (103 + 36) * -37;
											Activator.counter = 49;
											expectedParity = 46;
										} catch (Exception caught) {
											outerError = caught;
											break outerBlock;
										}
									}
									try {
										int sum;
										try {
											sum = Activator.counter + step;
										} catch (Exception caught) {
											innerError = caught;
											break innerBlock;
										}
										try {
											// Compares (counter + 1) * counter % modulus, which is
											// 0 while modulus is 2, with expectedParity. A
											// non-zero expectedParity triggers the reset of
											// counter to 75 and of expectedParity to 56.
											if (sum * Activator.counter % modulus != expectedParity) {
												try {
													int filler = (84 + 48) * -41;
													Activator.counter = initialState();
												} catch (Exception caught) {
													innerError = caught;
													break innerBlock;
												}
												expectedParity = 56;
											}
											// product and divisor come from the loop above:
											// counter * (counter + 1) and getModulus(), which is
											// 2. A residue of 0 leaves checkBlock and skips the
											// final resets.
											int residue = product % divisor;
											try {
												switch (residue) {
													case 0:
														break checkBlock;
													default:
														break;
												}
											} catch (Exception caught) {
												innerError = caught;
												break innerBlock;
											}
										} catch (Exception caught) {
											nestedError = caught;
											break;
										}
									} catch (Exception caught) {
										rootError = caught;
										break rootBlock;
									}
									try {
										int base = 91 - 75;
										int currentValue = Activator.counter;
										switch (currentValue * (currentValue + step) % modulus) {
											case 0:
												break;
											default:
												{
													int filler = 1 + 2;
													Activator.counter = initialState();
													expectedParity = initialState();
													break;
												}
										}
										try {
											try {
												int filler = base * 107;
												Activator.counter = initialState();
												expectedParity = 32;
											} catch (Exception caught) {
												nestedError = caught;
												break;
											}
										} catch (Exception caught) {
											rootError = caught;
											break rootBlock;
										}
									} catch (Exception caught) {
										outerError = caught;
										break outerBlock;
									}
								}
								// spinLoop ends on its first pass: 20 % 2 = 0 breaks spinBlock,
								// and the switch that follows breaks spinLoop itself.
								spinLoop: while (true) {
									spinBlock: {
										try {
											while (true) {
												switch (4 * (4 + 1) % 2) {
													case 0:
														break spinBlock;
													case 1:
														continue;
													default:
														break;
												}
												break;
											}
										} catch (Exception caught) {
											rootError = caught;
											break rootBlock;
										}
										try {
											while (true) {
												switch ((3 + 3 * 3) % 2 + 1) {
													case 0:
														continue spinLoop;
													case 1:
														break;
													default:
														continue;
												}
												break;
											}
										} catch (Exception caught) {
											outerError = caught;
											break outerBlock;
										}
									}
									try {
										try {
											try {
												switch (4 * (4 + 1) % 2) {
													case 0:
														break spinLoop;
													case 1:
														continue;
													default:
														break;
												}
											} catch (Exception caught) {
												innerError = caught;
												break innerBlock;
											}
										} catch (Exception caught) {
											rootError = caught;
											break rootBlock;
										}
									} catch (Exception caught) {
										outerError = caught;
										break outerBlock;
									}
									// Only reached when that switch does not break spinLoop. A
									// failed parity test here sets counter to 7 and expectedParity
									// to 75.
									while (true) {
										if ((Activator.counter + step) * Activator.counter
												% modulus != expectedParity) {
											int filler = 1 + 2;
											Activator.counter = 7;
											expectedParity = initialState();
										}
										try {
											try {
												switch ((3 + 3 * 3) % 2 + 1) {
													case 0:
														continue spinLoop;
													case 1:
														break;
													default:
														continue;
												}
												break;
											} catch (Exception caught) {
												nestedError = caught;
												break mainLoop;
											}
										} catch (Exception caught) {
											outerError = caught;
											break outerBlock;
										}
									}
									break;
								}
								try {
									// exitBlock is left at once because 20 % 2 = 0, which sends
									// control straight to return 43.
									exitBlock: {
										try {
											try {
												switch (4 * (4 + 1) % 2) {
													case 0:
														break exitBlock;
													case 1:
														continue;
													default:
														break;
												}
											} catch (Exception caught) {
												innerError = caught;
												break innerBlock;
											}
										} catch (Exception caught) {
											nestedError = caught;
											break;
										}
										while (true) {
											int seed;
											try {
												seed = 3 + 3 * 3;
											} catch (Exception caught) {
												innerError = caught;
												break innerBlock;
											}
											toggleLoop: while (true) {
												try {
													while (true) {
														switch ((3 + 3 * 3) % 2 + 1) {
															case 0:
																continue;
															case 1:
																break toggleLoop;
															default:
																break;
														}
														break;
													}
												} catch (Exception caught) {
													innerError = caught;
													break innerBlock;
												}
												try {
													while (true) {
														switch (4 * (4 + 1) % 2) {
															case 0:
																break;
															case 1:
																continue toggleLoop;
															default:
																continue;
														}
														break;
													}
												} catch (Exception caught) {
													nestedError = caught;
													break mainLoop;
												}
												break;
											}
											int seedParity;
											try {
												// seed is 3 + 3 * 3 = 12, so seedParity is 0 and the
												// switch on 1 ends this loop.
												seedParity = seed % 2;
											} catch (Exception caught) {
												innerError = caught;
												break innerBlock;
											}
											try {
												switch (seedParity + 1) {
													case 0:
														continue mainLoop;
													case 1:
														break;
													default:
														continue;
												}
												break;
											} catch (Exception caught) {
												nestedError = caught;
												break mainLoop;
											}
										}
									}
									try {
										try {
											// 43 is the only value this method returns. Every
											// other exit throws.
											return 43;
										} catch (Exception caught) {
											innerError = caught;
											break innerBlock;
										}
									} catch (Exception caught) {
										nestedError = caught;
										break;
									}
								} catch (Exception caught) {
									rootError = caught;
									break rootBlock;
								}
							}
						}
						// Reached by break nestedBlock. It throws nestedError, the catch stores it
						// as rootError, and throw rootError at the end passes it on unchanged.
						try {
							try {
								throw nestedError;
							} catch (Exception caught) {
								rootError = caught;
								break rootBlock;
							}
						} catch (Exception caught) {
							outerError = caught;
							break outerBlock;
						}
					}
					// Reached by break innerBlock. It does the same hand-over as above, turning
					// innerError into rootError.
					try {
						try {
							throw innerError;
						} catch (Exception caught) {
							rootError = caught;
							break rootBlock;
						}
					} catch (Exception caught) {
						outerError = caught;
					}
				}
				// Reached by break outerBlock from a catch that stored outerError, including the
				// fallback catch just above.
				throw outerError;
			}
			throw rootError;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

   /**
    * Both return statements return 0. With the starting values (counter 75, expectedParity 0) no
    * test fails and no field changes. If expectedParity is non-zero on entry, the first test sets
    * counter to 75 and expectedParity to 91. The verify step then sets both to 75, because the
    * remainder 0 still differs from 91 and then from 75.
    */
   public static int runStateMachine2()
   {
      outer: while (true) {
         // stage = 12 % 2 = 0, so the switch on stage + 1 takes case 1 and falls through to the
         // sum.
         int stage = (3 + 3 * 3) % 2;
         // (counter + 1) * counter is even, so while getModulus() returns 2 this is true only when
         // expectedParity is non-zero.
         if ((counter + step) * counter % getModulus() != expectedParity) {
            int filler = 1 + 2;
            int nextCounter = initialState();
            resetLoop: while (true) {
               // 12 % 2 + 1 = 1, so case 1 breaks the switch and the reset runs once before break
               // ends resetLoop.
               resetSwitch: switch ((3 + 3 * 3) % 2 + 1) {
                  case 0:
                     continue;
                  case 1:
                     break;
                  default:
                     while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                           case 0:
                              continue resetLoop;
                           case 1:
                              break resetSwitch;
                           default:
                              continue;
                        }
                     }
               }
               counter = nextCounter;
               expectedParity = 91;
               break;
            }
         }
         stageSwitch: switch (stage + 1) {
            case 0:
               continue;
            case 1:
               break;
            default:
               while (true) {
                  switch ((3 + 3 * 3) % 2 + 1) {
                     case 0:
                        continue outer;
                     case 1:
                        break stageSwitch;
                     default:
                        continue;
                  }
               }
         }
         // sum is read after any reset above, so product uses the current counter. With 75, sum is
         // 76 and product 76 * 75 = 5700.
         int sum = counter + step;
         checkLoop: while (true) {
            // 20 % 2 == 0 holds, so the branch is entered. Both halves of the condition are the
            // same test.
            if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
               checkSwitch: switch ((3 + 3 * 3) % 2 + 1) {
                  case 0:
                     continue;
                  case 1:
                     break;
                  default:
                     while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                           case 0:
                              continue checkLoop;
                           case 1:
                              break checkSwitch;
                           default:
                              continue;
                        }
                     }
               }
               // counterCopy pins counter before the switch below, which may overwrite it. product
               // is built from this copy and sum, not from the field's later value.
               int counterCopy = counter;
               int current = counter;
               // The remainder is 0 while modulus is 2, so case 0 is taken. The default path
               // overwrites counter and expectedParity several times.
               switch (current * (current + step) % modulus) {
                  case 0:
                     break;
                  default:
                     {
                        int recheck = counter;
                        switch (recheck * (recheck + step) % modulus) {
                           case 0:
                              break;
                           default:
                              {
                                 int filler = 1 + 2;
                                 counter = initialState();
                                 expectedParity = 65;
                                 break;
                              }
                        }
                        int filler = 1 + 2;
                        counter = 97;
                        expectedParity = 31;
                        int nextCounter = initialState();
                        switch (nextCounter * (nextCounter + step) % modulus) {
                           case 0:
                              break;
                           default:
                              {
                                 int spare = 1 + 2;
                                 counter = initialState();
                                 expectedParity = 76;
                                 break;
                              }
                        }
                        break;
                     }
               }
               verifyLoop: while (true) {
                  verifySwitch: switch (4 * (4 + 1) % 2) {
                     case 0:
                        break;
                     case 1:
                        continue;
                     default:
                        while (true) {
                           switch ((3 + 3 * 3) % 2 + 1) {
                              case 0:
                                 continue verifyLoop;
                              case 1:
                                 break verifySwitch;
                              default:
                                 continue;
                           }
                        }
                  }
                  int product = sum * counterCopy;
                  int mod = modulus;
                  // getDefaultOffset() supplies the expected remainder 0, so this test fails only
                  // if the remainder itself is non-zero, which needs a modulus other than 2.
                  if ((counter + step) * counter % modulus != getDefaultOffset()) {
                     int filler = 1 + 2;
                     counter = initialState();
                     expectedParity = 37;
                  }
                  // product % 2 is 0, so this runs only when expectedParity is non-zero. It then
                  // sets both fields to 75, and the inner test compares 0 with 75 and sets them to
                  // 75 again.
                  if (product % mod != expectedParity) {
                     int filler = (120 + 122) * 45;
                     counter = initialState();
                     expectedParity = initialState();
                     if ((counter + step) * counter % modulus != expectedParity) {
                        int spare = (-92 - 36) * -62;
                        counter = initialState();
                        expectedParity = initialState();
                     }
                     settleLoop: while (true) {
                        switch ((3 + 3 * 3) % 2 + 1) {
                           case 0:
                              continue;
                           case 1:
                              break;
                           default:
                              while (true) {
                                 switch ((3 + 3 * 3) % 2 + 1) {
                                    case 0:
                                       continue settleLoop;
                                    case 1:
                                       break settleLoop;
                                    default:
                                       continue;
                                 }
                              }
                        }
                        break;
                     }
                  }
                  // 12 % 2 + 1 = 1 breaks the switch, so the return after it ends the method with
                  // 0.
                  finishLoop: while (true) {
                     switch ((3 + 3 * 3) % 2 + 1) {
                        case 0:
                           continue;
                        case 1:
                           break;
                        default:
                           while (true) {
                              switch (4 * (4 + 1) % 2) {
                                 case 0:
                                    return 0;
                                 case 1:
                                    continue finishLoop;
                                 default:
                                    continue;
                              }
                           }
                     }
                     return 0;
                  }
               }
            }
         }
      }
   }

   /**
    * Returns 0, the expected remainder in runStateMachine2 and runStateMachineSafely. Any other
    * value would make their tests differ from the even product and reset counter.
    */
   public static int getDefaultOffset()
   {
      return 0;
   }

   /**
    * Returns 2 whenever it returns. Any Throwable, including an ArithmeticException from a zero
    * modulus, is passed on through rethrow. With counter 75 and expectedParity 0, the fields
    * change only through adjustLoop's writes, and those run only when modulus is not 2.
    */
   public static int runStateMachineSafely()
   {
      try {
         // seed = (75 + 1) * 75 = 5700 and is fixed, because it comes from initialState() rather
         // than counter. 5700 % 2 = 0 matches getDefaultOffset(), so adjustLoop is skipped while
         // modulus is 2.
         int seed = (initialState() + step) * initialState();
         int loopState;
         do {
            int base = 3 * 3;
            int product = (counter + step) * counter;
            int parity = product % modulus;
            // parity is 0 while modulus is 2, so this sets counter to 80 and expectedParity to 78
            // only when expectedParity is non-zero on entry.
            if (parity != expectedParity) {
               int filler = (53 + 16) * 10;
               counter = 80;
               expectedParity = 78;
            }
            // branch = (3 + 9) % 2 + 1 = 1, so the do-while ends here on its first pass. The
            // second test and loopState are not reached.
            int branch = (3 + base) % 2 + 1;
            if (branch == 1) {
               break;
            }
            if ((counter + step) * counter % modulus != expectedParity) {
               int filler = 1 + 2;
               counter = 44;
               expectedParity = initialState();
            }
            loopState = (3 + 3 * 3) % 2 + 1;
         } while (loopState != 1);

         int mod;
         while (true) {
            // 20 % 2 is 0, so the condition is false and mod takes modulus on the first pass.
            if (4 * (4 + 1) % 2 != 0) {
               if ((3 + 3 * 3) % 2 + 1 != 1) {
                  continue;
               }
            }
            mod = modulus;
            break;
         }

         if (seed % mod != getDefaultOffset()) {
            int filler = 1 + 2;
            counter = initialState();
            // Runs once. Both guards break at once, expectedParity becomes 9, and with modulus 2
            // both remainders are 0, so the recheck breaks adjustLoop. The block then ends with
            // counter 75 (set just above) and expectedParity 9.
            adjustLoop: while (true) {
               guard: {
                  if (4 * (4 + 1) % 2 == 0) {
                     break guard;
                  }
                  if ((3 + 3 * 3) % 2 + 1 != 1) {
                     continue;
                  }
               }
               guardSwitch: {
                  switch (4 * (4 + 1) % 2) {
                     case 0:
                        break guardSwitch;
                     case 1:
                        continue;
                     default:
                        break;
                  }
                  while (true) {
                     switch ((3 + 3 * 3) % 2 + 1) {
                        case 0:
                           continue adjustLoop;
                        case 1:
                           break;
                        default:
                           continue;
                     }
                     break;
                  }
               }
               expectedParity = 9;
               int current = counter;
               switch (current * (current + step) % modulus) {
                  case 0:
                     break;
                  default:
                     {
                        int padding = 1 + 2;
                        counter = initialState();
                        expectedParity = initialState();
                        break;
                     }
               }
               int recheck = counter;
               switch (recheck * (recheck + step) % modulus) {
                  case 0:
                     break adjustLoop;
                  default:
                     break;
               }
               int spare = (-66 - 9) * -121;
               counter = initialState();
               expectedParity = initialState();
               // getStep() returns 1, the same as step, so this is the same parity test as the
               // others.
               if ((counter + getStep()) * counter % modulus != expectedParity) {
                  int padding = (30 - 49) * -94;
                  counter = initialState();
                  expectedParity = initialState();
               }
               break;
            }
         }

         // Final check: a non-zero remainder would set counter to 75 and expectedParity to 86
         // before the method returns 2.
         int current = counter;
         switch (current * (current + step) % modulus) {
            case 0:
               break;
            default:
               {
                  int filler = 1 + 2;
                  counter = initialState();
                  expectedParity = 86;
                  break;
               }
         }
         return 2;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Throws the given throwable unchanged without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // The cast to the type parameter is unchecked and erased, so this compiles to a plain throw.
      // Callers let T be inferred as RuntimeException, which lifts the need to declare checked
      // exceptions. The RuntimeException return type lets them write throw rethrow(e) so the
      // compiler sees that path as ending. Nothing is ever returned.
      throw (T) thrown;
   }

   // Throws the given throwable unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T
   {
      // Same technique as rethrow. startBundle uses this one to pass on whatever registering the
      // wait throws.
      throw (T) thrown;
   }

   /**
    * Returns 75, the reset value for counter and often for expectedParity in the state methods. It
    * is also the base of runStateMachineSafely's seed.
    */
   public static int initialState()
   {
      return 75;
   }

   /**
    * Returns 2, the divisor for computeStateCode's product and runStateMachine2's first test. It
    * matches the modulus field's starting value, but the field can be changed while this stays 2.
    */
   public static int getModulus()
   {
      return 2;
   }

   /**
    * Returns 1, the same as the step field. runStateMachineSafely uses it once in place of the
    * field.
    */
   public static int getStep()
   {
      return 1;
   }

   /**
    * These codes are public static non-final ints. The _ALT fields repeat the values 2, 0 and 1.
    *
    * Runs once the awaited services are available. It hooks the license service into push
    * notifications through the CommandInvoker and registers the license, subscription and
    * configurator services with the bundle context.
    */
   private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback
   {
        /**
         * Returns 32, the value runStateMachine writes to CODE_EIGHTY_SIX and CODE_ZERO_ALT when
         * its guard tests fail.
         */
        public static int getThirtyTwo() {
            return 32;
        }

        /**
         * Returns 86, the reset value for CODE_EIGHTY_SIX. servicesAvailable often writes it to
         * CODE_ZERO_ALT too, so after such a reset the expected remainder is 86 rather than 0.
         */
        public static int nextGuardCode() {
            return 86;
        }

        /**
         * Returns 34, the reset value for CODE_THIRTY_FOUR and CODE_ZERO in servicesAvailable.
         */
        public static int nextCheckCode() {
            return 34;
        }

        /**
         * Returns 1, the +1 in the guard product n * (n + 1), used in place of CODE_ONE_ALT in
         * some tests.
         */
        public static int guardCodeOffset() {
            return 1;
        }

        /**
         * Returns 1, the +1 in the check product, used in place of CODE_ONE in one test.
         */
        public static int checkCodeOffset() {
            return 1;
        }

        /**
         * Returns 2. Unlike CODE_TWO_ALT it cannot be reassigned, so guard tests that divide by it
         * keep a remainder of 0.
         */
        public static int guardCodeModulus() {
            return 2;
        }

        /**
         * Returns 2, the fixed divisor some check tests use instead of CODE_TWO.
         */
        public static int checkCodeModulus() {
            return 2;
        }

		/**
		 * Check group: CODE_THIRTY_FOUR is the tested value, CODE_ONE the offset, CODE_TWO the
		 * divisor and CODE_ZERO the expected remainder. At the start, (34 + 1) * 34 % 2 = 0
		 * matches CODE_ZERO.
		 */
		public static int CODE_ZERO = 0;
      public static int CODE_ONE = 1;
      public static int CODE_TWO = 2;
      public static int CODE_THIRTY_FOUR = 34;

        /**
         * Guard group: CODE_EIGHTY_SIX is tested with CODE_ONE_ALT, CODE_TWO_ALT and CODE_ZERO_ALT
         * as offset, divisor and expected remainder. At the start, (86 + 1) * 86 = 7482 and 7482 %
         * 2 = 0 matches.
         */
        public static int CODE_EIGHTY_SIX = 86;

        /**
         * The only divisor servicesAvailable can change, to 22. Guard tests that use it then work
         * modulo 22, where consecutive-int products need not give 0.
         */
        public static int CODE_TWO_ALT = 2;

        public static int CODE_ZERO_ALT = 0;

        public static int CODE_ONE_ALT = 1;

		/**
		 * Builds one DefaultLicenseManagerService on the CommandInvoker, runs two push-listener
		 * commands through the invoker, then registers four OSGi services, each with an empty
		 * property table. No code test guards an invoke or registerService call, so the order is
		 * fixed: PROXY listener, USER listener, LicenseManagerService, LicenseService,
		 * SubscriptionService, LicenseManagerConfigurator. Nothing here catches, so an exception
		 * from any step propagates and leaves the later steps undone.
		 */
		@Override
		public void servicesAvailable(Map<Class, Object> map, BundleContext context) throws Exception {
			// Relies on the map holding the invoker under its class key. A missing entry gives
			// null, and invoker.invoke below then throws NullPointerException at the latest.
			CommandInvoker invoker = (CommandInvoker) map.get(CommandInvoker.class);
			// This one instance is both the target of the PROXY push listener and the object
			// registered as LicenseManagerService.
			DefaultLicenseManagerService service = new DefaultLicenseManagerService(invoker);

			// The codes are re-checked between the registration steps and reset when a check fails.
			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = nextGuardCode();
			}
			// guardSeed and guardProduct are read after the reset above, so normally 86 * 87 =
			// 7482 is tested here, against whatever CODE_TWO_ALT holds at this moment.
			int guardSeed = CODE_EIGHTY_SIX;
			int guardProduct = guardSeed * (guardSeed + guardCodeOffset());
			int guardDivisor = CODE_TWO_ALT;
			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % guardDivisor != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = 58;
				CODE_ZERO_ALT = nextGuardCode();
			}
			// 7482 % 2 = 0, so CODE_TWO_ALT stays 2 while it starts as 2. This branch is the only
			// place that sets it to 22.
			if (guardProduct % guardDivisor != 0) {
				CODE_EIGHTY_SIX = 38;
				CODE_TWO_ALT = 22;
			}

			// The PROXY listener is built here but handed to the invoker only after the
			// check-group test below.
			RegisterPushNotificationListener proxyListener = new RegisterPushNotificationListener(PushNotificationType.PROXY,
					service);
			// (34 + 1) * 34 = 1190 and 1190 % 2 = 0, so the check group is left alone at the
			// start.
			if ((CODE_THIRTY_FOUR + checkCodeOffset()) * CODE_THIRTY_FOUR % CODE_TWO != CODE_ZERO) {
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
					CODE_EIGHTY_SIX = 82;
					CODE_ZERO_ALT = nextGuardCode();
				}
				CODE_THIRTY_FOUR = nextCheckCode();
				CODE_ZERO = nextCheckCode();
			}

			// Both push-listener commands are invoked before any registerService call, so they are
			// sent before any of this bundle's services is published.
			invoker.invoke(proxyListener);
			// The USER listener gets its own DefaultSubscriptionService. The one later registered
			// as SubscriptionService is a second, separate instance on the same invoker.
			RegisterPushNotificationListener userListener = new RegisterPushNotificationListener(PushNotificationType.USER,
					new DefaultSubscriptionService(invoker));
			invoker.invoke(userListener);

			if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % guardCodeModulus() != 0) {
				CODE_EIGHTY_SIX = 41;
				CODE_ZERO_ALT = nextGuardCode();
				if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
					CODE_EIGHTY_SIX = 11;
					CODE_ZERO_ALT = 74;
				}
			}

			// The manager is registered with this empty table, so it carries no service
			// properties.
			Hashtable<String, Object> managerProperties = new Hashtable<>();
			int checkProduct = (CODE_THIRTY_FOUR + CODE_ONE) * CODE_THIRTY_FOUR;
			int checkDivisor = CODE_TWO;
			if (checkProduct % checkDivisor != CODE_ZERO) {
				CODE_THIRTY_FOUR = 70;
				CODE_ZERO = nextCheckCode();
			}
			// First OSGi registration. If it throws, both push-listener commands have already run
			// but no service is published.
			context.registerService(LicenseManagerService.class, service, managerProperties);
			int checkSeed = CODE_THIRTY_FOUR;
			int checkSum = checkSeed + CODE_ONE;
			if ((CODE_EIGHTY_SIX + guardCodeOffset()) * CODE_EIGHTY_SIX % guardCodeModulus() != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = 75;
				CODE_ZERO_ALT = nextGuardCode();
			}

			// seedProduct uses checkSeed as read before the guard test above: 34 * 35 = 1190,
			// which is even. So the block below is skipped while CODE_TWO is 2, and no code in
			// this class reassigns CODE_TWO.
			int seedProduct = checkSeed * checkSum;
			int seedDivisor = CODE_TWO;
			int guardBefore = CODE_EIGHTY_SIX;
			if (guardBefore * (guardBefore + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = 77;
			}
			if (seedProduct % seedDivisor != 0) {
				// checkRemainder and previousGuard keep the values from before the guard resets
				// just below, so the later tests in this block mix old and new codes.
				int checkRemainder = CODE_THIRTY_FOUR * (CODE_THIRTY_FOUR + CODE_ONE) % CODE_TWO;
				int previousGuard = CODE_EIGHTY_SIX;
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % guardCodeModulus() != 0) {
					CODE_EIGHTY_SIX = nextGuardCode();
					if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
						CODE_ZERO_ALT = 57;
					}
					CODE_ZERO_ALT = 30;
				}
				if ((previousGuard + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = nextGuardCode();
				}
				if (checkRemainder != 0) {
					if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
					}
					CODE_ZERO_ALT = nextGuardCode();
					CODE_THIRTY_FOUR = nextCheckCode();
					CODE_ZERO = 79;
				}
				CODE_THIRTY_FOUR = 96;
				CODE_ZERO = nextCheckCode();
				if ((CODE_EIGHTY_SIX + guardCodeOffset()) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = 30;
				}
			}

			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = nextGuardCode();
			}
			// LicenseService is backed by its own DefaultLicenseService on the same invoker, not
			// by the manager instance registered above.
			context.registerService(LicenseService.class, new DefaultLicenseService(invoker), new Hashtable<>());
			if ((CODE_EIGHTY_SIX + CODE_ONE_ALT) * CODE_EIGHTY_SIX % CODE_TWO_ALT != CODE_ZERO_ALT) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = nextGuardCode();
			}

			// These come from the reset methods, not the fields: 35 * 34 = 1190 and 86 * 87 =
			// 7482. The first and last tests below divide these fixed products by the current
			// CODE_TWO_ALT or CODE_TWO, and give 0 while those are 2.
			int nextCheckSum = nextCheckCode() + CODE_ONE;
			int nextCheckFactor = nextCheckCode();
			int guardValue = nextGuardCode();
			if (guardValue * (guardValue + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
				CODE_EIGHTY_SIX = 96;
				CODE_ZERO_ALT = 37;
			}
			if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % guardCodeModulus() != 0) {
				CODE_EIGHTY_SIX = nextGuardCode();
				CODE_ZERO_ALT = 42;
			}
			if (nextCheckSum * nextCheckFactor % CODE_TWO != CODE_ZERO) {
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + guardCodeOffset()) % CODE_TWO_ALT != 0) {
					int value = nextGuardCode();
					if (value * (value + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
						CODE_ZERO_ALT = nextGuardCode();
					}
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = nextGuardCode();
				}
				if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
					CODE_EIGHTY_SIX = nextGuardCode();
					CODE_ZERO_ALT = nextGuardCode();
					if (CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + CODE_ONE_ALT) % CODE_TWO_ALT != 0) {
						CODE_EIGHTY_SIX = nextGuardCode();
						CODE_ZERO_ALT = nextGuardCode();
					}
				}
				if ((CODE_THIRTY_FOUR + CODE_ONE) * CODE_THIRTY_FOUR % checkCodeModulus() != CODE_ZERO) {
					CODE_THIRTY_FOUR = nextCheckCode();
					CODE_ZERO = nextCheckCode();
				}
				CODE_ZERO = nextCheckCode();
			}

			context.registerService(SubscriptionService.class, new DefaultSubscriptionService(invoker),
					new Hashtable<>());
			// The configurator gets the invoker and a JSON serializer built on this bundle's
			// context.
			DefaultLicenseManagerConfigurator configurator = new DefaultLicenseManagerConfigurator(invoker,
					new OsgiJsonSerializerDeserializer(context));
			int configSeed = CODE_THIRTY_FOUR;
			if (configSeed * (configSeed + CODE_ONE) % CODE_TWO != 0) {
				CODE_THIRTY_FOUR = 36;
				CODE_ZERO = 33;
			}
			Hashtable<String, Object> configuratorProperties = new Hashtable<>();
			if (CODE_THIRTY_FOUR * (CODE_THIRTY_FOUR + CODE_ONE) % checkCodeModulus() != 0) {
				CODE_THIRTY_FOUR = nextCheckCode();
				CODE_ZERO = nextCheckCode();
			}
			// Last registration. Once it returns, both listener commands have run and all four
			// services are registered.
			context.registerService(LicenseManagerConfigurator.class, configurator, configuratorProperties);
		}

        public static int constantZero() {
            return 0;
        }

        // Scrambled control flow: returns 2, or rethrows whatever one of the steps threw.
        public static int runStateMachine() {
            // Trace: selector is 12 % 2 = 0, so the switch on 1 breaks checkState and innerLoop is
            // passed over. resetBlock then tests CODE_EIGHTY_SIX * (CODE_EIGHTY_SIX + 1) %
            // CODE_TWO_ALT. For the starting 86 and 2 that is 0, so the method returns 2 with no
            // field changed.
            try {
                Exception finalError;
                outerFailure: {
                    Exception firstError;
                    firstFailure: {
                        Exception secondError;
                        secondFailure: {
                            try {
                                try {
                                    try {} catch (Exception caught) {
                                        firstError = caught;
                                        break firstFailure;
                                    }
                                } catch (Exception caught) {
                                    secondError = caught;
                                    break secondFailure;
                                }
                            } catch (Exception caught) {
                                finalError = caught;
                                break outerFailure;
                            }
                            mainLoop: while (true) {
                                Exception thirdError;
                                thirdFailure: {
                                    checkState: {
                                        try {
                                            try {
                                                while (true) {
                                                    int selector;
                                                    try {
                                                        selector = (3 + 3 * 3) % 2;
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                    try {
                                                        switch (selector + 1) {
                                                            case 0:
                                                                continue;
                                                            case 1:
                                                                break checkState;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    } catch (Exception caught) {
                                                        firstError = caught;
                                                        break firstFailure;
                                                    }
                                                }
                                            } catch (Exception caught) {
                                                secondError = caught;
                                                break;
                                            }
                                        } catch (Exception caught) {
                                            finalError = caught;
                                            break outerFailure;
                                        }
                                        innerLoop: while (true) {
                                            int product;
                                            try {
                                                try {
                                                    product = 4 * (4 + 1);
                                                } catch (Exception caught) {
                                                    firstError = caught;
                                                    break firstFailure;
                                                }
                                            } catch (Exception caught) {
                                                secondError = caught;
                                                break mainLoop;
                                            }
                                            probeLoop: while (true) {
                                                int nine = 3 * 3;
                                                // Guard test on the shared codes. On a mismatch
                                                // CODE_EIGHTY_SIX becomes 32 and CODE_ZERO_ALT 12.
                                                if ((ServiceWaitCallbackImpl.CODE_EIGHTY_SIX + CODE_ONE_ALT)
                                                        * ServiceWaitCallbackImpl.CODE_EIGHTY_SIX
                                                        % ServiceWaitCallbackImpl.CODE_TWO_ALT
                                                        != CODE_ZERO_ALT) {
                                                    int code = (111 - 52) * 61;
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = getThirtyTwo();
                                                    CODE_ZERO_ALT = 12;
                                                    while (true) {
                                                        if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
                                                            break;
                                                        }
                                                    }
                                                }
                                                int probe;
                                                try {
                                                    try {
                                                        if ((3 + nine) % 2 + 1 == 1) {
                                                            break;
                                                        }
                                                        int branch;
                                                        try {
                                                            branch = (3 + 3 * 3) % 2 + 1;
                                                        } catch (Exception caught) {
                                                            firstError = caught;
                                                            break firstFailure;
                                                        }
                                                        if (branch != 1) {
                                                            continue;
                                                        }
                                                        int value = getThirtyTwo();
                                                        probe = value * (value + CODE_ONE_ALT)
                                                                % ServiceWaitCallbackImpl.CODE_TWO_ALT;
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    finalError = caught;
                                                    break outerFailure;
                                                }
                                                if ((ServiceWaitCallbackImpl.CODE_EIGHTY_SIX + CODE_ONE_ALT)
                                                        * ServiceWaitCallbackImpl.CODE_EIGHTY_SIX
                                                        % ServiceWaitCallbackImpl.CODE_TWO_ALT
                                                        != CODE_ZERO_ALT) {
                                                    int code = (80 + 92) * 109;
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = getThirtyTwo();
                                                    CODE_ZERO_ALT = getThirtyTwo();
                                                }
                                                try {
                                                    try {
                                                        try {
                                                            switch (probe) {
                                                                case 0:
                                                                    break probeLoop;
                                                                default:
                                                                    break;
                                                            }
                                                        } catch (Exception caught) {
                                                            firstError = caught;
                                                            break firstFailure;
                                                        }
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    secondError = caught;
                                                    break mainLoop;
                                                }
                                                spinA: while (true) {
                                                    spinASwitch: switch ((3 + 3 * 3) % 2 + 1) {
                                                        case 0:
                                                            continue;
                                                        case 1:
                                                            break;
                                                        default:
                                                            while (true) {
                                                                switch ((3 + 3 * 3) % 2 + 1) {
                                                                    case 0:
                                                                        continue spinA;
                                                                    case 1:
                                                                        break spinASwitch;
                                                                    default:
                                                                        continue;
                                                                }
                                                            }
                                                    }
                                                    try {
                                                        try {
                                                            try {
                                                                try {
                                                                    int code = (-106 + 64) * 116;
                                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = getThirtyTwo();
                                                                    CODE_ZERO_ALT = getThirtyTwo();
                                                                    break;
                                                                } catch (Exception caught) {
                                                                    firstError = caught;
                                                                    break firstFailure;
                                                                }
                                                            } catch (Exception caught) {
                                                                thirdError = caught;
                                                                break thirdFailure;
                                                            }
                                                        } catch (Exception caught) {
                                                            secondError = caught;
                                                            break mainLoop;
                                                        }
                                                    } catch (Exception caught) {
                                                        finalError = caught;
                                                        break outerFailure;
                                                    }
                                                }
                                                break;
                                            }
                                            int parity;
                                            try {
                                                try {
                                                    parity = product % 2;
                                                } catch (Exception caught) {
                                                    thirdError = caught;
                                                    break thirdFailure;
                                                }
                                            } catch (Exception caught) {
                                                finalError = caught;
                                                break outerFailure;
                                            }
                                            spinB: while (true) {
                                                spinBSwitch: switch ((3 + 3 * 3) % 2 + 1) {
                                                    case 0:
                                                        continue;
                                                    case 1:
                                                        break;
                                                    default:
                                                        while (true) {
                                                            switch ((3 + 3 * 3) % 2 + 1) {
                                                                case 0:
                                                                    continue spinB;
                                                                case 1:
                                                                    break spinBSwitch;
                                                                default:
                                                                    continue;
                                                            }
                                                        }
                                                }
                                                try {
                                                    try {
                                                        // parity is 20 % 2 = 0, which breaks innerLoop. A 1
                                                        // would restart mainLoop.
                                                        switch (parity) {
                                                            case 0:
                                                                break innerLoop;
                                                            case 1:
                                                                continue mainLoop;
                                                            default:
                                                                continue innerLoop;
                                                        }
                                                    } catch (Exception caught) {
                                                        thirdError = caught;
                                                        break thirdFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    finalError = caught;
                                                    break outerFailure;
                                                }
                                            }
                                        }
                                    }
                                    // Left at once when the guard remainder is 0. Otherwise, for
                                    // example with CODE_TWO_ALT at 22 and CODE_EIGHTY_SIX at 86
                                    // (7482 % 22 = 2), the block writes 11 and 74, then 98 and 32,
                                    // and finally 46 and 32. It ends with CODE_EIGHTY_SIX at 46
                                    // and CODE_ZERO_ALT at 32.
                                    resetBlock: {
                                        int mixed;
                                        // This local modulus shadows the outer Activator.modulus
                                        // field and holds CODE_TWO_ALT.
                                        int modulus;
                                        try {
                                            try {
                                                try {
                                                    try {
                                                        int current = ServiceWaitCallbackImpl.CODE_EIGHTY_SIX;
                                                        switch (current
                                                                * (current + CODE_ONE_ALT)
                                                                % ServiceWaitCallbackImpl.CODE_TWO_ALT) {
                                                            case 0:
                                                                break resetBlock;
                                                            default:
                                                                break;
                                                        }
                                                    } catch (Exception caught) {
                                                        firstError = caught;
                                                        break firstFailure;
                                                    }
                                                } catch (Exception caught) {
                                                    thirdError = caught;
                                                    break thirdFailure;
                                                }
                                                // mixed and modulus are captured before the reset to
                                                // 11 below, so adjustBlock tests the old guard
                                                // value.
                                                int code = 1 + 2;
                                                int current = ServiceWaitCallbackImpl.CODE_EIGHTY_SIX;
                                                mixed = current * (current + CODE_ONE_ALT);
                                                modulus = ServiceWaitCallbackImpl.CODE_TWO_ALT;
                                            } catch (Exception caught) {
                                                secondError = caught;
                                                break;
                                            }
                                        } catch (Exception caught) {
                                            finalError = caught;
                                            break outerFailure;
                                        }
                                        int current = ServiceWaitCallbackImpl.CODE_EIGHTY_SIX;
                                        switch (current * (current + CODE_ONE_ALT)
                                                % ServiceWaitCallbackImpl.CODE_TWO_ALT) {
                                            case 0:
                                                break;
                                            default:
                                                {
                                                    int code = 1 + 2;
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 11;
                                                    CODE_ZERO_ALT = 74;
                                                    break;
                                                }
                                        }
                                        adjustBlock: {
                                            try {
                                                try {
                                                    switch (mixed % modulus) {
                                                        case 0:
                                                            break adjustBlock;
                                                        default:
                                                            break;
                                                    }
                                                } catch (Exception caught) {
                                                    secondError = caught;
                                                    break;
                                                }
                                                int code = 1 + 2;
                                                ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 98;
                                                CODE_ZERO_ALT = getThirtyTwo();
                                            } catch (Exception caught) {
                                                finalError = caught;
                                                break outerFailure;
                                            }
                                            if ((getThirtyTwo() + CODE_ONE_ALT) * getThirtyTwo()
                                                    % ServiceWaitCallbackImpl.CODE_TWO_ALT != CODE_ZERO_ALT) {
                                                int code = 1 + 2;
                                                ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 98;
                                                CODE_ZERO_ALT = getThirtyTwo();
                                            }
                                        }
                                        try {
                                            try {
                                                try {
                                                    ServiceWaitCallbackImpl.CODE_EIGHTY_SIX = 46;
                                                    CODE_ZERO_ALT = getThirtyTwo();
                                                } catch (Exception caught) {
                                                    firstError = caught;
                                                    break firstFailure;
                                                }
                                            } catch (Exception caught) {
                                                thirdError = caught;
                                                break thirdFailure;
                                            }
                                        } catch (Exception caught) {
                                            secondError = caught;
                                            break;
                                        }
                                    }
                                    try {
                                        try {
                                            // 2 is the only value returned. Every other exit
                                            // throws.
                                            return 2;
                                        } catch (Exception caught) {
                                            firstError = caught;
                                            break firstFailure;
                                        }
                                    } catch (Exception caught) {
                                        secondError = caught;
                                        break;
                                    }
                                }
                                try {
                                    // Reached when a catch broke thirdFailure. The stored
                                    // exception becomes finalError for the throw at the end.
                                    throw thirdError;
                                } catch (Exception caught) {
                                    finalError = caught;
                                    break outerFailure;
                                }
                            }
                        }
                        // Reached by break secondFailure or by the unlabelled breaks that leave
                        // mainLoop, after secondError was stored.
                        throw secondError;
                    }
                    try {
                        throw firstError;
                    } catch (Exception caught) {
                        finalError = caught;
                    }
                }
                throw finalError;
            } catch (Throwable thrown) {
                // Lets any caught Throwable, checked or not, leave this method, which declares
                // none.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The unchecked cast is erased, so this throws the same object. T is inferred at the
            // call site, so no checked exception has to be declared.
            throw (T) thrown;
        }
   }

}
