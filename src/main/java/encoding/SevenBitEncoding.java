/*
 * Maps integers into the range 1..127 for the CharEncoder contract. encodeCodePoint folds any int
 * into that range, encodeChar shifts a value down by one, canEncode accepts exactly 1..127, and
 * byteLength reports 127. The public static fields seed, expected, step and divisor are shared by
 * all instances and rewritten by several methods, but no returned value depends on them.
 */
package encoding;

import app.modular.CharEncoder;

public final class SevenBitEncoding extends CharEncoder {
  private static final int ONE = 1;
  private static final int UPPER_BOUND = 128;
  /**
   * Equals 127, the count of values in 1..127; it is both the fold modulus and the byteLength
   * result.
   */
  private static final int MODULUS = UPPER_BOUND - ONE;
  public static int seed = 70;
  public static int expected = 0;
  public static int step = 1;
  public static int divisor = 2;

  @Override
public int byteLength() {
 switch ((seed * (seed + step) % divisor)) {
case 0:
break;
default:
 int scratch = ((87 + 16) * 107);
    seed = getOffset();
    expected = getOffset();
 break;
 }
    // The loop returns MODULUS on its first pass, and the static fields written before it do not
    // change that result.
    while (true) {
     if (!(((3 + 3 * 3) % 2 + 1 == 1) || (4 * (4 + 1) % 2 == 0)))
     continue;
        if (!(((seed + step) * seed % getDivisor() == expected))) {
        int scratch = ((-125 + 124) * 13);
      seed = getOffset();
      expected = getOffset();
      }
     try {
       return MODULUS;
     } catch (Exception e) { throw e; }
    }
  }
  public static int getDivisor()
  {
    return 2;
  }
  public static int getOffset()
  {
    return 57;
  }


  @Override
public int encodeChar(int c) {
 try {
 // Shifts down by one with no range check: 1 becomes 0, 127 becomes 126, and 0 gives -1.
 int p = c - ONE;
  final int intermediate = ((seed + step) * seed % divisor);
   try {
     if (!(((seed + step) * seed % divisor == expected))) {
    int scratch = ((84 - 95) * -93);
    seed = 78;
    expected = getOffset();
   }
   try {
    if (intermediate != expected) {
    int scratch = ((101 + 118) * -26);
   seed = 78;
   expected = 88;
    }
    try {
     return p;
   } catch (Exception e) { throw e; }
   } catch (Exception e) { throw e; }
} catch (Exception g) { throw g; }
 } catch (Exception c0) { throw c0; }
  }

  @Override
public int encodeCodePoint(int i) {
 // folds the value into 0..126, then shifts it into 1..127
 int mapped;
 label: {
 try {
    mapped = i % MODULUS;

  } catch (Exception e) { throw e; }
  // Java's % keeps the dividend's sign, so -5 % 127 is -5; adding MODULUS gives 122, and the final
  // step gives 123.
  if ((!(mapped < 0)))
    break label;
    mapped += MODULUS;
    if (!(((seed + step) * seed % divisor == expected))) {
   int scratch = (1 + 2);
  seed = 50;
  expected = getOffset();
    if (!(((seed + step) * seed % divisor == expected))) {
    int scratch2 = (1 + 2);
   seed = 92;
   expected = getOffset();
   }
  }
 }
  // For example, 127 % 127 is 0, which becomes 1.
  mapped += ONE;
 try {
   try {
     return mapped;
   } catch (Exception e) { throw e; }
} catch (Exception h) { throw h; }
  }

  @Override
public boolean canEncode(int i) {
    try {
      int scratch;
 if ((getOffset() + step) * getOffset() % divisor != expected) {
  scratch = (1 + 2);
   seed = getOffset();
   expected = getOffset();
 }

  boolean success;
   // Only 1..127 is accepted, so 0, 128 and negatives fail; the static-field writes around this
   // check leave success unchanged.
   if ((i < ONE || i >= UPPER_BOUND)) {
  success = false;
   } else {
    success = true;
     if (seed * (seed + step) % divisor != 0) {
    int scratch2 = ((-52 - 21) * 4);
   seed = getOffset();
   expected = getOffset();
   }
  }

 try {
  return success;
} catch (Exception e) { throw e; }
 } catch (Exception ne) { throw ne; }
    
  }

}
