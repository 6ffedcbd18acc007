/*
 * Lombok-generated data holder that bundles one project card with a list of related user strings
 * and a list of projects; it can be built through its builder or either constructor.
 */
package com.drarenor.athena.atmc.ptm.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmProjectCardDataDTO {

    private PtmProjectCardDTO projectCard;

    private List<String> relatedUsers;

    private List<PtmProjectDTO> project;

}
