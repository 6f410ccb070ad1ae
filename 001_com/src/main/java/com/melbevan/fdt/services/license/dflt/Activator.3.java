package com.melbevan.fdt.services.license.dflt;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;

@SuppressWarnings("all")
public class Activator extends AsyncBundleActivator {
	/**
	 * counter and expectedParity are rewritten by computeStateCode, while step and modulus are
	 * only read there. All four are public and not final, so other code can change them between
	 * calls.
	 */
	public static int counter = 75;
	public static int expectedParity = 0;
	/**
	 * With step 1 and modulus 2, every check of the form n * (n + step) % modulus is n * (n + 1) %
	 * 2. That is 0 for any int n because one of the two factors is even, and int overflow keeps
	 * the low bit: for n = 75, 75 * 76 = 5700 and 5700 % 2 = 0. This matches the starting
	 * expectedParity of 0.
	 */
	public static int step = 1;
	public static int modulus = 2;

	// Resets counter through a failing array allocation, then returns 43.
	public static int computeStateCode() {
		try {
			Exception rootError;
			// Each labelled block below keeps a caught exception in its local and breaks out, and
			// the code after the block throws that local. Java's definite-assignment rules need
			// every break out of a block to set the variable thrown after it.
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
												// size is -1 here, so this allocation always throws
												// NegativeArraySizeException. That is a
												// RuntimeException, so the catch below takes it,
												// resets counter from initialState() and leaves
												// probeLoop.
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
							mainLoop: while (true) {
								checkBlock: {
									int product;
									int divisor;
									int current;
									try {
										try {
											while (true) {
												try {
													// 4 * (4 + 1) % 2 is 20 % 2, always 0, so checkBlock
													// is left on the first pass. The product and divisor
													// locals are therefore never used after it.
													if (4 * (4 + 1) % 2 == 0) {
														break checkBlock;
													}
												} catch (Exception caught) {
													innerError = caught;
													break innerBlock;
												}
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
								spinLoop: while (true) {
									spinBlock: {
										try {
											while (true) {
												// The same constant 0 leaves spinBlock on the first
												// pass.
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
												// The constant is 0 again, so spinLoop ends here and
												// control moves on to exitBlock.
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
									exitBlock: {
										try {
											try {
												// The constant 0 leaves exitBlock directly, so the
												// return below runs with counter as set from
												// initialState().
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
											// 43 is the only value this method returns; every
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
					try {
						try {
							throw innerError;
						} catch (Exception caught) {
							rootError = caught;
							break rootBlock;
						}
					} catch (Exception caught) {
						// There is no break here, so control falls through to the throw of
						// outerError.
						outerError = caught;
					}
				}
				throw outerError;
			}
			throw rootError;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}
}
