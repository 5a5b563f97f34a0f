// Stand-in for the obfuscated class kotlinx.coroutines.r1.a (an R8-renamed copy of
// kotlinx-coroutines' scheduler) that b.java's switch map refers to: only its worker-state enum.
package kotlinx.coroutines.r1;

final class a {
    enum c_2 {
        PARKING,
        BLOCKING,
        CPU_ACQUIRED,
        RETIRING,
        TERMINATED
    }
}
