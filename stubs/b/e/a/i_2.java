// Stand-in for the support/feedback service: keeps its configuration and records which screen was
// asked for (contact form or support site); it opens nothing outside.
package b.e.a;

import android.app.Activity;
import android.content.Context;

public final class i_2 {
    public static a_2 config;
    public static String shown;

    public static void a(a_2 configuration, Context context) {
        config = configuration;
    }

    public static void a(Activity activity) {
        shown = "contact";
    }

    public static void b(Activity activity) {
        shown = "support";
    }
}
