package com.galritor.agile.framework.core.dapper;

import com.galritor.agile.framework.core.dapper.log.JaDapperLog;
import com.galritor.agile.framework.core.dapper.meta.NodeSpan;
import com.galritor.agile.framework.core.dapper.meta.RespSpan;
import com.galritor.agile.framework.meta.function.JaFunctionP;
import com.galritor.agile.framework.meta.function.JaFunctionTR;

/**
 * Runs a body as one traced span, logged when it ends.
 */
public class JaDapper {

    private JaDapper() {
    }

    /**
     * The body's result; its throwable is logged with the span and rethrown.
     */
    public static <T> T dapper(NodeSpan nodeSpan, Object[] args, JaFunctionTR<T> body) throws Throwable {
        RespSpan respSpan = RespSpan.builder().nodeSpan(nodeSpan).args(args).build();
        try {
            T result = body.apply();
            respSpan.setResult(result);
            return result;
        } catch (Throwable e) {
            respSpan.setThrowable(e);
            throw e;
        } finally {
            JaDapperLog.response(respSpan);
        }
    }

    /**
     * Like dapper for a body that tells success; on a throwable the handler gets the span first.
     */
    public static boolean dapperT(NodeSpan nodeSpan, Object[] args, JaFunctionTR<Boolean> body,
                                  JaFunctionP<RespSpan> throwableHandler) throws Throwable {
        RespSpan respSpan = RespSpan.builder().nodeSpan(nodeSpan).args(args).build();
        try {
            Boolean result = body.apply();
            respSpan.setResult(result);
            return Boolean.TRUE.equals(result);
        } catch (Throwable e) {
            respSpan.setThrowable(e);
            throwableHandler.apply(respSpan);
            throw e;
        } finally {
            JaDapperLog.response(respSpan);
        }
    }
}
