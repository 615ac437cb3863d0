/*
 * Tests building one MongoTemplate per shard from MongoConfigProperties and routing documents with
 * DefaultShardStrategy, against an in-memory Mongo server started once for the class. Each test
 * builds properties through the instant and properties helpers and calls createMongoTemplates. It
 * then selects a template per key and checks which database received each document through a
 * separate driver client. The server address is static state set in startServer, so the tests need
 * it to run first.
 */
package com.valdanix.tool.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.valdanix.tool.mongo.exception.VortexMongoException;
import com.valdanix.tool.mongo.properties.MongoConfigProperties;
import com.valdanix.tool.mongo.shard.DefaultShardStrategy;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

import java.util.Arrays;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ShardedMongoTemplatesTest {

    private static MongoServer server;
    private static String address;

    @BeforeAll
    static void startServer() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the OS pick a free port; the real port is read back to build the connection
        // URIs.
        server.bind("127.0.0.1", 0);
        address = "127.0.0.1:" + server.getLocalAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.shutdownNow();
    }

    private static MongoConfigProperties.Instant instant(String dbs, String uri) {
        MongoConfigProperties.Instant instant = new MongoConfigProperties.Instant();
        instant.setDbs(dbs);
        instant.setUri(uri);
        return instant;
    }

    private static MongoConfigProperties properties(MongoConfigProperties.Instant... instants) {
        MongoConfigProperties properties = new MongoConfigProperties();
        properties.setInstants(Arrays.asList(instants));
        return properties;
    }

    @Test
    void documentsLandInTheDatabaseOfTheirShard() {
        // Dbs "0-1" and "2,3" together name four shards, and the expected names order0 to order3
        // show the shard number appended to the URI's database name, with or without a query
        // string.
        Map<String, MongoTemplate> templates = properties(
                instant("0-1", "mongodb://" + address + "/order"),
                instant("2,3", "mongodb://" + address + "/order?connectTimeoutMS=2000"))
                .createMongoTemplates(null);
        assertEquals(4, templates.size());

        DefaultShardStrategy strategy = new DefaultShardStrategy();
        // Keys mix Long, Integer, Short, a negative number and a String; the comment below traces
        // each one to its shard.
        Object[] keys = {5L, 2, (short) 4, -7L, "abc"};
        for (Object key : keys) {
            strategy.select(key, templates).save(new BasicDBObject("key", key.toString()), "items");
        }

        // A plain driver client reads the databases directly, independent of the templates under
        // test.
        MongoClient client = new MongoClient(address);
        try {
            // 5 -> 1, 2 -> 2, 4 -> 0, -7 -> |-3| = 3, "abc" -> hashCode 96354 % 4 = 2
            long[] expected = {1, 1, 2, 1};
            for (int i = 0; i < 4; i++) {
                assertEquals(expected[i], client.getDatabase("order" + i).getCollection("items").count(), "order" + i);
            }
            // Checks that the negative key landed on shard 3 specifically, not just that shard 3
            // holds some document.
            assertEquals(1, client.getDatabase("order3").getCollection("items")
                    .count(new BasicDBObject("key", "-7")));
        } finally {
            // Closed in finally so a failed assertion does not leak the connection.
            client.close();
        }
    }

    @Test
    void badDbsAndKeyWithoutTemplateThrow() {
        // A dbs value with two dashes is malformed and must fail while the templates are built.
        assertThrows(VortexMongoException.class, () -> properties(
                instant("0-1-2", "mongodb://" + address + "/order")).createMongoTemplates(null));

        Map<String, MongoTemplate> templates = properties(
                instant("2,3", "mongodb://" + address + "/order")).createMongoTemplates(null);
        // Only shards 2 and 3 have templates here, so a key routed elsewhere, like 4, finds no
        // template and selection throws.
        assertThrows(VortexMongoException.class,
                () -> new DefaultShardStrategy().select(4L, templates));
    }
}
