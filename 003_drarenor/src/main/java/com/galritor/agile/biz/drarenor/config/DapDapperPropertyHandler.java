/*
 * Registers a post-stage property hook at order 100, and its environment check makes no property
 * changes.
 */
package com.galritor.agile.biz.drarenor.config;

import com.galritor.agile.framework.core.config.JaEnvProperty;
import com.galritor.agile.framework.core.config.JaPostPropertyHandler;

public class DapDapperPropertyHandler implements JaPostPropertyHandler {

	@Override
	public void addAndCover() {
		if (JaEnvProperty.isCD()) {
		}
	}

	@Override
	public int order() {
		return 100;
	}

}
