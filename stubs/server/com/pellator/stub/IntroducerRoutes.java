package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class IntroducerRoutes {

	static void register(StubServer s) throws Exception {
	}
}
