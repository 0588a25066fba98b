package com.evvozo.taoyuanairport;

import d.c.b.g_2;
import d.g.f_2;

public final class UrlUtilsKt {
	
	public static final String downgradeToHttp(String receiver) {
		g_2.b(receiver, "receiver$0");
		return f_2.a(receiver, "https://", "http://", false, 4, null);
	}

}
