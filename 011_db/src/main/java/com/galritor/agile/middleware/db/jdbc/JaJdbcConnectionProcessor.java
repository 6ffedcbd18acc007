/*
 * Opens MySQL JDBC connections from either a full URL or an ip, port and database triple, and
 * closes them; checked exceptions escape unchecked through SneakyThrows.
 */
package com.galritor.agile.middleware.db.jdbc;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * JDBC连接处理器
 */
public class JaJdbcConnectionProcessor {

    public static Connection getSimple(String ip, String port, String database, String username, String password) {
        // The URL is built from the parts by JaJdbcUrlProcessor, then opened by get.
        String url = JaJdbcUrlProcessor.getSimple(ip, port, database);
        return get(url, username, password);
    }

    /**
     * 加载JDBC驱动
     *
     * @SneakyThrows 免检异常
     */
    @SneakyThrows
    public static Connection get(String url, String username, String password) {
        // Loads the Connector/J driver class by name so DriverManager can match the URL; a missing
        // driver throws ClassNotFoundException.
        Class.forName("com.mysql.cj.jdbc.Driver");
        return DriverManager.getConnection(url, username, password);
    }

    @SneakyThrows
    public static void close(Connection connection) {
        // A null connection is ignored, so this can run on a connection that never opened.
        if (null != connection) {
            connection.close();
        }
    }

}
