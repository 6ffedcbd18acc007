/*
 * Grants card access when the person in charge is an employee somewhere in the current user's
 * personnel structure from ProjectHandleService. getProjectDepartChildren walks that tree depth
 * first and collects user ids from employee-type leaf nodes into one accumulator list. getManagers
 * reuses the same walk for a bare AuthoredUser that holds only a given user id.
 */
package com.drarenor.athena.atmc.auth.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.auth.model.CardAuthDTO;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureVO;
import com.drarenor.athena.atmc.project.service.ProjectHandleService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 判断是否组织内可查看的任务
 */
@Order(5)
@Service
public class TeamPersonInterceptService extends CardAuthIntercept {

	@Autowired
	private ProjectHandleService projectHandleService;

	@Override
	public boolean handler(CardAuthDTO cardAuthDTO) {
		if (!super.judgeParams(cardAuthDTO)){
			return false;
		}
		PersonnelStructureVO personnelStructureVO = projectHandleService
			.getPersonnelStructure(cardAuthDTO.getAuthoredUser());
		// A missing structure or an empty top level denies.
		if (personnelStructureVO == null) {
			return false;
		}
		if (CollectionUtils.isEmpty(personnelStructureVO.getData())) {
			return false;
		}
		List<String> userIds = Lists.newArrayList();
		// The accumulator starts empty and comes back filled; an empty result means no employees
		// were found, which denies.
		List<String> personList = getProjectDepartChildren(personnelStructureVO.getData(), userIds);
		if (CollectionUtils.isEmpty(personList)) {
			return false;
		}
		if (!personList.contains(cardAuthDTO.getPersonInCharge())) {
			return false;
		}
		return true;
	}

	/**
	 * Recurses into any node with children and inspects only leaves, so an employee node that has
	 * children adds nothing itself. Ids are appended to userIds without removing duplicates.
	 * Example: a department with two employee leaves adds both ids, and a leaf of another type
	 * adds none.
	 */
	private List<String> getProjectDepartChildren(List<PersonnelStructureDTO> personnelStructureDTOS,
		List<String> userIds) {
		if (CollectionUtils.isEmpty(personnelStructureDTOS)) {
			return userIds;
		}
		for (PersonnelStructureDTO personnelStructureDTO : personnelStructureDTOS) {
			if (!CollectionUtils.isEmpty(personnelStructureDTO.getChildren())) {
				getProjectDepartChildren(personnelStructureDTO.getChildren(), userIds);
			} else {
				if (PersonnelStructureEnum.EMPLOYEE.getType().equals(personnelStructureDTO.getType())) {
					userIds.add(personnelStructureDTO.getUserId());
				}
			}
		}
		return userIds;
	}

	/**
	 * Only the user id is set on the AuthoredUser passed to the structure lookup; null or empty
	 * data yields a new empty list.
	 */
	public List<String> getManagers(String userId) {
		AuthoredUser authoredUser = new AuthoredUser();
		authoredUser.setUserId(userId);
		PersonnelStructureVO personnelStructureVO = projectHandleService.getPersonnelStructure(authoredUser);
		if (personnelStructureVO == null) {
			return new ArrayList<>();
		}
		if (CollectionUtils.isEmpty(personnelStructureVO.getData())) {
			return new ArrayList<>();
		}
		List<String> userIds = Lists.newArrayList();
		return getProjectDepartChildren(personnelStructureVO.getData(), userIds);
	}
}
