/*
 * Copies every remaining row of a JDBC result set into maps that keep the column order.
 */
package com.galritor.agile.middleware.db.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBC结果集处理器
 */
public class JaJdbcResultSetProcessor {

    private JaJdbcResultSetProcessor() {
    }

    /**
     * Adds one map per row to rows, keyed by column label in column order.
     */
    public static void get(ResultSet resultSet, List<Map<String, Object>> rows) throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        // Consumes the cursor; the result set is not closed here and ends positioned after the
        // last row.
        while (resultSet.next()) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Labels follow SQL aliases; two columns with the same label collapse to one key,
                // and the later column wins.
                row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
            }
            rows.add(row);
        }
    }
}
