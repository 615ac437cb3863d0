/*
 * Maps a key to one template by taking it modulo the map size, so a lookup only succeeds when the
 * map keys run from "0" up to the size minus one.
 */
package com.valdanix.tool.mongo.shard;

import com.valdanix.tool.mongo.exception.VortexMongoException;

import java.util.Map;

import org.springframework.data.mongodb.core.MongoTemplate;

public class DefaultShardStrategy implements ShardStrategy {

    @Override
    public MongoTemplate select(Object key, Map<String, MongoTemplate> templateMap) {
        Long index = null;
        //整型按数值取模，其他类型按hashCode取模
        if(key instanceof Long || key instanceof Integer || key instanceof Short){
            // Integral keys use their numeric value: key 7 with three templates gives 7 % 3 = 1,
            // so "1". An empty map makes this modulo throw ArithmeticException.
            index = Long.valueOf(key.toString()) % templateMap.size();
        }else{
            index = (long) (key.hashCode() % templateMap.size());
        }

        // A negative key or hash code gives a negative remainder, and abs turns -1 into "1".
        MongoTemplate mongoTemplate = templateMap.get(String.valueOf(Math.abs(index)));
        if (mongoTemplate == null) {
            throw new VortexMongoException("can not find mongoTemplate by the key value:" + key);
        }
        return mongoTemplate;
    }
}
