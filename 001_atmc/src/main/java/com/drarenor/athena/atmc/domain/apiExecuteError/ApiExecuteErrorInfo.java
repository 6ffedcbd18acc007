/*
 * Carries the details of a failed API call. It adds the person in charge, the API, exception,
 * re-execution and data payloads as JSON objects, and a token to the inherited app and key ids;
 * `processEOC` and the three task, activity and serial fields may be left unset.
 */
package com.drarenor.athena.atmc.domain.apiExecuteError;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.sf.json.JSONObject;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ApiExecuteErrorInfo extends ApiExecuteKeyId {

    @NotBlank
    private String personInCharge;
    @NotNull
    private JSONObject api;
    @NotNull
    private JSONObject exception;
    @NotNull
    private JSONObject reExecute;
    @NotNull
    private JSONObject data;
    private JSONObject processEOC;

    @NotBlank
    private String token;

    private String tmTaskId;
    private String tmActivityId;
    private String processSerialNumber;

}
