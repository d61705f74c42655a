package a0;

/** Stand-in for an obfuscated colour holder that no library has: b.d() is the scrim colour of the dark system bars. */
public final class A0_2 {

    public static final A0_2 b = new A0_2();

    public long d() {
        return 0x801E2A38L;
    }
}
