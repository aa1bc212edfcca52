package com.sylefen.stub;

/** The server stand-in's calls for the course feed, course pages, comments, favourites, history and search. */
class CourseApi {
	static void register(final StubServer server) {
	}
}
