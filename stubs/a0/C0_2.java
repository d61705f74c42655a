package a0;

/** Stand-in for an obfuscated colour conversion that no library has: i turns a colour value into an ARGB int. */
public final class C0_2 {

    public static int i(long color) {
        return (int) color;
    }
}
