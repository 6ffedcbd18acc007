/*
 * Lombok data holder carrying just the authored user and the submitted action list, with a
 * builder, both constructors, and field-based equals and hashCode.
 */
package com.drarenor.athena.atmc.devops.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@EqualsAndHashCode(callSuper = false)
@Data
public class TaskSubmitOperationEvent {
    private AuthoredUser authoredUser;
    /**
     * 提交行为
     */
    List<SubmitActionDTO> actionList;
}
