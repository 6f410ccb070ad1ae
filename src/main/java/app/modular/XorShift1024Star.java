/*
 * Keeps a sixteen-word generator state in static fields, reached by index through getState and
 * setState, with stateIndex marking the word last written. Each nextLong reads the current word
 * and the next one, writes a mixed value into the next slot and moves stateIndex there, so the
 * following call starts from that new word. nextInt runs ten steps once under a lock and afterward
 * hands back the stored low 32 bits.
 */
package app.modular;

public class XorShift1024Star {
    public static long state0, state1, state2, state3, state4, state5, state6, state7;
    public static long state8, state9, state10, state11, state12, state13, state14, state15;
    public static volatile boolean initialized = false;
    public static long warmedValue = 16;
    public static int stateIndex = 0;
    public static Object initLock = new Object();

    static {
        state0 = -7074526166166073345L;
        state1 = -4414888492530417757L;
        state2 = -1059854440560942333L;
        state3 = -8361462369204660336L;
        state4 = 999050864974495056L;
        state5 = 6366996769501426727L;
        state6 = 3780054835292576666L;
        state7 = -5229588220222091992L;
        state8 = 1317927273703070833L;
        state9 = 4775458916971302336L;
        state10 = 1928366732025232052L;
        state11 = -7290037771123911139L;
        state12 = -5348210376319845561L;
        state13 = -2290375603792100795L;
        state14 = 3811097522703188483L;
        state15 = -8264256641008137693L;
    }

    /**
     * Indices outside 0..15 return 0; nextLong only passes masked indices.
     */
    public static long getState(int i) {
        switch (i) {
            case 0: return state0;
            case 1: return state1;
            case 2: return state2;
            case 3: return state3;
            case 4: return state4;
            case 5: return state5;
            case 6: return state6;
            case 7: return state7;
            case 8: return state8;
            case 9: return state9;
            case 10: return state10;
            case 11: return state11;
            case 12: return state12;
            case 13: return state13;
            case 14: return state14;
            case 15: return state15;
            default: return 0;
        }
    }

    /**
     * Indices outside 0..15 are ignored without error.
     */
    public static void setState(int i, long value) {
        switch (i) {
            case 0: state0 = value; break;
            case 1: state1 = value; break;
            case 2: state2 = value; break;
            case 3: state3 = value; break;
            case 4: state4 = value; break;
            case 5: state5 = value; break;
            case 6: state6 = value; break;
            case 7: state7 = value; break;
            case 8: state8 = value; break;
            case 9: state9 = value; break;
            case 10: state10 = value; break;
            case 11: state11 = value; break;
            case 12: state12 = value; break;
            case 13: state13 = value; break;
            case 14: state14 = value; break;
            case 15: state15 = value; break;
        }
    }

    // One xorshift1024* step over the 16-word state.
    public static long nextLong() {
        long s0 = getState(stateIndex);
        // Masking with 15 wraps the index, so from 15 it moves to 0 and state15 is paired with
        // state0.
        stateIndex = (stateIndex + 1) & 15;
        long s1 = getState(stateIndex);

        s1 ^= s1 << 31;
        // The result lands in the slot just advanced to and replaces s1's old word.
        setState(stateIndex, s1 ^ s0 ^ (s1 >>> 11) ^ (s0 >>> 30));

        // Reads back the word just stored and multiplies it, wrapping on overflow.
        return getState(stateIndex) * 1181783497276652981L;
    }

    // Runs ten steps once and returns the low 32 bits of the last one.
    public static int nextInt() {
        // Double-checked start: once the volatile flag is set, later calls skip the lock and
        // return the same warmedValue.
        if (!initialized) {
            synchronized(initLock) {
                if (!initialized) {
                    for (long i = 0; i < 10; i++) {
                        warmedValue = nextLong();
                    }
                    initialized = true;
                }
            }
        }
        return (int) warmedValue;
    }
}
