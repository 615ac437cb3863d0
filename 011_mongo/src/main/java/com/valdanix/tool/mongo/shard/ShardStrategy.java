/*
 * Contract for choosing which MongoTemplate in a map serves a given key.
 */
package com.valdanix.tool.mongo.shard;

import java.util.Map;

import org.springframework.data.mongodb.core.MongoTemplate;

public interface ShardStrategy {

    MongoTemplate select(Object key, Map<String, MongoTemplate> templateMap);

}
