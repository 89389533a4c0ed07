/*
 * Overrides e to return the calling thread's ThreadLocalRandom.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : ob.a_2() {
    override fun e(): Random {
        return ThreadLocalRandom.current()
    }
}
