/*
 * Tracks per-client timestamps in Redis: each registration stores the current epoch second under a
 * key that expires after 600 seconds, and getLastTime reads that value back.
 */
package com.drarenor.athena.atmc.clientstate;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserRefreshStateService {

    @Autowired
    private RedisTemplate redisTemplate;
    /**
     * The caller's string is used as the key unchanged; getLastTime calls this with a key it has
     * already prefixed.
     */
    public void registerClientId(String clientIdAndType) {
        redisTemplate.opsForValue().set(clientIdAndType, LocalDateTime.now().atZone(ZoneId.systemDefault()).toEpochSecond(), 600, TimeUnit.SECONDS);
    }

    /**
     * Keys take the form "atmc:<clientId>:<type>", e.g. client "c1" with type "task" gives
     * "atmc:c1:task".
     */
    public void registerClientId(String clientId, String type) {
        String key = "atmc:" + clientId + ":" + type;
        redisTemplate.opsForValue().set(key, LocalDateTime.now().atZone(ZoneId.systemDefault()).toEpochSecond(), 600, TimeUnit.SECONDS);
    }

    public Long getLastTime(String clientId, String type) {
        String key = "atmc:" + clientId + ":" + type;
        // A missing key, whether never registered or expired after 600 s, is created with the
        // current time and 0 is returned, so the first call after expiry yields 0 instead of a
        // timestamp.
        if (!redisTemplate.hasKey(key)){
            registerClientId(key);
            return 0L;
        }
        return Long.parseLong(redisTemplate.opsForValue().get(key).toString());
    }
}
