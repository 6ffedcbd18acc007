/*
 * Static facade over a Redis command adapter picked once at class load from ja.redis.adapter.base.
 * The value 2, which is the default, uses the Spring RedisTemplate adapter directly. The values 0
 * and 1 wrap the single-node or cluster Jedis adapter in a CGLIB proxy that reports each call as a
 * trace span. Typed values go through JacksonAutoType (setT/getT) or JaJson (setJson/getByJson),
 * and a value must be read back with the pair that wrote it.
 */
package com.galritor.agile.middleware.redis;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaDapperLog;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.meta.function.JaFunctionP;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaThrowableUtil;
import com.galritor.agile.framework.core.util.bytecode.proxy.JaProxyCglib;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentSubmit;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentTasks;
import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
import com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson.migration.JacksonAutoType;
import com.galritor.agile.middleware.redis.adapter.jedis.command.JaJedisClusterCommand;
import com.galritor.agile.middleware.redis.adapter.jedis.command.JaJedisSimpleCommand;
import com.galritor.agile.middleware.redis.adapter.spring.command.JaRedisTemplateCommand;
import com.galritor.agile.middleware.redis.config.JaRedisConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class JaRedis {

    private JaRedis() {

    }

    /**
     * Prefix that decides what a span records: a proxied method whose name starts with it, such as
     * set or setNx, records its arguments, and any other method records its result.
     */
    private static final String set = "set";

    /**
     * Assigned only in the static block below; if that block throws, the class fails to initialize
     * and no method here can be used.
     */
    private static JaRedisCommand redisCommand;

    /**
     * Per-thread switch read by the Jedis proxy; a null value counts as false, so spans are
     * recorded unless the thread sets it to true.
     */
    public static final JaThreadLocal<Boolean> SkipSpanThreadLocal = new JaThreadLocal<>();

    static {
        try {
            // 2: spring RedisTemplate, 0: single jedis, 1: jedis cluster
            Integer base = JaProperty.getInteger("ja.redis.adapter.base", 2);
            // The template adapter is used without the proxy, so the span reporting below applies
            // only to the Jedis adapters.
            if (2 == base) {
                redisCommand = new JaRedisTemplateCommand();
            } else {
                Class<? extends JaRedisCommand> sourceClz;
                switch (base) {
                    case 0:
                        sourceClz = JaJedisSimpleCommand.class;
                        break;
                    case 1:
                        sourceClz = JaJedisClusterCommand.class;
                        break;
                    // An unknown value still falls back to the single-node class, after
                    // throwRunLog reports the bad setting.
                    default:
                        sourceClz = JaJedisSimpleCommand.class;
                        JaThrowableUtil.throwRunLog("ja.redis.adapter.base set error:{}", base);
                }
                redisCommand = JaProxyCglib.newInstance(sourceClz, (proxyInstance, method, args, methodProxy, invokeHandler) -> {
                    String methodName = method.getName();
                    boolean skipSpan = null != SkipSpanThreadLocal.get() && SkipSpanThreadLocal.get();
                    RespSpan respSpan = null;
                    if (!skipSpan) {
                        // The span id is the method name plus the first argument, for example "get
                        // user:1".
                        respSpan = RespSpan.builder().nodeSpan(NodeSpan.builder().nodeKind(NodeKind.Constant.Redis)
                                .id(methodName + " " + args[0]).build()).build();
                    }
                    try {
                        Object result = invokeHandler.invoke();
                        if (!skipSpan) {
                            respSpan.setResult(methodName.startsWith(set) ? args : result);
                        }
                        return result;
                    } catch (java.lang.Throwable e) {
                        if (!skipSpan) {
                            respSpan.setThrowable(e);
                        } else {
                            // With spans skipped, a failure is still logged under the same
                            // method-plus-first-argument label before it is rethrown.
                            JaLog.get().error(methodName + " " + args[0], e);
                        }
                        throw e;
                    } finally {
                        // Emitted in finally, so a span is written for both successful and failing
                        // calls.
                        if (!skipSpan) {
                            JaDapperLog.response(respSpan);
                        }
                    }
                });
            }
        } catch (java.lang.Throwable e) {
            // Logs the loaded Redis config as JSON next to the failure, then rethrows.
            JaLog.get().error("create redis error : {}", JaJson.toString(JaRedisConfig.load()), e);
            throw e;
        }
    }

    /**
     * Writes chunks of the list as JSON under "key-0", "key-1", and so on, and writes the number of
     * chunks under "key-size". For key "k" the entries are "k-0", "k-1", ..., "k-size".
     */
    public static <T> void setBigList(String key, List<T> list, int size, Long... time) {
        // Example: five items with size 2 give the chunks [a,b], [c,d] and [e], which are written
        // to key-0, key-1 and key-2, and key-size then holds 3.
        List<List<T>> lists = JaCollectionUtil.splitBySize(list, size);
        JaConcurrentTasks build = JaConcurrentTasks.build();
        for (int i = 0; i < lists.size(); i++) {
            final int finalI = i;
            build.add(() -> setJson(key + "-" + finalI, lists.get(finalI), time));
        }
        // The chunk count is written with setT, so readers must fetch it with getT, as getBigList
        // does; get() is called on the task group that holds both the chunk writes and this one.
        build.add(() -> JaRedis.setT(key + "-size", lists.size(), time)).get();
    }

    /**
     * Reads key-size, fetches each chunk as its own task and concatenates the parts; type must
     * describe one chunk (a list), not one element.
     */
    public static <T> List<T> getBigList(String key, Type type) {
        Integer size = JaRedis.getT(key + "-size");
        if (null == size) {
            return null;
        }
        JaConcurrentSubmit<List<T>> build = JaConcurrentSubmit.build();
        for (int i = 0; i < size; i++) {
            final int finalI = i;
            build.add(() -> JaRedis.getByJson(key + "-" + finalI, type));
        }
        List<T> result = new ArrayList<>();
        for (List<T> part : build.get()) {
            result.addAll(part);
        }
        return result;
    }

    public static Boolean setString(String key, String value, Long... time) {
        return redisCommand.set(key, value, time);
    }

    public static Boolean setNx(String key, String value, Long... time) {
        return redisCommand.setNx(key, value, time);
    }

    public static <T> Boolean setT(String key, T value, Long... time) {
        return redisCommand.set(key, JacksonAutoType.Instance.toString(value), time);
    }

    public static <T> Boolean setJson(String key, T value, Long... time) {
        return redisCommand.set(key, JaJson.toString(value), time);
    }

    public static String getString(String key) {
        return redisCommand.get(key);
    }

    public static <T> T getByJson(String key, Type type) {
        String json = redisCommand.get(key);
        // A missing or empty string gives null instead of a parse error.
        return JaStringUtil.isEmpty(json) ? null : JaJson.toObject(json, type);
    }

    public static <T> T getT(String key) {
        String json = redisCommand.get(key);
        // No target type is passed; JacksonAutoType decodes the text that setT wrote.
        return JaStringUtil.isEmpty(json) ? null : JacksonAutoType.Instance.toObject(json);
    }

    public static Long del(String key) {
        return redisCommand.del(key);
    }

    public static Boolean exists(final String key) {
        return redisCommand.exists(key);
    }

    public static Long expire(String key, Long second) {
        return redisCommand.expire(key, second);
    }

    public static Long incr(String key, Long... second) {
        return redisCommand.incr(key, second);
    }

    public static Long decr(String key, Long... second) {
        return redisCommand.decr(key, second);
    }

    public static <T> T cacheT(String key, Callable<T> callable, Long... time) {
        // Reads and writes the same key with the getT/setT pair; time is passed only to the write.
        return cache(callable, () -> JaRedis.<T>getT(key), (data) -> JaRedis.setT(key, data, time));
    }

    public static <T> T cacheJson(String key, Callable<T> callable, Type type, Long... time) {
        return cache(callable, () -> JaRedis.<T>getByJson(key, type), (data) -> JaRedis.setJson(key, data, time));
    }

    /**
     * Read-through cache: a non-null value from get is returned at once, and a get failure is only
     * logged so the loader still runs. The loaded value is stored only when it is non-null, so a
     * loader that returns null runs again on every call. Failures from callable or set reach the
     * caller.
     */
    @SneakyThrows
    public static <T> T cache(Callable<T> callable, Callable<T> get, JaFunctionP<T> set) {
        T redisObj = null;
        try {
            redisObj = get.call();
            if (null != redisObj) {
                return redisObj;
            }
        } catch (Throwable e) {
            JaLog.get().error("redis get error", e);
        }
        redisObj = callable.call();
        if (null != redisObj) {
            set.apply(redisObj);
        }
        return redisObj;
    }

}
