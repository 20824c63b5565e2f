/*
 * Writes primitives and strings to a wrapped stream as big-endian bytes, in the layout that the
 * same-named InputStreamHelper methods read back. Multi-byte values are split through i16 down to
 * i8, so each byte is a separate write on the wrapped stream, and a write error is printed and
 * skipped rather than thrown. Strings go out as two-byte UTF-16 code units: zero-terminated,
 * prefixed by an 8, 16 or 32-bit count, or padded to a fixed count.
 */
package com.calsavo.io;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamHelper extends OutputStream{

    OutputStream out;
    public OutputStreamHelper (OutputStream out){
        this.out = out;
    }

    //Write exactly 8 bits (one byte). Probably don't need to use this...
    public void i8 (byte b) {
        try {
            out.write(b);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the low 8 bits, so 0x1234 writes 0x34.
     */
    public void i8 (int i){
        i8( (byte) (0xFF & i ) );
    }

    //Unsigned I16
    public void i16 (short i) {
        i16((char) i);
    }

    /**
     * High byte first: 'A' (0x0041) writes 0x00 then 0x41.
     */
    public void i16 (char i) {
        i8((byte) ( (i & 0xFF00) >> 8 )); // keep first 8 bits. shift them to low order
        i8((byte) (i & 0x00FF)); // write i16 from last 8 bits.
    }

    public void i32 (int i) {
        // With the mask and the unsigned shift, 0x12345678 writes 0x1234 then 0x5678, that is,
        // bytes 12 34 56 78.
        char a = (char) ((i & 0xFFFF0000) >>> 16); // high 16 bits
        char b = (char) (i & 0x0000FFFF);
        i16(a);
        i16(b);
    }

    public void i64 (long i) {
        int a = (int) ((i & 0xFFFFFFFF00000000L) >>> 32); // high 32 bits
        int b = (int) (i & 0x00000000FFFFFFFFL);
        i32(a);
        i32(b);
    }

    public void f32 (float f) {
        i32(Float.floatToIntBits(f));
    }

    public void f64 (double d) {
        i64(Double.doubleToLongBits(d));
    }

    // can write any regular ASCII char.
    public void c8 (char c) {
        // Characters above 0xFF lose their high byte.
        i8( (byte) (0xFF & c) );
    }

    public void snt(String val) {
        char vc[] = val.toCharArray();
        for (char c : vc){
            i16(c);
        }
        // The reader's snt stops at the first zero unit, so a string that contains '\0' reads back
        // shorter.
        i16('\0');
    }

    public void strl8 (String val) {
        if(val.length() > 127){
            try {
                throw new Exception("ERROR! strl8 EXPECTS A STRING OF NO MORE THAN 127 CHARACTERS! RECEIVED "+val.length()+"!!!");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The check only prints a trace and writing goes on: with 200 characters the cast gives
        // -56, so the loop writes only the count byte.
        byte l = (byte) val.length();
        i8(l);
        for (int i = 0; i < l; i++) {
            i16(val.charAt(i));
        }
    }

    public void strl16 (String val) {
        if(val.length() > 65534){
            try {
                throw new Exception("ERROR! strl16 EXPECTS A STRING OF NO MORE THAN 65534 CHARACTERS! RECEIVED "+val.length()+"!!!");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Counts above 65535 wrap in the char cast: 65537 characters writes a count of 1 and one
        // character.
        char l = (char) val.length();
        i16(l);
        for (int i = 0; i < l; i++) {
            i16(val.charAt(i));
        }
    }

    public void strl32 (String val) {
        i32(val.length());
        char vc[] = val.toCharArray();
        for (char c : vc){
            i16(c);
        }
    }

    public void sfl (int maxLength, String val) {
        if (val.length() > maxLength){
            try {
                throw new Exception("ERROR! sfl was passed a "+val.length()+"character string with a fixed string length of "+maxLength);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Always writes exactly maxLength units: shorter strings are padded with 0x0000 and longer
        // ones are cut, so maxLength 4 with "ab" writes a, b, 0, 0.
        for (int i=0; i<maxLength; i++) {
            i16( (i<val.length())? val.charAt(i) : '\0' );
        }
    }


    //-----------
    //Inherited Output Stream Methods

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
