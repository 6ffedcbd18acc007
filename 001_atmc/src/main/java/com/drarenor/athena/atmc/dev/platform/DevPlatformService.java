/*
 * Contract for fetching the steps stored under one guide id, narrowed by optional page, task and
 * project codes.
 */
package com.drarenor.athena.atmc.dev.platform;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.dev.platform.model.ExperienceGuideDTO;

import java.util.List;

public interface DevPlatformService {

    List<ExperienceGuideDTO> getExeperienceGuide(AuthoredUser authoredUser, String guideId, String pageCode, String taskCode, String projectCode);
}
