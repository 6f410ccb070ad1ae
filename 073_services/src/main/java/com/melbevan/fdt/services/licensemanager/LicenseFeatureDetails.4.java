package com.melbevan.fdt.services.licensemanager;

/**
 * Holds one per-instance flag, whether the feature may be served. Both accessors also churn the
 * public static counters below, so every call changes state shared by all instances.
 */
public final class LicenseFeatureDetails {

	private boolean validStatusForServing;

	/**
	 * These four public, mutable statics are read and written by both accessors on every instance.
	 * Any outside change to stepSize or modulus changes which branches run.
	 */
	public static int stateCode = 12;
	public static int checkValue = 0;
	public static int stepSize = 1;
	public static int modulus = 2;

	/**
	 * Returns whether serving the feature is valid or not.
	 *
	 * @return the serving status of the feature
	 */
	public boolean isValidStatusForServing() {
		try {
			Exception e;
			fail: {
				try {
					int i = 2;
					int i1 = 0;
					try {
						// divides by zero on purpose until it throws
						while (true) {
							// i1 is 0, so the first division throws ArithmeticException. The loop
							// never reaches a second pass, and control always continues in the
							// handler below.
							i /= i1;
						}
					} catch (Exception e1) {
						// If nextStateValue() throws here, the outer handler stores the exception
						// and breaks to the rethrowing loop. In that case the flag is never read.
						stateCode = nextStateValue();
					}
				} catch (Exception e1) {
					e = e1;
					break fail;
				}
				// shuffles the shared state counters before the field is read
				while (true) {
					int currentState = stateCode;
					switch (currentState * (currentState + stepValue()) % modulus) {
						case 0:
							break;
						default:
							{
								int i = (-110 + 71) * 77;
								stateCode = 28;
								if ((nextStateValue() + stepSize) * nextStateValue() % modulus
										!= checkValue) {
									int i1 = 1 + 2;
									stateCode = 63;
									checkValue = 72;
								}
								checkValue = 34;
								break;
							}
					}
					Exception e1;
					checked: {
						try {
							try {
								// 4 * (4 + 1) % 2 is 20 % 2 = 0, so this always breaks out of
								// checked. The code from here to the end of the block does not
								// run, and the loop above runs exactly once before the return.
								if (4 * (4 + 1) % 2 == 0) {
									break checked;
								}
							} catch (Exception e2) {
								e = e2;
								break;
							}
						} catch (Exception e2) {
							e1 = e2;
							throw e1;
						}
						int i = 3 + 3 * 3;
						if ((stateCode + stepSize)
								* stateCode % modulusValue() != checkValue) {
							int i1 = 1 + 2;
							stateCode = 14;
							checkValue = nextStateValue();
						}
						if ((stateCode + stepSize)
								* stateCode % modulus != checkValue) {
							int i1 = (stateCode + stepSize)
									* stateCode % modulus;
							retry: while (true) {
								resolved: switch (4 * (4 + 1) % 2) {
									case 0:
										break;
									case 1:
										continue;
									default:
										while (true) {
											switch ((3 + 3 * 3) % 2 + 1) {
												case 0:
													continue retry;
												case 1:
													break resolved;
												default:
													continue;
											}
										}
								}
								if (i1 != checkValue) {
									int i2 = 1 + 2;
									stateCode = 45;
									checkValue = nextStateValue();
								}
								int i2 = (-75 + 85) * 80;
								while (true) {
									if (4 * (4 + 1) % 2 == 0 || 4 * (4 + 1) % 2 == 0) {
										stateCode = 24;
										checkValue = nextStateValue();
										break;
									}
								}
								break;
							}
						}
						try {
							if (i % 2 + 1 != 1) {
								continue;
							}
						} catch (Exception e2) {
							e1 = e2;
							throw e1;
						}
					}
					try {
						try {
							// This is the only value returned. The counter updates before it do
							// not affect the result, but an exception from them propagates instead
							// of a value.
							return validStatusForServing;
						} catch (Exception e2) {
							try {
								throw e2;
							} catch (Exception e3) {
								e = e3;
								break;
							}
						}
					} catch (Exception e2) {
						e1 = e2;
					}
					throw e1;
				}
			}
			rethrowing: while (true) {
				// 20 % 2 = 0 selects case 0, so control always falls through to the throw of e
				// below.
				switch (4 * (4 + 1) % 2) {
					case 0:
						break;
					case 1:
						continue;
					default:
						while (true) {
							switch ((3 + 3 * 3) % 2 + 1) {
								case 0:
									continue rethrowing;
								case 1:
									throw e;
								default:
									continue;
							}
						}
				}
				throw e;
			}
		} catch (Throwable thrown) {
			// Every Throwable, checked or not, is passed to rethrow, and whatever that returns is
			// thrown. Callers never get a normal return on a failure path.
			throw rethrow(thrown);
		}
	}

