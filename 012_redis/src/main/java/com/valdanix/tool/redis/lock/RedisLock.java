/*
 * Provides a lock shared through Redis: the lock is held while a key exists holding a request id,
 * and SET NX EX writes it atomically so it expires on its own. The lock overloads retry every 10
 * ms until they acquire it or the thread is interrupted, the tryLock overloads retry without
 * pausing until a timeout runs out, and all of them end in getLockOptimistic. Overloads without a
 * request id generate a random UUID the caller never sees, so those locks end through release(key)
 * or expiry, while release(key, requestId) deletes the key only if it still holds that id.
 */
package com.valdanix.tool.redis.lock;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.ReturnType;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;

public class RedisLock {
    
    /**
     * Lua script run atomically on the server: the key is deleted only when its value equals the
     * given request id, giving 1 for the deleted key and 0 otherwise, so a holder cannot remove a
     * lock that expired and was then taken by another caller.
     */
    private static final String STRICT_MODE_SCRIPT = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
	private static final String COMMAND_SET = "SET";
	private static final String OPTION_NX = "NX";
	private static final String OPTION_EX = "EX";
	private static final String RESPONSE_OK = "OK";
	
	private static final int DEFAULT_LOCK_EXPIRED_TIME_SEC = 60;
	private static final int defaultSleepIntervalMs = 10;
	private static final Charset charset = Charset.forName("UTF8");
	
	
	@Autowired
	private RedisTemplate<String,String> template;
	
	/**
	 * Used by every overload without an explicit expiry, until setDefaultLockExpiredTimeSec
	 * changes it for later calls.
	 */
	private int defaultLockExpiredTimeSec = DEFAULT_LOCK_EXPIRED_TIME_SEC;
	
	public boolean lock(final String key){
		return lock(key, defaultLockExpiredTimeSec);
	}
	
	public boolean lock(final String key, final int lockExpiredTimeSec){
		return lock(key, getRequestId(), lockExpiredTimeSec);
	}
	
	public boolean tryLock(final String key){
		return tryLock(key, 0, TimeUnit.SECONDS, defaultLockExpiredTimeSec);
	}
	
	public boolean tryLock(final String key, final int lockExpiredTime) {
		return tryLock(key, 0, TimeUnit.SECONDS, lockExpiredTime);
	}
	
	public boolean tryLock(final String key, final int timeout, final TimeUnit unit) {
		return tryLock(key, timeout, unit, defaultLockExpiredTimeSec);
	}    
	
	public boolean tryLock(final String key, final int timeout, final TimeUnit unit, final int lockExpiredTime){
		return tryLock(key, getRequestId(), timeout, unit, lockExpiredTime);
	}
	
	/**
	 * Deletes the key whatever value it holds, so it ends the lock no matter who set it.
	 */
	public void release(final String key){
		template.delete(key);
	}
	
	
	public boolean lock(final String key, final String requestId) {
		return lock(key, requestId, defaultLockExpiredTimeSec);
    }
	
	/**
	 * Returns false only when the thread is interrupted; Thread.interrupted clears the flag, so
	 * after a false return the flag is no longer set.
	 */
	public boolean lock(final String key, final String requestId, final int lockExpiredTimeSec){
		while (!Thread.interrupted()) {
            if (getLockOptimistic(key, requestId, lockExpiredTimeSec)) {
                return true;
            }
            try {
            	Thread.sleep(defaultSleepIntervalMs);
            } catch (Exception e) {
                // sleep cleared the interrupt flag; it is set again so the loop check returns false.
                Thread.currentThread().interrupt();
            }
        }
		return false;
	}
	
	public boolean tryLock(final String key, final String requestId){
		return tryLock(key, requestId, 0, TimeUnit.SECONDS, defaultLockExpiredTimeSec);
	}
	
	public boolean tryLock(final String key, final String requestId, final int timeout, final TimeUnit unit) {
		return tryLock(key, requestId, timeout, unit, defaultLockExpiredTimeSec);
    }
	
	/**
	 * Tries once before checking the timeout, so a timeout of 0 makes exactly one attempt; for 2
	 * seconds, nanosTimeout starts at 2,000,000,000, and each failed pass subtracts the elapsed
	 * nanoseconds until the value reaches zero or below and false is returned.
	 */
	public boolean tryLock(final String key, final String requestId, final int timeout, final TimeUnit unit, final int lockExpiredTime){
		long nanosTimeout = unit.toNanos(timeout);
        long lastTime = System.nanoTime();
        while (!Thread.interrupted()) {
            if (getLockOptimistic(key, requestId, lockExpiredTime)) {
                return true;
            }
            if (nanosTimeout <= 0L) {
                return false;
            }
            long now = System.nanoTime();
            nanosTimeout -= now - lastTime;
            lastTime = now;
        }
        return false;
	}
	
	
	public boolean release(final String key, final String requestId){
		return template.execute(new RedisCallback<Boolean>(){
		    
            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                Long result = connection.eval(STRICT_MODE_SCRIPT.getBytes(charset), 
                                                        ReturnType.INTEGER,
                                                        1, 
                                                        key.getBytes(charset),
                                                        requestId.getBytes(charset));
                if (result == null) {
                    return false;
                }
                // True only when the script deleted the key, which means the key still held this
                // request id.
                return 1L == result;
            }
		    
		});
	}
	
	
	private boolean getLockOptimistic(final String key, final String requestId, final int lockExpiredTimeSec){
		return template.execute(new RedisCallback<Boolean>(){

            @Override
            public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
                // SET with NX and EX stores the value only if the key is absent and sets the
                // expiry in the same command, so the lock never exists without a timeout.
                Object result = connection.execute(COMMAND_SET, 
                             key.getBytes(charset), 
                             requestId.getBytes(charset),
                             OPTION_NX.getBytes(charset),
                             OPTION_EX.getBytes(charset),
                             String.valueOf(lockExpiredTimeSec).getBytes(charset));  
                if (result == null) {
                    return false;
                }
                String success;
                // The reply may arrive as a String or as raw bytes, so both are turned into text
                // before the comparison with OK.
                if (result instanceof String) {
                    success = (String) result;
                } else {
                    success = new String((byte[])result, charset);
                }
                return RESPONSE_OK.equalsIgnoreCase(success);
            }
		    
		});
	}
	
	
	private String getRequestId(){
		return UUID.randomUUID().toString();
	}

	public void setDefaultLockExpiredTimeSec(int defaultLockExpiredTimeSec) {
		this.defaultLockExpiredTimeSec = defaultLockExpiredTimeSec;
	}
	
}
