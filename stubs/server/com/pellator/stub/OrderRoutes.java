package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class OrderRoutes {

	static void register(StubServer s) throws Exception {
	}
}
