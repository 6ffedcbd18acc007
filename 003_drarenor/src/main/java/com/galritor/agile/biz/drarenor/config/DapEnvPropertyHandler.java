/*
 * Sets three switches to false in the shared property map at order -10: logback logging,
 * asynchronous logging and springfox documentation.
 */
package com.galritor.agile.biz.drarenor.config;

import com.galritor.agile.framework.core.config.JaEnvPropertyHandler;
import com.galritor.agile.framework.core.config.JaProperty;

public class DapEnvPropertyHandler implements JaEnvPropertyHandler {

	@Override
	public void addAndCover() {
		JaProperty.getPropertyMap().put("ja.log.use.logback", false);
		JaProperty.getPropertyMap().put("ja.log.flag.async", false);
		JaProperty.getPropertyMap().put("springfox.documentation.enabled", false);
	}

	@Override
	public int order() {
		return -10;
	}

}
