// Stand-in for the crash-reporting SDK's crash kit, handed to c.a.a.a.f_2 at start.
package com.crashlytics.android;

public class a_2 {
}
