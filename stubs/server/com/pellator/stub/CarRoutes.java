package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class CarRoutes {

	static void register(StubServer s) throws Exception {
	}
}
