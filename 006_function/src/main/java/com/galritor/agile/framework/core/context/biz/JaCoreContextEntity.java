package com.galritor.agile.framework.core.context.biz;

import lombok.Data;

/**
 * Where a request comes from: its send time, the terminal's ip, the upstream service's name and ip,
 * and the request id.
 */
@Data
public class JaCoreContextEntity {
    private String sTime;
    private String sIp;
    private String usName;
    private String usIp;
    private String reqId;
}
