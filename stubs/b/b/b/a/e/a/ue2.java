// Stand-in for the mobile ads SDK, which is not served here: its initializer, which loads
// nothing and reports itself done at once.
package b.b.b.a.e.a;

import android.content.Context;

import b.b.b.a.a.u.b_2;
import b.b.b.a.a.u.c_2;

public class ue2 {
    private static final ue2 instance = new ue2();

    public static ue2 b() {
        return instance;
    }

    public void a(Context context, String appId, c_2 listener) {
        if (listener != null) {
            listener.a(new b_2());
        }
    }
}
