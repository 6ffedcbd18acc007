/*
 * Carries a project id, a project code and a list of activity codes, with Lombok accessors,
 * builder and constructors.
 */
package com.drarenor.athena.atmc.project.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class SubProjectRequestDTO {

    private Long projectId;

    private String tmProjectCode;

    private List<String> tmActivityCodes;
}
