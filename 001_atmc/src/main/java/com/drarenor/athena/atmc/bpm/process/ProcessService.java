/*
 * Declares an interface with no methods.
 */
package com.drarenor.athena.atmc.bpm.process;

public interface ProcessService {
}
