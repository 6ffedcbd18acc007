package com.drarenor.athena.appcore.util;

/**
 * Makes unique, ordered 64-bit ids: milliseconds since {@link #EPOCH} (41 bits), data center id (5 bits),
 * worker id (5 bits) and a sequence within the millisecond (12 bits). The worker id is leased by
 * {@code SnowflakeIdConfig}, so that no two instances share one.
 */
public final class SnowflakeIdWorker {

    /** 2020-01-01T00:00:00Z */
    private static final long EPOCH = 1577836800000L;
    private static final int WORKER_BITS = 5;
    private static final int DATA_CENTER_BITS = 5;
    private static final int SEQUENCE_BITS = 12;
    private static final long MAX_ID = (1L << WORKER_BITS) - 1;
    private static final long SEQUENCE_MASK = (1L << SEQUENCE_BITS) - 1;

    private static final SnowflakeIdWorker INSTANCE = new SnowflakeIdWorker();

    private long dataCenterId;
    private long workerId;
    private long lastTimestamp = -1L;
    private long sequence;

    private SnowflakeIdWorker() {
    }

    public static SnowflakeIdWorker getInstance() {
        return INSTANCE;
    }

    public synchronized void init(long dataCenterId, long workerId) {
        if (dataCenterId < 0 || dataCenterId > MAX_ID || workerId < 0 || workerId > MAX_ID) {
            throw new IllegalArgumentException("data center id and worker id must be within 0.." + MAX_ID);
        }
        this.dataCenterId = dataCenterId;
        this.workerId = workerId;
    }

    public synchronized long newId() {
        // a clock that went back keeps the last time, so ids stay ordered
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & SEQUENCE_MASK;
            if (sequence == 0) {
                timestamp = lastTimestamp + 1;
                while (System.currentTimeMillis() < timestamp) {
                    Thread.onSpinWait();
                }
            }
        } else {
            sequence = 0;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << (DATA_CENTER_BITS + WORKER_BITS + SEQUENCE_BITS))
                | (dataCenterId << (WORKER_BITS + SEQUENCE_BITS))
                | (workerId << SEQUENCE_BITS)
                | sequence;
    }
}
