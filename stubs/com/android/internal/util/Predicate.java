// Stand-in for a host class that the SDK 35 framework no longer has; ACRA 4.9.2 links to it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
