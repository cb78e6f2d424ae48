package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class CartRoutes {

	static void register(StubServer s) throws Exception {
	}
}
