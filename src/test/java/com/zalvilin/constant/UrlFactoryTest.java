package com.zalvilin.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlFactoryTest {

	@Test
	public void settingsInDomainPropertiesWinOverTheDefaults() {
		// the tests' domain.properties names its own accreditation host
		assertEquals("http://iasis.example:9000/iasis/rzis/authenticate!doLogin.action?id=0A0B",
				UrlFactory.getAccreditURL("0A0B"));
		assertEquals("http://epg.example:9000", UrlFactory.HTTP_HEAD);
	}
}
