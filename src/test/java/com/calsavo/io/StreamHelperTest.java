/*
 * Writes one value through each OutputStreamHelper method to a file, then reads the values back
 * with the matching InputStreamHelper methods in the same order, so each read consumes exactly the
 * bytes its paired write produced. The second test checks that over-long strings are cut or
 * wrapped without shifting the fields after them. It also checks that an snt with no terminator
 * still ends at the end of the stream.
 */
package com.calsavo.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamHelperTest {

    @TempDir
    Path tmp;

    @Test
    void everyWriteReadsBackInOrder() throws IOException {
        JFile f = new JFile(tmp.resolve("data.bin"));
        try (OutputStreamHelper osh = f.getOSH()) {
            osh.i8(-5);
            osh.i16((short) -2);
            osh.i16((char) 0xBEEF);
            osh.i32(-123456789);
            osh.i64(0x0123456789ABCDEFL);
            // -2 sets all 64 bits, so a sign lost in either half would show.
            osh.i64(-2L);
            osh.f32(1.5f);
            osh.f64(-2.25);
            osh.c8('A');
            // The non-ASCII é checks that snt keeps characters beyond plain ASCII.
            osh.snt("snt \u00e9");
            osh.strl8("eight");
            osh.strl16("sixteen");
            osh.strl32("thirty-two");
            osh.sfl(5, "sfl");
        }
        try (InputStreamHelper ish = f.getISH()) {
            assertEquals(-5, ish.i8());
            // The same 16-bit width reads signed with i16s, so -2 stays -2, and unsigned with i16,
            // so 0xBEEF comes back as 48879.
            assertEquals(-2, ish.i16s());
            assertEquals(0xBEEF, ish.i16());
            assertEquals(-123456789, ish.i32());
            assertEquals(0x0123456789ABCDEFL, ish.i64());
            assertEquals(-2L, ish.i64());
            assertEquals(1.5f, ish.f32());
            assertEquals(-2.25, ish.f64());
            assertEquals('A', ish.c8());
            assertEquals("snt \u00e9", ish.snt());
            assertEquals("eight", ish.strl8());
            assertEquals("sixteen", ish.strl16());
            assertEquals("thirty-two", ish.strl32());
            assertEquals("sfl\0\0", ish.sfl(5));
            // -1 shows that nothing extra was written and nothing was left unread.
            assertEquals(-1, ish.read());
        }
    }

    @Test
    void overLongStringsKeepTheStreamInStep() throws IOException {
        JFile f = new JFile(tmp.resolve("long.bin"));
        try (OutputStreamHelper osh = f.getOSH()) {
            // new char[200] is all '\0', so replacing '\0' gives 200 x's.
            osh.strl8(new String(new char[200]).replace('\0', 'x'));
            osh.sfl(3, "abcdef");
            osh.i8(7);
            osh.i16('z'); // an snt cut off before its terminator
        }
        try (InputStreamHelper ish = f.getISH()) {
            // strl8's length byte wraps past 127, so no characters are written or read.
            assertEquals("", ish.strl8());
            // Only the first three characters of "abcdef" are written, so the next byte read is
            // the 7.
            assertEquals("abc", ish.sfl(3));
            assertEquals(7, ish.i8());
            // The timeout fails the test if snt keeps waiting for a terminator past the end of the
            // stream.
            assertEquals("z", assertTimeoutPreemptively(Duration.ofSeconds(5), ish::snt));
        }
    }
}
