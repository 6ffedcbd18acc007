/*
 * A Lombok-backed holder for pinning data: one main task and process, one or many pinning users, a
 * perform id, a type code, and a list of process and main-task pairs.
 */
package com.drarenor.athena.atmc.pinning.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class TaskPinningUserDTO {
    private Long mainTaskId;
    private String processSerialNumber;
    private List<String> pinningUsers;
    private String pinningUser;
    private String taskPerformId;
    private Integer type;
    private List<ProcessSerialNumberMainTaskIddDTO> processSerialNumberMainTaskIddDTOList;
}
