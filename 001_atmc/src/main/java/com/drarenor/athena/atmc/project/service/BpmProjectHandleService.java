package com.drarenor.athena.atmc.project.service;

import java.util.Map;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import java.util.List;
import org.springframework.stereotype.Service;

@Service
public class BpmProjectHandleService extends ProjectHandleParentService {

    public Object getProjectCard(AuthoredUser arg0, long arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map getProjectCardAbstract(AuthoredUser arg0, long arg1, String arg2, boolean arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ProjectCardDTO> getProjectList(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ProjectCardDTO> getProjectList(AuthoredUser arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ProjectCardDTO> getSelectEmpProjectInDepart(List<PersonnelStructureDTO> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
