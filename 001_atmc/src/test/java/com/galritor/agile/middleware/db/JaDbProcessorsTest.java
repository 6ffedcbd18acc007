/*
 * Runs two checks: one opens a JDBC connection to a MariaDB on this machine and reads a two-row
 * query back as a list of column-to-value maps; the other sets a paging context on the thread and
 * has JaMybatisPageProcessor rewrite a MyBatis BoundSql into a page query and then a count query.
 * The first needs a database listening on port 3306 with the given account.
 */
package com.galritor.agile.middleware.db;

import static org.assertj.core.api.Assertions.assertThat;

import com.galritor.agile.middleware.db.jdbc.JaJdbcConnectionProcessor;
import com.galritor.agile.middleware.db.jdbc.JaJdbcStatementProcessor;
import com.galritor.agile.middleware.db.mybatis.page.JaMybatisPage;
import com.galritor.agile.middleware.db.mybatis.page.JaMybatisPageContext;
import com.galritor.agile.middleware.db.mybatis.page.JaMybatisPageProcessor;

import java.sql.Connection;
import java.util.Collections;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.Test;

/** The JDBC helpers on the local MariaDB, and the paging rewrite of a statement's SQL. */
class JaDbProcessorsTest {

    @Test
    void connectsAndReadsRowsAsMaps() {
        Connection connection = JaJdbcConnectionProcessor.getSimple("127.0.0.1", "3306", "mysql", "root", "");
        try {
            // Each row becomes a map from column label to value, kept in row order.
            assertThat(JaJdbcStatementProcessor.executeQuery(connection, "select 'x' as name union all select 'y'"))
                    .containsExactly(Collections.singletonMap("name", "x"), Collections.singletonMap("name", "y"));
        } finally {
            JaJdbcConnectionProcessor.close(connection);
        }
    }

    @Test
    void pageContextRewritesTheSqlToAPageOrACount() {
        Configuration configuration = new Configuration();
        BoundSql page = new BoundSql(configuration, "select a from t order by a", Collections.emptyList(), null);
        BoundSql count = new BoundSql(configuration, "select a from t order by a", Collections.emptyList(), null);
        try {
            // pageIndex 3 with pageSize 10 gives offset (3 - 1) * 10 = 20, as the expected limit
            // 20, 10 shows, so pageIndex counts from 1.
            JaMybatisPage.PageThreadLocal.set(JaMybatisPageContext.builder().pageIndex(3).pageSize(10).build());
            JaMybatisPageProcessor.executePage(page);
            // Setting isCount on the same thread's context makes the next rewrite a count instead
            // of a page.
            JaMybatisPage.PageThreadLocal.get().setIsCount(true);
            JaMybatisPageProcessor.executePage(count);
        } finally {
            // remove() keeps the context from leaking into whatever runs next on this thread.
            JaMybatisPage.PageThreadLocal.remove();
        }
        assertThat(page.getSql()).isEqualTo("select a from t order by a limit 20, 10");
        // The count form drops the select list and the order by clause.
        assertThat(count.getSql()).isEqualTo("select count(1) count from t ");
    }
}
