/*
 * Checks that Utility.JsonParse turns a JSON array text into a JSONArray and gives an empty array
 * for "0" or an empty answer.
 */
package com.teldalia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {
	@Test
	public void parsesTheServiceArrayAndLeavesAnyOtherAnswerEmpty() throws Exception {
		assertEquals("02 4040", new Utility().JsonParse("[{\"Telefono\":\"02 4040\"}]").getJSONObject(0).getString("Telefono"));
		assertEquals(0, new Utility().JsonParse("0").length());
		assertEquals(0, new Utility().JsonParse("").length());
	}
}
