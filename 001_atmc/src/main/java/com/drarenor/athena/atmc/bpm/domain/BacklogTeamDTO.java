/*
 * Carries a Backlog together with a flag saying whether a team must be created for it.
 */
package com.drarenor.athena.atmc.bpm.domain;

import com.drarenor.athena.atmc.http.domain.Backlog;

import lombok.Data;

@Data
public class BacklogTeamDTO {

    private Backlog backlog;

    private boolean needCreateTeam;
}
