/*
 * Business exception that carries an error code, message format arguments and an optional message.
 * getMessage returns the first non-empty value among the code message, the inherited log text and
 * the code. The build methods return this, so they can be chained.
 */
package com.galritor.agile.framework.meta.exception;

import lombok.Getter;
import lombok.Setter;

/**
 * 自定义异常类
 * 业务异常携带错误码
 * 错误信息优先取错误描述codeMsg, 其次取日志log, 否则取错误码
 * 方法支持链式调用
 */
public class JaException extends JaBaseException {

    private static final long serialVersionUID = -5791612857481866355L;

    /**
     * 系统定义返回错误码
     */
    @Setter
    @Getter
    protected String code;

    /**
     * codeMsg参数
     */
    @Setter
    @Getter
    protected Object[] codeFormatArgs;

    /**
     * 错误日志描述
     */
    @Setter
    @Getter
    protected String codeMsg;

    public JaException() {
        super();
    }

    /**
     * Sets only the code and the arguments; codeMsg stays null, so getMessage falls back to the
     * log text or the code.
     */
    public JaException(String code, Object... codeFormatArgs) {
        super();
        this.code = code;
        this.codeFormatArgs = codeFormatArgs;
    }

    public JaException(Throwable cause) {
        super(cause);
    }

    public JaException(Throwable cause, String code, Object... codeFormatArgs) {
        super(cause);
        this.code = code;
        this.codeFormatArgs = codeFormatArgs;
    }

    /**
     * With codeMsg "" and log "disk full" the result is "disk full"; when both are empty it is the
     * code, which may be null.
     */
    @Override
    public String getMessage() {
        if (null != codeMsg && codeMsg.length() != 0) {
            return codeMsg;
        } else if (null != log && log.length() != 0) {
            return log;
        } else {
            return code;
        }
    }

    /**
     * 设置返回错误码
     *
     * @param code 返回错误码
     * @return 返回携带类
     */
    public JaException buildCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * 设置返回错误信息
     *
     * @param codeMsg 返回错误信息
     * @return 返回携带类
     */
    public JaException buildCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
        return this;
    }

    /**
     * codeMsg参数
     */
    public JaException buildCodeFormatArgs(Object... codeFormatArgs) {
        // Stores the varargs array itself, so passing an existing array keeps that same reference.
        this.codeFormatArgs = codeFormatArgs;
        return this;
    }

}
