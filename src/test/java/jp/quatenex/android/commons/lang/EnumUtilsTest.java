/*
 * Checks Phase lookup by name: upperCaseValueOf upper-cases before matching, while valueOf matches
 * case-sensitively, so "beta" misses. Either one falls back to the given default, as "" does;
 * getInstance(null) gives RELEASE.
 */
package jp.quatenex.android.commons.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnumUtilsTest {

	@Test
	public void findsConstantsByNameOrGivesDefault() {
		assertEquals(Phase.BETA, EnumUtils.upperCaseValueOf(Phase.class, "beta", Phase.RELEASE));
		assertEquals(Phase.RELEASE, EnumUtils.valueOf(Phase.class, "beta", Phase.RELEASE));
		assertEquals(Phase.ALPHA, EnumUtils.upperCaseValueOf(Phase.class, "", Phase.ALPHA));
		assertEquals(Phase.RC, Phase.getInstance("Rc"));
		assertEquals(Phase.RELEASE, Phase.getInstance(null));
		assertEquals("rc", Phase.RC.lowerCaseName);
	}
}
