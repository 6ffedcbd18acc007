/*
 * Lombok-generated data holder carrying the importance code and the sub-type category name used
 * when changing a message's state.
 */
package com.drarenor.athena.atmc.message.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/*
    用于修改消息状态的类
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(builderClassName = "ChangeMsgStateDTOBuilder")
public class ChangeMsgStateDTO {

    private Integer importance;
    private String subTypeCategory;

}
