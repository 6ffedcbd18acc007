/*
 * Static facade over one Redis command object, chosen once at class load from the ja.redis.type
 * property; every public method delegates to it. Values are stored as strings: plain, serialized
 * with JaJson, or serialized with JacksonAutoType, and each value must be read back with the
 * serializer that wrote it. Under the Jedis adapters, each command runs through a CGLIB proxy that
 * reports a tracing span unless the calling thread has set SkipSpanThreadLocal to true. Large
 * lists are spread over numbered keys plus a size key. The cache helpers read first and call the
 * loader only on a miss.
 */
package com.galritor.agile.middleware.redis;

import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.dapper.log.JaDapperLog;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.dapper.meta.NodeKind;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.JaThrowableUtil;
import com.galritor.agile.framework.core.util.bytecode.proxy.JaProxyCglib;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentSubmit;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentTasks;
import com.galritor.agile.framework.core.util.concurrent.JaThreadLocal;
import com.galritor.agile.framework.core.util.datastructure.JaCollectionUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
import com.galritor.agile.framework.core.util.io.serialize.json.adapter.jackson.migration.JacksonAutoType;
import com.galritor.agile.framework.meta.function.JaFunctionP;
import com.galritor.agile.middleware.redis.adapter.jedis.command.JaJedisClusterCommand;
import com.galritor.agile.middleware.redis.adapter.jedis.command.JaJedisSimpleCommand;
import com.galritor.agile.middleware.redis.adapter.spring.command.JaRedisTemplateCommand;
import com.galritor.agile.middleware.redis.config.JaRedisConfig;
import lombok.SneakyThrows;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * JaRedis
 */
public class JaRedis {

    private JaRedis() {
    }

    /**
     * Method-name prefix that makes the tracing proxy record a call's arguments instead of its
     * return value, so set and setNx spans show the written value.
     */
    private static final String set = "set";
    /**
     * Assigned once in the static block below, and every static method of the class delegates to
     * it.
     */
    private static JaRedisCommand redisCommand = null;
    /**
     * 标记位：跳过链路追踪
     */
    public static final JaThreadLocal<Boolean> SkipSpanThreadLocal = new JaThreadLocal<>();

