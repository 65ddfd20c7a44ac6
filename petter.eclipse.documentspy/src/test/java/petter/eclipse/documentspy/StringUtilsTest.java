/*
 * Checks that StringUtils.join escapes backslash and bar before joining with bar, and that split
 * undoes this.
 */
package petter.eclipse.documentspy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void joinAndSplitAreEachOthersInverse() {
		// Trailing empty strings survive: the joined form ends in a bar, and split still returns
		// all six values.
		String[] values = { "a|b", "c\\", "\\|", "", "d\\\\|e", "" };
		String joined = StringUtils.join(values);
		assertEquals("a\\|b|c\\\\|\\\\\\|||d\\\\\\\\\\|e|", joined);
		assertArrayEquals(values, StringUtils.split(joined));
		assertEquals(joined, StringUtils.join(StringUtils.split(joined)));
	}

	@Test
	void splitReadsWhatAUserTypes() {
		// This is input as typed: backslash-bar is a literal bar and a double backslash is a
		// literal backslash. An empty string gives one empty value.
		assertArrayEquals(new String[] { "a", "b|c", "d\\" }, StringUtils.split("a|b\\|c|d\\\\"));
		assertArrayEquals(new String[] { "" }, StringUtils.split(""));
	}
}
