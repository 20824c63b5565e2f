package com.calsavo.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Big-endian reader: every multi-byte value is built high part first, matching the order
 * OutputStreamHelper writes.
 */
public class InputStreamHelper extends InputStream{

    InputStream in;
    public InputStreamHelper(InputStream in){
        this.in = in;
    }

    //Read exactly 8 bits (one byte). Probably don't need to use this...
    public byte i8 () {
        try {
            // At end of stream read() gives -1, which masks to (byte) 0xFF, the same value a data
            // byte 0xFF gives. Read errors are only printed and return 0.
            return (byte) ( 0xFF & in.read());
        }catch(Exception e){
            e.printStackTrace();
            return 0;
        }
    }


    //Signed I16, SHORT.
    public short i16s () {
        return (short) i16();
    }

    //Read exactly 16 bits / two bytes as a char. Not using short. This is in line with unsigned assumption used with i16.
    public char i16 () {
        // Java evaluates the left i8() first, so the first byte is the high one: 0x12, 0x34 gives
        // 0x1234. The low byte is masked because a negative byte would otherwise fill the upper
        // bits with ones.
        return (char) ((i8() << 8) | (i8() & 0xFF) ); //Select 8 bits (One i8 function). shift by 8 bits. or with next 8 bits. Result is 16bit char.
    }

    public int i32 () {
        char a = i16();
        char b = i16();
        // A char widens to int without sign extension, so b needs no mask: 0x0001, 0xFFFF gives
        // 0x0001FFFF.
        return (a << 16) | b;
    }

    public long i64 () {
        // The low int is masked because widening it to long would sign-extend and overwrite the
        // high half.
        return (long) i32() << 32 | (i32() & 0xFFFFFFFFL);
    }

    public float f32 () {
        return Float.intBitsToFloat(i32());
    }

    public double f64 () {
        return Double.longBitsToDouble(i64());
    }

    // can read any regular ASCII char.
    public char c8 () {
        return (char) i8();
    }

    public String snt () {
        String s = "";
        char c;
        // Characters are two-byte UTF-16 units. The 0x0000 terminator is consumed but not added to
        // the result. End of stream reads as 0xFFFF (see i8), which also ends the string.
        while ( (c = i16()) != '\0' && c != '\uFFFF') { //Read until a character read is a null '\0' char.
            s += c;
        }
        return s;
    }

    public String strl8 () {
        String s = "";
        // The length byte is signed, so lengths 128-255 read as negative and no characters are
        // read.
        byte sl = i8();
        for (int i = 0; i < sl; i++){ //Read i16 2 string length times.
            s += i16();
        }
        return s;
    }

    public String strl16 () {
        String s = "";
        char sl = i16();
        for (int i = 0; i < sl; i++){ //Read i16 2 string length times.
            s += i16();
        }
        return s;
    }

    // Reads a string preceded by its 32-bit length.
    public String strl32 () {
        // A negative length reads nothing and gives "".
        return sfl(i32());
    }

    public String sfl (int len) {
        String s = "";
        for (int i=0; i<len; i++) {
            s += i16();
        }
        return s;
    }

    //-----------
    //Inherited Input Stream Methods

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public void mark(int i) {
        in.mark(i);
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void reset() throws IOException {
        in.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }
}
