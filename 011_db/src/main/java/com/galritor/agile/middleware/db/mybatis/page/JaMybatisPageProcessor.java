/*
 * Rewrites a MyBatis BoundSql for paging, driven by the context that JaMybatisPage.PageThreadLocal
 * returns. When isCount is TRUE, the statement becomes a count query; otherwise a "limit offset,
 * size" clause is appended. executePage rewrites the SQL before it runs. executePageCount and
 * getPageCount are then used by the result-set interceptor to copy that count into the same
 * context.
 */
package com.galritor.agile.middleware.db.mybatis.page;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import lombok.SneakyThrows;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * mybatis分页 处理器
 */
public class JaMybatisPageProcessor {

    private JaMybatisPageProcessor() {}

    /**
     * 处理 总数查询
     */
    @SneakyThrows
    public static Object getPageCount(Invocation invocation) {
        Statement stmt = (Statement) invocation.getArgs()[0];
        ResultSet rs = stmt.getResultSet();
        // Count queries built by wrapCountSql yield one row, and its first column is taken as the
        // total.
        rs.next();
        JaMybatisPage.PageThreadLocal.get().setCount(rs.getLong(1));
        // The count run returns no records to the mapper, only the count stored in the context.
        return Collections.emptyList();
    }

    public static boolean executePageCount() {
        JaMybatisPageContext jaMybatisPageContext = JaMybatisPage.PageThreadLocal.get();
        return null != jaMybatisPageContext && Boolean.TRUE.equals(jaMybatisPageContext.getIsCount());
    }

    /**
     * 执行 分页 sql 改写
     */
    public static void executePage(BoundSql boundSql) {
        JaMybatisPageContext jaMybatisPageContext = JaMybatisPage.PageThreadLocal.get();

        if (null == jaMybatisPageContext) {
            return;
        }

        String sql = boundSql.getSql();
        // 是否 查询总数
        if (Boolean.TRUE.equals(jaMybatisPageContext.getIsCount())) {
            sql = wrapCountSql(sql);
        } else {
            sql = wrapPageSql(sql, jaMybatisPageContext.getPageSize(), jaMybatisPageContext.getPageIndex());
        }

        // BoundSql has no public setter for sql, so it is written through MyBatis reflection.
        SystemMetaObject.forObject(boundSql).setValue("sql", sql);
    }

    /**
     * 处理分页 sql
     */
    private static String wrapPageSql(String sql, Integer pageSize, Integer pageIndex) {
        // 判定是否带union查询
        if (sql.contains("union")) {
            // Only lowercase "union" is matched here, and the union query is wrapped so the limit
            // applies to the whole result.
            sql = String.format("select * from (%s) t", sql);
        }
        // pageIndex is 1-based: pageIndex 3 with pageSize 10 appends " limit 20, 10".
        return sql + " limit " + ((pageIndex -1) * pageSize) + ", " + pageSize;
    }

    /**
     * 处理总数 sql
     */
    private static String wrapCountSql(String sql) {
        // 小写 sql
        String toLowerCaseSql = sql.toLowerCase();
        // 判定是否带union或distinct查询
        if (toLowerCaseSql.contains("union") || toLowerCaseSql.contains("distinct")) {
            return String.format("select count(1) count from (%s) t", sql);
        }

        // 查询from关键字位置索引
        int from = toLowerCaseSql.indexOf("from");

        // 判定 是否 存在 多个 from
        if (toLowerCaseSql.lastIndexOf("from") != from) {
            // A second "from" means a subquery or join, so the whole statement is counted as a
            // derived table.
            return String.format("select count(1) count from (%s) t", sql);
        }

        int orderBy = toLowerCaseSql.lastIndexOf("order by");
        boolean orderFlag = orderBy > -1 && orderBy > from;
        // A trailing order by after the first from is cut off, because it does not change the
        // count.
        String fromSql = orderFlag ? sql.substring(from, orderBy) : sql.substring(from);

        // fromSql 小写
        String toLowerCaseFromSql = orderFlag ? toLowerCaseSql.substring(from, orderBy): toLowerCaseSql.substring(from);

        // 判定from后面的子句含义 group by的时候
        if (toLowerCaseFromSql.contains("group by")) {
            // Example: "select a from t group by a" becomes "select count(1) count from (select 1
            // from t group by a) t", which counts groups, not rows.
            return String.format("select count(1) count from (select 1 %s) t", fromSql);
        }
        return "select count(1) count " + fromSql;
    }

}
