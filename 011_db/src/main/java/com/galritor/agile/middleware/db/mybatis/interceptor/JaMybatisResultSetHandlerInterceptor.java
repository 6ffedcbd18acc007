/*
 * Hooks MyBatis result-set handling so that, when the current page context asks for a count, the
 * count row is stored in that context and an empty list is returned instead of mapped rows;
 * otherwise results are handled as usual.
 */
package com.galritor.agile.middleware.db.mybatis.interceptor;

import com.galritor.agile.middleware.db.mybatis.page.JaMybatisPageProcessor;

import java.sql.Statement;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.springframework.stereotype.Component;

/**
 * 结果集处理 拦截器 处理总记录数
 */
@Intercepts({
        @Signature(type = ResultSetHandler.class, method = "handleResultSets", args = {Statement.class})
})
@Component
public class JaMybatisResultSetHandlerInterceptor  implements Interceptor {

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // The check is true only for a non-null context whose isCount is TRUE.
        if(JaMybatisPageProcessor.executePageCount()){
            return JaMybatisPageProcessor.getPageCount(invocation);
        }

        return invocation.proceed();
    }

}
