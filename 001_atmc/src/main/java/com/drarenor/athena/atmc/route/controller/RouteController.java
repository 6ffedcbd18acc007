/*
 * Exposes three GET endpoints that look up or switch task routes. Each one hands its query
 * parameters straight to RouteService and wraps the result with ResponseEntityWrapper.wrapperOk.
 * The controller keeps no state of its own.
 */
package com.drarenor.athena.atmc.route.controller;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.route.service.RouteService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atmc/v1/route")
public class RouteController {

	/**
	 * Field injection, so the service is only set once Spring builds the bean.
	 */
	@Autowired
	private RouteService routeService;
	
	/**
	 * All three parameters are required, so Spring rejects a request missing any of them before
	 * the service runs. The user attribute is optional and may be null.
	 */
	@GetMapping("/getRouteByTaskId")
	public ResponseEntity<?> insert(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
									@RequestParam("taskId") Long taskId,
									@RequestParam("tmTaskId") String tmTaskId, 
									@RequestParam("compositionId") String compositionId) {
		return ResponseEntityWrapper.wrapperOk(routeService.getRouteByTaskId(taskId, tmTaskId, compositionId));
	}

	@GetMapping("/getRouteByMainTaskId")
	public ResponseEntity<?> getRouteByMainTaskId(@RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user,
												@RequestParam("mainTaskId") String mainTaskId) {
		return ResponseEntityWrapper.wrapperOk(routeService.getRouteByMainTaskId(mainTaskId));
	}

	/**
	 * Both ids are required and must parse as Long, or Spring fails the request before the service
	 * is called.
	 */
	@GetMapping("/change/selected")
	public ResponseEntity<?> changeSelected(@RequestParam("oldRouteId") Long oldRouteId,
									@RequestParam("newRouteId") Long newRouteId) {
		return ResponseEntityWrapper.wrapperOk(routeService.changeSelected(oldRouteId, newRouteId));
	}
}
