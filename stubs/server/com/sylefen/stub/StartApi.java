package com.sylefen.stub;

/** The server stand-in's calls for the start of the app: search tags, the newest version, crash logs. */
class StartApi {
	static void register(final StubServer server) {
		server.on("QueryTag.action", r -> StubServer.encoded(server.data.getJSONArray("tags")));
		server.on("QueryVersion.action", r -> StubServer.encoded(server.data.getJSONObject("version")));
		server.on("SaveCrashLog.action", r -> {
			StubServer.log("crash log of user " + r.get("log.userid") + ":\n" + r.get("log.content"));
			return "ok";
		});
	}
}
