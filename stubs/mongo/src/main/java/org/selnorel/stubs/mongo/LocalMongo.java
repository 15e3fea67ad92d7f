package org.selnorel.stubs.mongo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * A local stand-in MongoDB for MongoPlugin: the in-memory mongo-java-server on 127.0.0.1:27017,
 * its data lost on exit. main runs until killed.
 */
public class LocalMongo {
	public static final int PORT = 27017;

	public static void main(String[] args) throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
		System.out.println("MongoDB on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}
}
