/*
 * Builds MySQL JDBC urls from their parts.
 */
package com.galritor.agile.middleware.db.jdbc;

/**
 * JDBC连接url处理器
 */
public class JaJdbcUrlProcessor {

    private JaJdbcUrlProcessor() {
    }

    public static String getSimple(String ip, String port, String database) {
        return String.format("jdbc:mysql://%s:%s/%s", ip, port, database);
    }
}
