/*
 * Runs a SQL query on a connection the caller owns and never closes here, either collecting the
 * rows into maps or handing the ResultSet to a callback.
 */
package com.galritor.agile.middleware.db.jdbc;

import com.galritor.agile.framework.meta.function.JaFunctionTP;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JaJdbcStatementProcessor {
    public static List<Map<String, Object>> executeQuery(Connection connection, String sql) {
        // Closing the Statement at the end of the try also closes its ResultSet, so no rows can be
        // read after the method returns.
        try (Statement stmt = connection.createStatement()) {
            List<Map<String, Object>> tables = new ArrayList<>();
            JaJdbcResultSetProcessor.get(stmt.executeQuery(sql), tables);
            return tables;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public static void executeQuery(Connection connection, String sql, JaFunctionTP<ResultSet> resultSetHandler) {
        try (Statement stmt = connection.createStatement()) {
            // The handler gets the unread ResultSet and must read it all before returning, because
            // the statement closes right after.
            resultSetHandler.apply(stmt.executeQuery(sql));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public static void executeQueryByRow(Connection connection, String sql, JaFunctionTP<ResultSet> rowHandler) {
        try (Statement stmt = connection.createStatement()) {
            ResultSet resultSet = stmt.executeQuery(sql);
            // The handler runs once per row with the cursor already moved, so it must not call
            // next itself; an empty result never calls it.
            while (resultSet.next()) {
                rowHandler.apply(resultSet);
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
