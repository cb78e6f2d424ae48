package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class AccountRoutes {

	static void register(StubServer s) throws Exception {
	}
}
