/*
 * Uniform result carrier holding data, a code and a message, where code "0" means success. The
 * chained build setters fill the fields, and buildSuccess wraps any body into a result unless the
 * body already is one.
 */
package com.galritor.agile.framework.meta.dto;

import com.galritor.agile.framework.meta.handler.JaResultParseHandler;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 结果返回统一携带类
 *
 * @param <T>类型定义
 */
@Setter
@Getter
public class JaResultDTO<T> implements JaResultParseHandler<T>, Serializable {

    private static final long serialVersionUID = 2183843735104360524L;

    /**
     * 成功code
     */
    public static String OK = "0";

    /**
     * 返回结果数据
     */
    protected T data;

    /**
     * 系统定义返回错误码
     */
    protected String code;

    /**
     * 返回错误信息描述
     */
    protected String codeMsg;

    public JaResultDTO() {
    }

    /**
     * Sets the code to OK, so a result built from data alone counts as success even when the data
     * is null.
     */
    public JaResultDTO(T data) {
        this.code = OK;
        this.data = data;
    }

    /**
     * 设置返回业务数据
     *
     * @param data 返回业务数据
     * @return 返回携带类
     */
    public JaResultDTO<T> buildData(T data) {
        this.data = data;
        return this;
    }

    /**
     * 设置返回错误码
     *
     * @param code 返回错误码
     * @return 返回携带类
     */
    public JaResultDTO<T> buildCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * 设置返回错误信息
     *
     * @param codeMsg 返回错误信息
     * @return 返回携带类
     */
    public JaResultDTO<T> buildCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
        return this;
    }


    @Override
    public Boolean success() {
        // Calling equals on OK means a null code cannot throw; a null code or any code other than
        // OK gives false.
        return OK.equals(code);
    }

    @Override
    public String code() {
        return this.code;
    }

    @Override
    public String message() {
        return this.codeMsg;
    }

    @Override
    public T data() {
        return this.data;
    }

    /**
     * A body that already implements the handler passes through unchanged. Anything else, null
     * included, is wrapped with code OK, so buildSuccess(5) gives data 5 and code "0".
     */
    public static JaResultParseHandler buildSuccess(Object body) {
        if (body instanceof JaResultParseHandler) {
            return (JaResultParseHandler) body;
        } else {
            return new JaResultDTO(body);
        }
    }

}