    static {
        // Any failure while choosing or building the adapter is logged with the loaded config and
        // rethrown, so class initialisation fails instead of leaving a null command.
        try {
            // 4: spring RedisTemplate, 0: jedis cluster, 3: jedis single
            Integer adapter = JaProperty.getInteger("ja.redis.type", 4);
            // Value 4, the default, uses the Spring RedisTemplate adapter directly without the
            // tracing proxy, so SkipSpanThreadLocal has no effect in that mode.
            if (4 == adapter) {
                redisCommand = new JaRedisTemplateCommand();
            } else {
                // Value 0 selects the Jedis cluster adapter and 3 the single-node one; any other
                // value is passed to throwRunLog.
                Class<? extends JaRedisCommand> sourceClz = JaJedisSimpleCommand.class;
                switch (adapter) {
                    case 0:
                        sourceClz = JaJedisClusterCommand.class;
                        break;
                    case 3:
                        sourceClz = JaJedisSimpleCommand.class;
                        break;
                    default:
                        JaThrowableUtil.throwRunLog("ja.redis.adapter.base set error:{}", adapter);
                }
                // Every call on the proxied adapter passes through this handler, which wraps the
                // real invocation, done by invokeHandler, in a span.
                redisCommand = JaProxyCglib.newInstance(sourceClz, (proxyInstance, method, args, methodProxy, invokeHandler) -> {
                    String methodName = method.getName();
                    // A missing thread-local value counts as false, so spans are recorded unless
                    // the thread has set the flag to true.
                    boolean skipSpan = null != SkipSpanThreadLocal.get() && SkipSpanThreadLocal.get();
                    RespSpan rspSpan = null;
                    if (!skipSpan) {
                        // The span id is the method name plus its first argument, e.g. get with
                        // key "user:1" gives "get user:1"; every JaRedisCommand method takes its
                        // key or script first.
                        rspSpan = RespSpan.builder().nodeSpan(NodeSpan.builder()
                                .nodeKind(NodeKind.Constant.Redis)
                                .id(methodName + " " + args[0]).build()).build();
                    }
                    try {
                        Object result = invokeHandler.invoke();
                        if (!skipSpan) {
                            // For set and setNx the span records the whole argument array (key,
                            // value, seconds) rather than the Boolean result.
                            rspSpan.setResult(methodName.startsWith(set) ? args : result);
                        }
                        return result;
                    } catch (Throwable e) {
                        // Traced failures attach the throwable to the span, and untraced ones are
                        // logged here so the error still appears; in both cases it is rethrown
                        // unchanged.
                        if (!skipSpan) {
                            rspSpan.setThrowable(e);
                        } else {
                            JaLog.get().error(methodName + " " + args[0], e);
                        }
                        throw e;
                    } finally {
                        // Reporting in finally means a traced call emits one response entry
                        // whether it succeeded or threw.
                        if (!skipSpan) {
                            JaDapperLog.response(rspSpan);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            JaLog.get().error("create redis error : {}", JaJson.toString(JaRedisConfig.load()), e);
            throw e;
        }
    }


    /**
     * 设置批量数据
     *
     * @param key     键
     * @param seconds 有效期秒
     */
    public static <T> void setBigList(String key, List<T> list, int size, Long... seconds) {
        // Part i is written under key-i for i from 0 to size-1, so the split must yield at least
        // size parts; e.g. key "orders" and size 3 writes orders-0, orders-1, orders-2 and then
        // orders-size = 3.
        List<List<T>> lists = JaCollectionUtil.splitBySize(list, size);
        JaConcurrentTasks build = JaConcurrentTasks.build();
        for (int i = 0; i < size; i++) {
            int index = i;
            build.add(() -> setJson(key + "-" + index, lists.get(index), seconds));
        }
        // The size key is written with setT (JacksonAutoType), matching the getT that getBigList
        // uses to read it, and get() is then called on the collected tasks.
        build.add(() -> setT(key + "-size", size, seconds)).get();
    }

    /**
     * 获取批量数据
     *
     * @param key 键
     */
    public static <T> List<T> getBigList(String key, final Type type) {
        // A missing size key means the list was never stored or has expired, and the result is
        // null rather than an empty list.
        Integer size = getT(key + "-size");
        if (null == size) {
            return null;
        }
        JaConcurrentSubmit<List<T>> build = JaConcurrentSubmit.build();
        for (int i = 0; i < size; i++) {
            int index = i;
            // Parts are read with getByJson to match the setJson that wrote them, so type must
            // describe one part's list.
            build.add(() -> getByJson(key + "-" + index, type));
        }
        List<List<T>> parts = build.get();
        List<T> result = new ArrayList<>();
        // The parts are concatenated in the order build.get() returns them.
        for (List<T> part : parts) {
            result.addAll(part);
        }
        return result;
    }

    /**
     * String数据类型
     *
     * @param key     键
     * @param value   值
     * @param seconds 有效期秒
     */
    public static Boolean setString(String key, String value, Long... seconds) {
        return redisCommand.set(key, value, seconds);
    }

    /**
     * setNx
     *
     * @param key     键
     * @param value   值
     * @param seconds 有效期秒
     */
    public static Boolean setNx(String key, String value, Long... seconds) {
        return redisCommand.setNx(key, value, seconds);
    }

    /**
     * String数据类型json序列化
     *
     * @param key     键
     * @param value   值
     * @param seconds 有效期秒
     */
    public static <T> Boolean setT(String key, T value, Long... seconds) {
        // setT serializes with JacksonAutoType and setJson with JaJson; read their values back
        // with getT and getByJson respectively.
        return redisCommand.set(key, JacksonAutoType.Instance.toString(value), seconds);
    }

    /**
     * String数据类型json序列化
     *
     * @param key     键
     * @param value   值
     * @param seconds 有效期秒
     */
    public static <T> Boolean setJson(String key, T value, Long... seconds) {
        return redisCommand.set(key, JaJson.toString(value), seconds);
    }

    /**
     * String数据类型
     *
     * @param key 键
     */
    public static String getString(String key) {
        return redisCommand.get(key);
    }

    /**
     * String数据类型json反序列化(可指定范型T)
     *
     * @param key 键
     */
    public static <T> T getByJson(String key, final Type type) {
        String json = redisCommand.get(key);
        // A null or empty stored string yields null without a parse attempt.
        return JaStringUtil.isEmpty(json) ? null : JaJson.toObject(json, type);
    }

    /**
     * jackson反序列化
     *
     * @param key 键
     */
    public static <T> T getT(String key) {
        String json = redisCommand.get(key);
        return JaStringUtil.isEmpty(json) ? null : JacksonAutoType.Instance.toObject(json);
    }

    /**
     * 删除
     *
     * @param key 键
     */
    public static Long del(String key) {
        return redisCommand.del(key);
    }

    /**
     * 是否存在
     *
     * @param key 键
     */
    public static Boolean exists(String key) {
        return redisCommand.exists(key);
    }

    /**
     * 有效期
     *
     * @param key     键
     * @param seconds 有效期秒
     */
    public static Long expire(String key, Long seconds) {
        return redisCommand.expire(key, seconds);
    }

    /**
     * 递增
     *
     * @param key       键
     * @param increment 递增值
     */
    public static Long incr(String key, Long... increment) {
        return redisCommand.incr(key, increment);
    }

    /**
     * 递减
     *
     * @param key       键
     * @param increment 递减值
     */
    public static Long decr(String key, Long... increment) {
        return redisCommand.decr(key, increment);
    }

    /**
     * 执行 Lua 脚本
     *
     * @param script 脚本
     * @param keys   keys
     * @param args   参数
     */
    public static Object eval(String script, List<String> keys, List<String> args) {
        // The argument list is turned into an Object array for the adapter's varargs parameter.
        return redisCommand.eval(script, keys, args.toArray());
    }

    /**
     * LPUSH 命令将一个或多个值插入到列表头部,返回值列表的长度
     */
    public static Long lpush(String key, String... strings) {
        return redisCommand.lpush(key, strings);
    }

    /**
     * RPUSH 命令用于将一个或多个值插入到已存在的列表尾部(最右边)。
     * 如果列表不存在，一个空列表会被创建并执行 RPUSH 操作,返回值列表的长度
     */
    public static Long rpush(String key, String... strings) {
        return redisCommand.rpush(key, strings);
    }

    /**
     * 获取列表指定范围内的元素
     */
    public static List<String> lrange(String key, long start, long end) {
        return redisCommand.lrange(key, start, end);
    }

    /**
     * 通过索引获取列表中的元素
     */
    public static String lindex(String key, long index) {
        return redisCommand.lindex(key, index);
    }

    /**
     * 根据参数 count 的值，移除列表中所有与参数 value 相等的元素
     * count > 0: 从表头开始向表尾搜索，移除与 VALUE 相等的元素，数量为 COUNT 。
     * count < 0: 从表尾开始向表头搜索，移除与 VALUE 相等的元素，数量为 COUNT 的绝对值。
     * count = 0: 移除表中所有与 VALUE 相等的元素。
     */
    public static Long lrem(String key, long count, String value) {
        return redisCommand.lrem(key, count, value);
    }

    /**
     * string Cache
     *
     * @param callable 回调
     * @param key      键
     * @param seconds  有效期秒
     */
    public static <T> T cacheT(String key, Callable<T> callable, Long... seconds) {
        // Reads with getT, runs the loader on a miss and writes its result with setT; null
        // handling is in cache.
        return cache(callable, () -> getT(key), value -> setT(key, value, seconds));
    }

    /**
     * string Cache json
     *
     * @param callable 回调
     * @param key      键
     * @param seconds  有效期秒
     */
    public static <T> T cacheJson(String key, Callable<T> callable, final Type type, Long... seconds) {
        return cache(callable, () -> getByJson(key, type), value -> setJson(key, value, seconds));
    }

    /**
     * string Cache
     *
     * @param callable 回调
     * @param set      设置redis
     * @param get      获取redis
     */
    @SneakyThrows
    public static <T> T cache(Callable<T> callable, Callable<T> get, JaFunctionP<T> set) {
        // A read error is logged and treated as a miss, so an unreachable Redis falls through to
        // the loader.
        try {
            T t = get.call();
            if (null != t) {
                return t;
            }
        } catch (Throwable e) {
            JaLog.get().error("redis get error", e);
        }
        // Loader exceptions propagate, with checked ones passed through by SneakyThrows; a null
        // result is never written, so a loader that returns null runs again on every call.
        T t = callable.call();
        if (null != t) {
            set.apply(t);
        }
        return t;
    }
}
