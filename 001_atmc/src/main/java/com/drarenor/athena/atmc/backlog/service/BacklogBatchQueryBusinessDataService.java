/*
 * Declares the one call that fills in the business message of each project card for a page code.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import java.util.List;

public interface BacklogBatchQueryBusinessDataService {

    void setBusinessMessageForProject(List<ProjectCardDTO> projectCards, AuthoredUser user, String pageCode);
}
