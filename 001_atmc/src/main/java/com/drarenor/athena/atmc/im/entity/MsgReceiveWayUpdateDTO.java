/*
 * Update request that replaces the selected receive ways of one record and carries a version
 * number.
 */
package com.drarenor.athena.atmc.im.entity;

import java.util.List;
import lombok.Data;

@Data
public class MsgReceiveWayUpdateDTO {
    private Long id;
    private List<MsgReceiveWayDTO> selected;
    private Integer version;
}
