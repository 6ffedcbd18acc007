/*
 * Contract for taking and releasing a per-key lock, tagged with a request id.
 */
package com.galritor.agile.middleware.redis;

public interface JaRedisLockCommand {

    boolean lock(String key, String requestId, long timeout  );

    boolean unLock(String key, String requestId  );
}
