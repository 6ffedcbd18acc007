package com.drarenor.athena.atmc.common.domain;

import java.time.LocalDateTime;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class BpmProcess {
    private LocalDateTime closedTime;
    private String compositionId;
    private LocalDateTime createTime;
    private JSONObject data;
    private Object dueDate;
    private Integer emergency;
    private Object emergencyValue;
    private Long id;
    private String processSerialNumber;
    private Object sdMqType;
    private Integer state;
}
