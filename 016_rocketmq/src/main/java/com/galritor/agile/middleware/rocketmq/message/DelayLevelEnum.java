package com.galritor.agile.middleware.rocketmq.message;

/**
 * The broker's delay levels: 1s 5s 10s 30s 1m 2m 3m 4m 5m 6m 7m 8m 9m 10m 20m 30m 1h 2h.
 */
public enum DelayLevelEnum {

    S1(1), S5(2), S10(3), S30(4), M1(5), M2(6), M3(7), M4(8), M5(9), M6(10), M7(11), M8(12), M9(13),
    M10(14), M20(15), M30(16), H1(17), H2(18);

    private final int level;

    DelayLevelEnum(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
