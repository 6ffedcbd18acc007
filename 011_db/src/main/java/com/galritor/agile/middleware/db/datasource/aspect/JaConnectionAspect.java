/*
 * Intercepts every DataSource.getConnection call to reroute it to a named data source from the
 * pool, and times it against a configurable threshold. The route for the call comes from
 * JaDataSourceRoute. Without a route, the intercepted data source is used. Otherwise, the pool
 * from JaDataSourceFactory supplies the target, with slave routes sent to their master while a
 * transaction is active. The static timeout is refreshed by a property listener, and the alarm
 * runs after every call, including failed ones.
 */
package com.galritor.agile.middleware.db.datasource.aspect;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.config.JaPropertyListener;
import com.galritor.agile.framework.core.dapper.alarm.JaAlarm;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.middleware.db.datasource.JaDataSourceFactory;
import com.galritor.agile.middleware.db.datasource.JaDataSourceRoute;
import com.galritor.agile.middleware.db.datasource.meta.JaDataSourceAnnotation;
import com.galritor.agile.middleware.db.transaction.JaTransactionProcessor;
import com.zaxxer.hikari.HikariDataSource;

import java.util.Map;

import javax.sql.DataSource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Aspect
public class JaConnectionAspect {

    /**
     * Milliseconds, shared by all instances; the listener registered below sets it now and again
     * whenever common properties change, defaulting to 1000.
     */
    private static long timeout;

    static {
        JaPropertyListener.addAndRunCommonListener(() ->
                timeout = JaProperty.getLong("ja.log.dapper.common.timeout.db-conn", 1000L));
    }

    @Pointcut("execution(* javax.sql.DataSource.getConnection())")
    public void pointcut() {
    }

    @Around("pointcut()")
    public Object aroundAdvice(ProceedingJoinPoint pjp) throws Throwable {
        long start = System.currentTimeMillis();
        try {
            return getConnection(pjp);
        } finally {
            // Placed in finally so a slow call is reported even when obtaining the connection
            // throws.
            alarm(start, pjp);
        }
    }

    private Object getConnection(ProceedingJoinPoint pjp) throws Throwable {

        JaDataSourceAnnotation route = JaDataSourceRoute.getRoute().get();

        // No route means no switching: the data source the call was made on serves it.
        if (null == route) {
            return pjp.proceed();
        } else {

            DataSource dataSource = null;
            Map<String, DataSource> dataSourcePool = JaDataSourceFactory.get();
            if (JaCollectionUtil.isNotEmpty(dataSourcePool)) {

                // inside a transaction a slave route is redirected to its master
                if (route.isSlaver()
                        && (TransactionSynchronizationManager.isActualTransactionActive() || JaTransactionProcessor.isBeginSpringTx())) {

                    String master = route.getMaster();
                    // A slave route with a blank master name falls back to the intercepted data
                    // source instead of failing.
                    if (!JaStringUtil.isNotEmpty(master)) {
                        JaLog.get().debug("datasource route slave by : master");
                        return pjp.proceed();
                    } else {
                        dataSource = dataSourcePool.get(master);
                    }
                } else {
                    JaLog.get().debug("datasource route by : {}", route.getName());
                    dataSource = dataSourcePool.get(route.getName());
                }
            }

            // Reached with null when the pool is empty or holds no entry under the chosen name,
            // which fails the call instead of silently using the default source.
            if (null != dataSource) {
                JaLog.get().debug("datasource route by : {}", route.getName());
                return dataSource.getConnection();
            } else {
                throw new RuntimeException("switch datasource error, datasource is null : " + route.getName());
            }
        }
    }

    private void alarm(long start, ProceedingJoinPoint pjp) {
        // Elapsed milliseconds; with timeout 1000, a 1500 ms call alarms while exactly 1000 ms
        // does not, since the test is strictly greater.
        long end = System.currentTimeMillis() - start;
        JaAlarm.alarmAndLog(end > timeout,
                () -> {
                    Object target = pjp.getTarget();

                    String poolName = "";
                    // Only a Hikari pool exposes a pool name here; other data sources report an
                    // empty name in the message.
                    if (target instanceof HikariDataSource) {
                        poolName = ((HikariDataSource) target).getPoolName();
                    }

                    return String.format(
                            "javax.sql.DataSource.getConnection poolName:%s timeout: %s > %s",
                            poolName + "",
                            end,
                            timeout);
                },
                () -> "javax.sql.DataSource.getConnection timeout");
    }
}
