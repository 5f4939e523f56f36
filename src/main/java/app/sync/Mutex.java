/*
 * Declares a lock that takes an optional owner token. lock receives a SuspendCallback continuation
 * and returns an Object, tryLock reports success as a boolean, isLocked reports the state, and
 * unlock releases it. DefaultImpls routes calls that left out the owner to the same methods,
 * passing null.
 */
package app.sync;

import coroutines.SuspendCallback;

public interface Mutex {

    // Bridges for calls with default arguments: bit 0 of mask means the owner was left out.
    abstract class DefaultImpls {
        /**
         * A non-null superCall always throws. Otherwise, mask 1 turns the owner into null before
         * it is passed on, while mask 0 forwards the owner as given.
         */
        public static boolean tryLock(Mutex mutex, Object owner, int mask, Object superCall) {
            if (superCall == null) {
                if ((mask & 1) != 0) {
                    owner = null;
                }
                return mutex.tryLock(owner);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: tryLock");
        }

        /**
         * Same mask rule as tryLock: bit 0 set means unlock(null).
         */
        public static void unlock(Mutex mutex, Object owner, int mask, Object superCall) {
            if (superCall == null) {
                if ((mask & 1) != 0) {
                    owner = null;
                }
                mutex.unlock(owner);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
        }
    }

    Object lock(Object owner, SuspendCallback continuation);

    boolean tryLock(Object owner);

    boolean isLocked();

    void unlock(Object owner);
}
