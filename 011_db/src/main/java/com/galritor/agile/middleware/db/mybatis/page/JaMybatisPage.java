package com.galritor.agile.middleware.db.mybatis.page;

/**
 * mybatis分页: the thread's paging request, read by the page processor and the result-set
 * interceptor.
 */
public class JaMybatisPage {

    public static final ThreadLocal<JaMybatisPageContext> PageThreadLocal = new ThreadLocal<>();

    private JaMybatisPage() {
    }
}
