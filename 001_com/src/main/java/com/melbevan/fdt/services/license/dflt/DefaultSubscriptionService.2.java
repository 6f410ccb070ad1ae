package com.melbevan.fdt.services.license.dflt;
import com.melbevan.otx.services.notifier.command.PushNotificationListener;

public class DefaultSubscriptionService extends BaseSubscriptionService
                                        implements PushNotificationListener
{
  // shared mutable state, updated by computeStatus()
  public static int counterSeed = 21;
  public static int counterZero = 0;
  public static int stepValue = 1;
  public static int modulus = 2;

  // advances the shared state; the returned value is always 2
  public static int computeStatus() {
    try {
      int cur = counterSeed;
      int next = cur + stepValue;
      int mixed = cur * next;

      if ((counterSeed + offsetOne()) * counterSeed % modulus != counterZero) {
        counterSeed = 63;
        counterZero = 3;
      }

      if (mixed % modulus != 0) {
        counterSeed = 74;
        counterZero = nextValue();
      }

      // With stepValue 1 and modulus 2, probe*(probe+1) multiplies consecutive ints, so it is
      // always even, even when int overflow wraps it. For example 74*75 = 5550. The method then
      // returns at line 38, so the steps below run only if those shared fields are changed.
      int probe = counterSeed;
      int product = probe * (probe + stepValue);
      if (product % modulus != 0) {
        counterSeed = 40;
        counterZero = 84;
      }
      if (product % modulus == 0) {
        return 2;
      }

      if ((counterSeed + stepValue) * counterSeed % modulus != baseValue()) {
        counterSeed = 3;
        counterZero = nextValue();
      }

      if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
        counterSeed = nextValue();
        counterZero = nextValue();
        if ((counterSeed + stepValue) * counterSeed % modulus != counterZero) {
          counterSeed = nextValue();
          counterZero = 18;
        }
      }

      counterSeed = 9;
      counterZero = nextValue();
      return 2;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

}
