// Stand-in for Play Integrity's IntegrityManagerFactory, under its R8 name (D1.b_2): a = create.
package D1;

import android.content.Context;

public class b_2 {
    public static c_2 a(Context context) {
        return new c_2();
    }
}
