/*
 * Empty Spring service bean with no fields or methods of its own.
 */
package com.drarenor.athena.atmc.backlog.impl;

import org.springframework.stereotype.Service;

@Service
public class BacklogHandleService {
}
