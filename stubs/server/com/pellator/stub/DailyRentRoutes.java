package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class DailyRentRoutes {

	static void register(StubServer s) throws Exception {
	}
}
