/*
 * One way of receiving messages as shown to a user: its id, names, whether it is checked and
 * whether it shows a red sign.
 */
package com.drarenor.athena.atmc.im.entity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MsgReceiveWayDTO {
    private Boolean checked;
    private String name;
    private Boolean showRedSign;
    private Long uniqueId;
    private String uniqueName;
}
