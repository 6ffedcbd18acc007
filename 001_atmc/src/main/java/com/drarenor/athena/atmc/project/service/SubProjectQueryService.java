/*
 * Declares a query returning sub-project rows, each as a name-to-value map, for a user and
 * request.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.project.model.SubProjectRequestDTO;

import java.util.HashMap;
import java.util.List;

public interface SubProjectQueryService {
    List<HashMap<String, Object>> getSubProject(AuthoredUser user, SubProjectRequestDTO requestDTO);
}
