package com.evbedex;

public final class R {

	public static final class string {
		public static final int app_name 	= 0x7f05002a;

		public static final int link 		= 0x7f050034;

		public static final int linkPn 		= 0x7f050035;
		public static final int linkVal 	= 0x7f050036;
	}
}
