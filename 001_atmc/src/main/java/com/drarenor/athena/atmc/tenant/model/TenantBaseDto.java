/*
 * Serializable type with no fields or behaviour of its own.
 */
package com.drarenor.athena.atmc.tenant.model;

import java.io.Serializable;

public class TenantBaseDto implements Serializable {
}
