package com.melbevan.fdt.services.license.dflt;

import com.melbevan.otx.osgi.utils.async.AsyncBundleActivator;
import com.melbevan.otx.osgi.utils.async.ServiceWaitCallback;

public class Activator extends AsyncBundleActivator
{
   /**
    * All four fields are public, static and mutable. Both methods below read and overwrite counter
    * and expectedParity, so every call sees what earlier calls left behind.
    */
   public static int counter = 75;
   public static int expectedParity = 0;
   public static int step = 1;
   /**
    * With an odd step and modulus 2, n and n + step differ in parity, so n * (n + step) is even:
    * 75 * 76 = 5700, 5700 % 2 = 0. Overflow keeps the low bit, so wrapped products stay even. A
    * modulus of 0 makes each % throw ArithmeticException.
    */
   public static int modulus = 2;

   /**
    * Every path that ends normally returns 0. Each labelled loop and switch leaves on its first
    * pass, because every selector is a fixed constant.
    */
   public static int runStateMachine2()
   {
      outer: while (true) {
         // (3 + 3 * 3) % 2 is 12 % 2 = 0, so stage is 0 and every "(3 + 3 * 3) % 2 + 1" selector
         // takes case 1.
         int stage = (3 + 3 * 3) % 2;
         // This check calls getModulus(), while the rest of the method reads the modulus field. On
         // a mismatch, counter comes from initialState() and expectedParity becomes 91.
         if ((counter + step) * counter % getModulus() != expectedParity) {
            int filler = 1 + 2;
            int nextCounter = initialState();
            resetLoop: while (true) {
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
         int sum = counter + step;
         checkLoop: while (true) {
            // 4 * (4 + 1) % 2 is 20 % 2 = 0, so this condition is always true.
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
               int counterCopy = counter;
               int current = counter;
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
                        // This runs whenever the product at line 83 is nonzero. It overwrites
                        // counter, so the counter set at line 95 does not survive.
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
                  // counter does not change between lines 61 and 81, so product is (counter +
                  // step) * counter as it stood before the resets above.
                  int product = sum * counterCopy;
                  int mod = modulus;
                  // getDefaultOffset() returns 0, so this compares the product against 0, not
                  // against expectedParity.
                  if ((counter + step) * counter % modulus != getDefaultOffset()) {
                     int filler = 1 + 2;
                     counter = initialState();
                     expectedParity = 37;
                  }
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
                                    // The inner switch selector is 20 % 2 = 0, so this return is
                                    // the one taken if execution gets here. The return below it
                                    // also gives 0.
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

   public static int getDefaultOffset()
   {
      return 0;
   }

   /**
    * Returns 2 when it completes normally. Any throwable, including ArithmeticException from a
    * zero modulus, leaves unchanged through rethrow.
    */
   public static int runStateMachineSafely()
   {
      try {
         // initialState() is called twice here. seed is read only in the check at line 241.
         int seed = (initialState() + step) * initialState();
         int loopState;
         do {
            int base = 3 * 3;
            int product = (counter + step) * counter;
            int parity = product % modulus;
            if (parity != expectedParity) {
               int filler = (53 + 16) * 10;
               counter = 80;
               expectedParity = 78;
            }
            // branch is (3 + 9) % 2 + 1 = 1, so the do loop exits on its first pass and lines 222
            // to 227 never run.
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
            // 20 % 2 is 0, so this loop runs once and mod is modulus read a single time.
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
            adjustLoop: while (true) {
               // 4 * (4 + 1) % 2 is 0, so both this guard block and guardSwitch are left at once.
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
               // An even product ends adjustLoop here. Otherwise counter and expectedParity are
               // reset once more, and the loop breaks anyway at line 302.
               switch (recheck * (recheck + step) % modulus) {
                  case 0:
                     break adjustLoop;
                  default:
                     break;
               }
               int spare = (-66 - 9) * -121;
               counter = initialState();
               expectedParity = initialState();
               if ((counter + getStep()) * counter % modulus != expectedParity) {
                  int padding = (30 - 49) * -94;
                  counter = initialState();
                  expectedParity = initialState();
               }
               break;
            }
         }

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
         // Because rethrow is declared to return RuntimeException, this line can be a throw, so
         // the compiler sees that the catch block never falls through.
         throw rethrow(thrown);
      }
   }

   // Throws the given throwable unchanged without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      // The cast to T is erased at runtime, so it raises no ClassCastException and the throwable
      // keeps its own type.
      throw (T) thrown;
   }

   /**
    * These codes are public static non-final ints. The _ALT fields repeat the values 2, 0 and 1.
    */
   private static final class ServiceWaitCallbackImpl implements ServiceWaitCallback
   {
      public static int CODE_ZERO = 0;
      public static int CODE_ONE = 1;
      public static int CODE_TWO = 2;
      public static int CODE_THIRTY_FOUR = 34;
      public static int CODE_EIGHTY_SIX = 86;
      public static int CODE_TWO_ALT = 2;
      public static int CODE_ZERO_ALT = 0;
      public static int CODE_ONE_ALT = 1;
   }
}
