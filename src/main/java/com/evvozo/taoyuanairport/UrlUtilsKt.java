package com.evvozo.taoyuanairport;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlUtilsKt {
	
	public static final String downgradeToHttp(String receiver) {
		Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
		return StringsKt.replace(receiver, "https://", "http://", false);
	}

}
