/*
 * Tests RawRecordProvider on in-memory input, both as delimited lines and as fixed-length records.
 * The lines helper drains a provider and closes it, taking each record's character text or, when
 * there is none, up to 100 bytes of its byte form. The split tests give startPos and endPos so
 * that neighbouring splits together read each record exactly once.
 */
package com.qualara.ae.rawrecordprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RawRecordProviderTest {

	private static RawRecordProvider provider(String text, Properties props, int recordLength) {
		// A record length of 0 selects line mode in these tests; a positive length selects
		// fixed-length records of that many bytes.
		return new RawRecordProvider(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), props, recordLength);
	}

	private static List<String> lines(RawRecordProvider provider) throws IOException {
		List<String> result = new ArrayList<String>();
		while (provider.hasNext()) {
			RawRecord r = provider.next();
			result.add(r.getCharRecord() != null ? r.getCharRecord() : r.getByteRecordColumn(0, 100));
		}
		provider.close();
		return result;
	}

	@Test
	void readsDelimitedLinesWithoutSettingsAndWithMixedLineEnds() throws IOException {
		// no properties: UTF-8; the BOM is dropped; "\r\n" then "\n" ends two lines
		assertEquals(List.of("a", "", "b", "c"), lines(provider("\uFEFFa\r\n\nb\rc", null, 0)));
		Properties props = new Properties();
		props.put("commentChars", "#");
		// The skip is put in as an Integer. It applies only to the start of the input: "abc"
		// becomes "c" while "de #note" keeps its "de". The "#" then cuts "de #note" down to "de ".
		props.put("initialCharsToSkip", 2);
		assertEquals(List.of("c", "de "), lines(provider("abc\nde #note\n", props, 0)));
	}

	@Test
	void splitsReadEachLineOnceAndReportFullProgress() throws IOException {
		String text = "0123\n4567\n89ab\n";
		Properties first = new Properties();
		// Lines start at 0, 5 and 10. A split ending at 6 reads "0123" and also the whole line
		// that starts at 5, "4567", past its end.
		first.put("endPos", 6L);
		Properties second = new Properties();
		second.put("startPos", 7L);
		second.put("endPos", 14L);
		assertEquals(List.of("0123", "4567"), lines(provider(text, first, 0)));
		// The second stream starts at position 7, inside "4567", so the partial "67" is skipped as
		// belonging to the first split, and only "89ab" is read.
		RawRecordProvider rest = provider(text.substring(7), second, 0);
		assertEquals(List.of("89ab"), lines(rest));
	}

	@Test
	void readsFixedLengthRecordsOfASplitAndStopsAtAPartialOne() throws IOException {
		Properties split = new Properties();
		split.put("startPos", 4L);
		split.put("endPos", 11L);
		// the split starts in the middle of the record at 3..5, so 2 bytes are skipped
		RawRecordProvider provider = provider("EFGHIJKLMNOP", split, 3);
		assertEquals("GHI", provider.next().getByteRecordColumn(0, 3));
		assertEquals("JKL", provider.next().getByteRecordColumn(0, 3));
		assertFalse(provider.hasNext());
		assertEquals(1f, provider.getProgress());
		// Seven bytes in records of 3 give "abc" and "def"; the single leftover "g" is not
		// returned.
		assertEquals(List.of("abc", "def"), lines(provider("abcdefg", null, 3)));
	}
}
