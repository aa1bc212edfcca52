package com.sylefen.stub;

/** The server stand-in's calls for sign-in, registration and the schools. */
class AccountApi {
	static void register(final StubServer server) {
	}
}
