// Stand-in for the crash-reporting SDK's entry point (set up with a context and its kits); it
// keeps what it was given and reports nothing.
package c.a.a.a;

import android.content.Context;

import com.crashlytics.android.a_2;

public final class f_2 {
    public static f_2 instance;
    public final Context context;
    public final a_2[] kits;

    private f_2(Context context, a_2[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static f_2 a(Context context, a_2... kits) {
        instance = new f_2(context, kits);
        return instance;
    }
}
