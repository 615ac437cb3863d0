/*
 * Keeps delayed items in a Redis sorted set scored by due time in epoch milliseconds. It hands out
 * due items by reading and then removing them while it holds a RedisLock on lockKey, so fetchers
 * sharing that key do not take the same items. The lock is tried only once; if another fetcher
 * holds it, fetch returns an empty list.
 */
package com.valdanix.tool.redis.queue;

import com.valdanix.tool.redis.lock.RedisLock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

public abstract class RedisDelayQueue<T> implements IDelayQueue<T>{
	
	
	private String key;
	
	private String lockKey;
	
	@Autowired
	private RedisTemplate<String, T> redisTemplate;
	
	@Autowired
    private RedisLock lock;
	
	public RedisDelayQueue(String key, String lockKey){
		this.key = key;
		this.lockKey = lockKey;
	}

	
	public void add(T t, int delay, TimeUnit unit) {
		// The score is the due time: a 5-second delay at time 1,000,000 gives 1,005,000, and
		// adding an equal item again replaces its score.
		redisTemplate.opsForZSet().add(key, t, System.currentTimeMillis() + unit.toMillis(delay));
	}

	
	public List<T> fetch(int limit){
		List<T> taskList = new ArrayList<>();
		
		if(lock.tryLock(lockKey)){
			try{
				Long current = System.currentTimeMillis(); 
				Long count = redisTemplate.opsForZSet().count(key, 0, current);
				// Caps the range at limit: with 7 due items and a limit of 5, the five earliest
				// are taken.
				count = limit > count ? count : limit;
				
				Set<T> tasks = redisTemplate.opsForZSet().rangeByScore(key, 0, current, 0, count);
				
				taskList = new ArrayList<>(tasks);
				
				if(taskList.size() > 0){
					redisTemplate.opsForZSet().remove(key, taskList.toArray());
				}
			} finally {
				lock.release(lockKey);
			}
		}
		
		
		return taskList;
	}

	public List<T> fetch(){
		
		List<T> taskList = new ArrayList<>();
		
		if(lock.tryLock(lockKey)){
			try{
				Set<T> tasks = redisTemplate.opsForZSet().rangeByScore(key, 0, System.currentTimeMillis());
				
				if(tasks.size() == 0){
					return taskList;
				}
				
				taskList = new ArrayList<>(tasks);
				
				if(taskList.size() > 0){
					redisTemplate.opsForZSet().remove(key, taskList.toArray());
				}
			} finally {
				lock.release(lockKey);
			}
			
			return taskList;
		}
		
		return taskList;
	}


	@Override
	public long countFetch() {
		Long current = System.currentTimeMillis(); 
		return redisTemplate.opsForZSet().count(key, 0, current);
	}
	
	@Override
	public long countALL() {
		return redisTemplate.opsForZSet().count(key, 0, Double.MAX_VALUE);
	}

	
	
	

}
