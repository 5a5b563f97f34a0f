package kotlinx.coroutines.r1;

// Maps each worker state to its case index in switch statements over the state.
public final class b {
    public static final /* synthetic */ int[] $SwitchMap$kotlinx$coroutines$r1$a$c_2;

    static {
        // Sized to every state, so any state not assigned below keeps 0 and falls to the default
        // branch.
        int[] ordinals = new int[a.c_2.values().length];
        $SwitchMap$kotlinx$coroutines$r1$a$c_2 = ordinals;
        // Case indexes start at 1, leaving 0 to mean unmapped.
        ordinals[a.c_2.PARKING.ordinal()] = 1;
        $SwitchMap$kotlinx$coroutines$r1$a$c_2[a.c_2.BLOCKING.ordinal()] = 2;
        $SwitchMap$kotlinx$coroutines$r1$a$c_2[a.c_2.CPU_ACQUIRED.ordinal()] = 3;
        $SwitchMap$kotlinx$coroutines$r1$a$c_2[a.c_2.RETIRING.ordinal()] = 4;
        $SwitchMap$kotlinx$coroutines$r1$a$c_2[a.c_2.TERMINATED.ordinal()] = 5;
    }
}
