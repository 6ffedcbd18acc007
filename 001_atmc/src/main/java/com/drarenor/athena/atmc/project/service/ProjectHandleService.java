package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.http.domain.ProjectCustomColumnRequest;
import com.drarenor.athena.atmc.http.domain.TaskCardFieldVO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.model.ProjectDeleteDTO;
import com.drarenor.athena.atmc.project.model.SelectedPersonnelStructureDTO;
import java.util.List;
import java.util.Map;
import javax.validation.Valid;
import net.sf.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class ProjectHandleService extends ProjectHandleParentService {

    public void addDataFieldsV2(List<ProjectCardDTO> arg0, AuthoredUser arg1, String arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<TaskCardFieldVO> customColumn(@Valid ProjectCustomColumnRequest arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void delete(AuthoredUser arg0, @Valid ProjectDeleteDTO arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getListDef(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getMainTaskById(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public PersonnelStructureVO getPersonnelStructure(AuthoredUser arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Map getProjectCardAbstract(AuthoredUser arg0, long arg1, String arg2, boolean arg3) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public ProjectCardDTO getProjectCardById(long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getProjectGroupSetting(Map<String,Object> arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ProjectCardDTO> getProjectList(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public List<ProjectCardDTO> getProjectList(AuthoredUser arg0, String arg1, boolean arg2) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getProjectListChanged(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getProjectListInDepart(AuthoredUser arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getProjectNewItemStatisticsInfo(AuthoredUser arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getProjectReturnMilestone(String arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }


    public List<ProjectCardDTO> getSelectEmpProjectInDepart(List<PersonnelStructureDTO> arg0, AuthoredUser arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public SelectedPersonnelStructureDTO getSelectedPersonnelStructure(AuthoredUser arg0, String arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public Object getTaskList(Long arg0) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }

    public void saveSelectedPersonnelStructure(AuthoredUser arg0, JSONObject arg1) {
        throw new UnsupportedOperationException("IMPL-TODO");
    }
}
