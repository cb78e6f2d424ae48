package com.pellator.stub;

/** Routes of the stand-in backend: see StubServer. */
class WalletRoutes {

	static void register(StubServer s) throws Exception {
	}
}
