package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class HotelRoutes {

	static void register(StubServer s) throws Exception {
	}
}
