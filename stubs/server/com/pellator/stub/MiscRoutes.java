package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class MiscRoutes {

	static void register(StubServer s) throws Exception {
	}
}
