/*
 * Binds settings under the vortex.mongo prefix into a list of instances, each a Mongo URI plus a
 * dbs string naming database indexes. createMongoTemplates expands every instance into one
 * MongoTemplate per index by appending that index to the URI's database name. It returns all of
 * them in one map keyed by the index as a string, the same shape ShardStrategy.select looks
 * templates up in.
 */
package com.valdanix.tool.mongo.properties;

import com.mongodb.MongoClientURI;
import com.valdanix.tool.mongo.exception.VortexMongoException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;
import org.springframework.data.mongodb.core.convert.MongoConverter;

@ConfigurationProperties(prefix = "vortex.mongo")
public class MongoConfigProperties {
    private Logger log = LoggerFactory.getLogger(MongoConfigProperties.class);
    private static String SCOPE_SPLIT = "-";
    private static String SINGLE_SPLIT = ",";

    private String routerKey;

    /**
     * Iterated by createMongoTemplates, so it must be bound before that call; a null list there
     * throws.
     */
    private List<Instant> instants;

    public String getRouterKey() {
        return routerKey;
    }

    public void setRouterKey(String routerKey) {
        this.routerKey = routerKey;
    }

    public List<Instant> getInstants() {
        return instants;
    }

    public void setInstants(List<Instant> instants) {
        this.instants = instants;
    }

    public static class Instant {
        private String dbs;
        private String uri;

        public String getDbs() {
            return dbs;
        }

        public void setDbs(String dbs) {
            this.dbs = dbs;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        /**
         * Database name parsed from the URI; it is the base name that each index is appended to.
         */
        public String getDbName() {
            return new MongoClientURI(uri).getDatabase();
        }

        /**
         * Accepts three forms, checked in this order: a range "0-3" gives [0,1,2,3], a list "1,4"
         * gives [1,4], and a single "5" gives [5]. A range whose start exceeds its end yields an
         * empty list, and non-numeric parts throw NumberFormatException.
         */
        public List<Integer> getDbIndexes() {
            List<Integer> indexes = new ArrayList<>();

            if (dbs.contains(SCOPE_SPLIT)) {
                String[] items = dbs.split(SCOPE_SPLIT);
                // A range needs exactly one start and one end, so "1-2-3" is rejected here.
                if (items.length != 2) {
                    throw new VortexMongoException("illegal String format for dbs");
                }

                int startIndex = Integer.valueOf(items[0]);
                int endIndex = Integer.valueOf(items[1]);

                // Both ends are inclusive.
                for (int i = startIndex; i <= endIndex; i++) {
                    indexes.add(i);
                }
            } else if (dbs.contains(SINGLE_SPLIT)) {
                String[] items = dbs.split(SINGLE_SPLIT);
                for (String item : items) {
                    indexes.add(Integer.valueOf(item));
                }
            } else {
                indexes.add(Integer.valueOf(dbs));
            }

            return indexes;
        }
    }

    /**
     * Indexes from all instances share one map, so an index that repeats replaces the earlier
     * template.
     */
    public Map<String, MongoTemplate> createMongoTemplates(MongoConverter converter) {
        Map<String, MongoTemplate> templateMap = new HashMap<>();
        for (Instant instant : instants) {
            String dbName = instant.getDbName();
            List<Integer> indexes = instant.getDbIndexes();
            String uri = instant.getUri();

            for (Integer index : indexes) {
                String targetUri = uri.replaceAll("/" + dbName + "\\?", "/" + dbName + index + "?")
                        .replaceAll("/" + dbName + "$", "/" + dbName + index);
                try {
                    SimpleMongoDbFactory mongoDbFactory = new SimpleMongoDbFactory(new MongoClientURI(targetUri));
                    templateMap.put(String.valueOf(index), new MongoTemplate(mongoDbFactory, converter));
                } catch (UnknownHostException e) {
                    log.error("create mongo template failure, uri:" + targetUri, e);
                    throw new VortexMongoException(e);
                }
            }
        }
        return templateMap;
    }
}
