/*
 * Checks that UrlFactory builds its URLs from the domain.properties on the test class path and
 * form-encodes the login parameters.
 */
package com.zalvilin.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.junit.Test;

public class UrlFactoryTest {

	@Test
	public void settingsInDomainPropertiesWinOverTheDefaults() {
		// the tests' domain.properties names its own accreditation host
		assertEquals("http://iasis.example:9000/iasis/rzis/authenticate!doLogin.action?id=0A0B",
				UrlFactory.getAccreditURL("0A0B"));
		assertEquals("http://epg.example:9000", UrlFactory.HTTP_HEAD);
	}

	@Test
	public void userAndMenuUrlsBeginWithTheirServerAndKeepEachParameter() {
		// Form encoding turns the space into + and turns & and = into %26 and %3D, so the password
		// cannot split the query.
		assertEquals("http://epg.example:9000/mtvis/userMessage!doLogin.action?userName=li+ming&password=a%26b%3D",
				UrlFactory.getLoginUrl("li ming", "a&b="));
		// The first of the ten arguments fills the id parameter, and empty strings fill the rest.
		assertTrue(MessageFormat.format(UrlFactory.URL_PROGRAMS_MENU, "7", "", "", "", "", "", "", "", "", "")
				.startsWith("http://epg.example:9000/epgiis/epgInterface/programMenu!doget.do?flag=1&id=7&"));
	}
}
