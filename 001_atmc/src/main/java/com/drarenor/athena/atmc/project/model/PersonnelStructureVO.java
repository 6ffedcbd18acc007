/*
 * Wraps the list of personnel structure nodes returned for a user.
 */
package com.drarenor.athena.atmc.project.model;

import java.util.List;
import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class PersonnelStructureVO {
    private List<PersonnelStructureDTO> data;
}
