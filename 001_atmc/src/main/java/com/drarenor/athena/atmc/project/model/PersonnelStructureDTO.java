package com.drarenor.athena.atmc.project.model;

import java.util.List;
import lombok.Data;

@Data
public class PersonnelStructureDTO {
    private List<PersonnelStructureDTO> children;
    private Integer type;
    private String userId;
}
