/*
 * Empty marker interface extended by RepairBkInfoService; declares no members.
 */
package com.drarenor.athena.atmc.debug.repair;

public interface RepairBase {
}