	/**
	 * To set whether the feature can be served.
	 *
	 * @param validStatusForServing whether the feature can be served
	 */
	public void setValidStatusForServing(final boolean validStatusForServing) {
		try {
			Exception e;
			fail: {
				Exception e1;
				failOuter: {
					Exception e2;
					failMiddle: {
						Exception e3;
						failInner: {
							Exception e4;
							failInnermost: {
								Exception e5;
								assign: {
									try {
										try {
											int i;
											try {
												try {
													int currentState = stateCode;
													// With stepSize 1 and modulus 2, n * (n + 1) is a
													// product of neighbouring integers and always even,
													// even after int overflow. For example, 12 * 13 =
													// 156 and 156 % 2 = 0. So i is 0 and control jumps
													// straight to the field write. With other values the
													// counter block runs first, and a failure there
													// leaves the field unchanged.
													i = currentState * (currentState + stepSize)
															% modulus;
												} catch (Exception e6) {
													e4 = e6;
													break failInnermost;
												}
											} catch (Exception e6) {
												e3 = e6;
												break failInner;
											}
											try {
												switch (i) {
													case 0:
														break assign;
													default:
														break;
												}
											} catch (Exception e6) {
												e2 = e6;
												break failMiddle;
											}
											try {
												try {
													int i1 = 1 + 2;
													stateCode = nextStateValue();
													checkValue = nextStateValue();
												} catch (Exception e6) {
													e4 = e6;
													break failInnermost;
												}
												if ((stateCode + stepSize)
														* stateCode % modulus
														== checkValue) {
													break assign;
												}
												int i1 = (63 + 39) * -116;
											} catch (Exception e6) {
												e3 = e6;
												break failInner;
											}
										} catch (Exception e6) {
											e1 = e6;
											break failOuter;
										}
									} catch (Exception e6) {
										e5 = e6;
										throw e5;
									}
									while (true) {
										if ((3 + 3 * 3) % 2 + 1 == 1 || 4 * (4 + 1) % 2 == 0) {
											try {
												try {
													try {
														stateCode = 49;
														checkValue = nextStateValue();
														break;
													} catch (Exception e6) {
														e3 = e6;
														break failInner;
													}
												} catch (Exception e6) {
													e1 = e6;
													break failOuter;
												}
											} catch (Exception e6) {
												e5 = e6;
												throw e5;
											}
										}
									}
								}
								try {
									try {
										try {
											try {
												// This is the only write to the field. It happens
												// before the settle loop, so an exception raised
												// while settling surfaces with the field already
												// updated.
												this.validStatusForServing = validStatusForServing;
											} catch (Exception e6) {
												e2 = e6;
												break failMiddle;
											}
										} catch (Exception e6) {
											e3 = e6;
											break failInner;
										}
									} catch (Exception e6) {
										e1 = e6;
										break failOuter;
									}
								} catch (Exception e6) {
									e5 = e6;
									throw e5;
								}
								// shuffles the shared state counters after the field is set
								settle: while (true) {
									int i;
									int previousState;
									try {
										try {
											i = 4 + 1;
											previousState = stateCode;
										} catch (Exception e6) {
											e = e6;
											break fail;
										}
									} catch (Exception e6) {
										e5 = e6;
										break;
									}
									int currentState = stateCode;
									switch (currentState * (currentState + stepSize) % modulus) {
										case 0:
											break;
										default:
											{
												int i1 = (100 - 44) * -16;
												stateCode = nextStateValue();
												checkValue = 62;
												break;
											}
									}
									done: {
										try {
											matched: {
												try {
													// With default statics the switch above takes case
													// 0, so previousState still equals stateCode and the
													// product is even. This branch matches only when
													// checkValue is 0; otherwise stateCode advances and
													// checkValue becomes 48.
													if ((previousState + stepSize)
															* stateCode % modulus
															== checkValue) {
														break matched;
													}
													int i1 = 1 + 2;
													stateCode = nextStateValue();
												} catch (Exception e6) {
													e = e6;
													break fail;
												}
												checkValue = 48;
											}
											try {
												try {
													int i1;
													try {
														// i is 4 + 1 = 5, and 4 * 5 % 2 = 0. So this always
														// breaks out of done and reaches the return,
														// skipping the loop that follows.
														i1 = 4 * i % 2;
													} catch (Exception e6) {
														e4 = e6;
														break failInnermost;
													}
													try {
														switch (i1) {
															case 0:
																break done;
															case 1:
																continue;
															default:
																break;
														}
													} catch (Exception e6) {
														e2 = e6;
														break failMiddle;
													}
												} catch (Exception e6) {
													e3 = e6;
													break failInner;
												}
											} catch (Exception e6) {
												e1 = e6;
												break failOuter;
											}
										} catch (Exception e6) {
											e5 = e6;
											break;
										}
										while (true) {
											predicate: {
												try {
													try {
														try {
															if (4 * (4 + 1) % 2 == 0) {
																break predicate;
															}
														} catch (Exception e6) {
															e2 = e6;
															break failMiddle;
														}
													} catch (Exception e6) {
														e3 = e6;
														break failInner;
													}
												} catch (Exception e6) {
													e = e6;
													break fail;
												}
												try {
													try {
														try {
															if (4 * (4 + 1) % 2 != 0) {
																continue;
															}
														} catch (Exception e6) {
															e4 = e6;
															break failInnermost;
														}
													} catch (Exception e6) {
														e1 = e6;
														break failOuter;
													}
												} catch (Exception e6) {
													e5 = e6;
													throw e5;
												}
											}
											int i1 = 3 + 3 * 3;
											int i2 = (stateCode + stepSize)
													* stateCode % modulus;
											if ((stateCode + stepSize)
													* stateCode % modulus
													!= checkValue) {
												int i3 = 1 + 2;
												stateCode = 45;
												checkValue = nextStateValue();
											}
											if (i2 != checkValue) {
												int i3 = 1 + 2;
												stateCode = 26;
												checkValue = nextStateValue();
											}
											stable: {
												try {
													try {
														try {
															try {
																int state = stateCode;
																switch (state
																		* (state + stepSize)
																		% modulus) {
																	case 0:
																		break stable;
																	default:
																		{
																			int i3 = 1 + 2;
																			stateCode = nextStateValue();
																			break;
																		}
																}
															} catch (Exception e6) {
																e2 = e6;
																break failMiddle;
															}
														} catch (Exception e6) {
															e3 = e6;
															break failInner;
														}
													} catch (Exception e6) {
														e = e6;
														break fail;
													}
												} catch (Exception e6) {
													e5 = e6;
													throw e5;
												}
												adjust: while (true) {
													adjusted: switch (4 * (4 + 1) % 2) {
														case 0:
															break;
														case 1:
															continue;
														default:
															while (true) {
																switch ((3 + 3 * 3) % 2 + 1) {
																	case 0:
																		continue adjust;
																	case 1:
																		break adjusted;
																	default:
																		continue;
																}
															}
													}
													try {
														try {
															try {
																try {
																	try {
																		checkValue = 16;
																		break;
																	} catch (Exception e6) {
																		e2 = e6;
																		break failMiddle;
																	}
																} catch (Exception e6) {
																	e4 = e6;
																	break failInnermost;
																}
															} catch (Exception e6) {
																e3 = e6;
																break failInner;
															}
														} catch (Exception e6) {
															e = e6;
															break fail;
														}
													} catch (Exception e6) {
														e5 = e6;
														throw e5;
													}
												}
											}
											try {
												try {
													try {
														try {
															try {
																// i1 is 12, and 12 % 2 + 1 = 1, so the switch breaks
																// and the break after it leaves this loop.
																switch (i1 % 2 + 1) {
																	case 0:
																		continue settle;
																	case 1:
																		break;
																	default:
																		continue;
																}
																break;
															} catch (Exception e6) {
																e2 = e6;
																break failMiddle;
															}
														} catch (Exception e6) {
															e4 = e6;
															break failInnermost;
														}
													} catch (Exception e6) {
														e3 = e6;
														break failInner;
													}
												} catch (Exception e6) {
													e1 = e6;
													break failOuter;
												}
											} catch (Exception e6) {
												e5 = e6;
												throw e5;
											}
										}
									}
									try {
										try {
											try {
												return;
											} catch (Exception e6) {
												e2 = e6;
												break failMiddle;
											}
										} catch (Exception e6) {
											e3 = e6;
											break failInner;
										}
									} catch (Exception e6) {
										e = e6;
										break fail;
									}
								}
								// This is reached only when a handler inside settle breaks out
								// after storing its exception in e5.
								throw e5;
							}
							try {
								try {
									throw e4;
								} catch (Exception e5) {
									e1 = e5;
									break failOuter;
								}
							} catch (Exception e5) {
								e = e5;
								break fail;
							}
						}
						try {
							throw e3;
						} catch (Exception e4) {
							e = e4;
							break fail;
						}
					}
					try {
						try {
							throw e2;
						} catch (Exception e3) {
							e1 = e3;
						}
					} catch (Exception e3) {
						e = e3;
						break fail;
					}
				}
				try {
					throw e1;
				} catch (Exception e2) {
					e = e2;
				}
			}
			// Every failure label funnels into this single throw, which the outer catch then
			// routes through rethrow.
			throw e;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
}
