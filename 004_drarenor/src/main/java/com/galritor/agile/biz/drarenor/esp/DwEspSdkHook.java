/*
 * Supplies two static hooks for ESP SDK calls. RequestHook copies every transmitted context entry
 * onto an outgoing HttpPost as a header. ResponseHook inspects the parsed EspBody of a response
 * and publishes an ExceptionMQMessage whenever the execution code is not "0". The private
 * constructor leaves the hooks as the only way to use the class.
 */
package com.galritor.agile.biz.drarenor.esp;

import com.galritor.agile.biz.drarenor.pojo.EspBody;
import com.galritor.agile.biz.drarenor.pojo.EspExecution;
import com.galritor.agile.biz.drarenor.pojo.ExceptionMQMessage;
import com.galritor.agile.biz.drarenor.utils.ExceptionUtil;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.context.JaMapContextChain;
import com.galritor.agile.framework.meta.JaReturn2;
import com.galritor.agile.framework.meta.function.JaFunctionP;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class DwEspSdkHook {

    private DwEspSdkHook() {}

    // Copies the transmitted context entries onto the outgoing request as headers
    public static final JaFunctionP<HttpPost> RequestHook = httpPost ->
            JaMapContextChain.getInstance().transmit().forEach(httpPost::addHeader);

    // Reports any non-"0" ESP execution code to the exception MQ
    public static final JaFunctionP<JaReturn2<HttpResponse, EspBody>> ResponseHook =
            response -> {
                // The second element of the pair holds the parsed EspBody.
                EspBody espBody = response.getR2();

                // A missing std_data or execution section leaves execution and code null.
                EspExecution execution = espBody.getStd_data() == null
                        ? null : espBody.getStd_data().getExecution();

                String code = execution == null ? null : execution.getCode();
                // A null code also fails this check, so responses lacking an execution section are
                // reported too.
                if (!"0".equals(code)) {
                    // app.id is read on each report and used both as appId and inside the
                    // rewritten code.
                    String appId = JaProperty.get("app.id");
                    if ("-1".equals(code)) {
                        // Example: with app.id "abc", code "-1" becomes "P.abc.9999.9999".
                        code = "P." + appId + ".9999.9999";
                    }
                    ExceptionMQMessage exceptionMQMessage = new ExceptionMQMessage();
                    exceptionMQMessage.setAppId(appId);
                    exceptionMQMessage.setErrorCode(code);
                    exceptionMQMessage.setException(execution == null ? null : execution.getDescription());
                    exceptionMQMessage.setTenantId(espBody.getTenantId());
                    ExceptionUtil.sendExceptionToMQ(exceptionMQMessage);
                }
            };


}
