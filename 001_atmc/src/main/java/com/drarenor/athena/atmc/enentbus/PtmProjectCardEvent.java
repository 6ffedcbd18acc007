/*
 * Lombok data holder outside the EventBase hierarchy that bundles a project card, its projects and
 * its related users with the PtmMqOperation and the acting user.
 */
package com.drarenor.athena.atmc.enentbus;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmProjectCardEvent {
    private AuthoredUser authoredUser;
    private PtmMqOperation operation;
    private PtmProjectCardDTO projectCard;
    /**
     * The lists are stored as given, and when the builder is used an unset list stays null, not
     * empty.
     */
    private List<PtmProjectDTO> project;
    private List<String> relatedUsers;
}
