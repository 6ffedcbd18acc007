/*
 * Lombok-generated data holder that pairs a single project with a list of related user strings; it
 * offers a builder, a no-argument constructor and an all-argument constructor.
 */
package com.drarenor.athena.atmc.ptm.model;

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
public class PtmProjectDataDTO {

    private PtmProjectDTO project;

    private List<String> relatedUsers;

}
