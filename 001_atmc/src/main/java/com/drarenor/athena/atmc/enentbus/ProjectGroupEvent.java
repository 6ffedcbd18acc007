/*
 * Event that carries a ProjectGroupEventDTO and the acting user, tagged with the name of the
 * OperatorType constant as its operation.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.enentbus.EventBase;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.eventbus.ProjectGroupEventDTO;

public class ProjectGroupEvent extends EventBase<ProjectGroupEventDTO> {

    AuthoredUser authoredUser;

    public ProjectGroupEvent(ProjectGroupEventDTO dto, OperatorType operatorType, AuthoredUser authoredUser){
        // The name() argument is evaluated before the superclass constructor runs, so a null
        // operatorType throws NullPointerException at that point.
        super(operatorType.name(),dto);
        this.authoredUser = authoredUser;
    }

    public AuthoredUser getAuthoredUser() {
        return authoredUser;
    }

}
