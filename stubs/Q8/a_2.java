package Q8;

import android.util.Log;

/** Stand-in for an obfuscated logger that no library has: a is its instance, b logs a throwable. */
public final class a_2 {

    public static final a_2 a = new a_2();

    public void b(Throwable throwable) {
        Log.e("a_2", String.valueOf(throwable.getMessage()), throwable);
    }
}
