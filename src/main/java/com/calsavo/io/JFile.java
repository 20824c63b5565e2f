/*
 * Wraps a file path as a File with shortcuts for opening it as byte streams, readers, writers or
 * the big-endian binary helpers, plus downloading into it, path navigation, recursive listing,
 * copy, move and rename. Opening and file operations catch their exceptions, print the stack trace
 * and return null or false rather than throwing, so callers must check the results. Navigation and
 * listing methods return JFile, so these helpers chain from one path to the next.
 */
package com.calsavo.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

//Java File objects with helper accessors for input & output streams
public class JFile extends File {

    /**
     * Goes through the absolute path, so a relative File becomes an absolute JFile resolved
     * against the current working directory.
     */
    public JFile(File f){
        this(f.getAbsolutePath());
    }

    public JFile(Path p){
        this(p.toFile());
    }

    public JFile(String s){
        super(s);
    }

    /**
     * Each call opens a new FileInputStream that the caller owns; closing the helper closes the
     * file.
     */
    public InputStreamHelper getISH(){
        return new InputStreamHelper(getInputStream());
    }


    /**
     * Opens with FileOutputStream's default mode, which truncates an existing file rather than
     * appending.
     */
    public OutputStreamHelper getOSH(){
        return new OutputStreamHelper(getOutputStream());
    }

    public InputStream getInputStream(){
        try {
            return new FileInputStream(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public OutputStream getOutputStream(){
        try {
            return new FileOutputStream(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public Reader getReader(){
        try {
            return new FileReader(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public Writer getWriter(){
        try {
            return new FileWriter(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public BufferedReader getBReader(){
        try {
            return new BufferedReader(getReader());
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public BufferedWriter getBWriter(){
        try {
            return new BufferedWriter(getWriter());
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps only the low 32 bits of length(), so a file of 2^32 + 10 bytes gives 10, and lengths
     * from 2^31 to 2^32 - 1 come out negative.
     */
    public int intLength(){
        return (int) (0xFFFFFFFFL & length());
    }
    
    public void download(URL url){
    	// Copies in 1024-byte chunks.
    	download(url, 1024);
    }

    public void download(URL url, int chunkSize){ //Buffer per r/w increment.
        // The target file is opened and truncated before the connection is made, and
        // try-with-resources closes both streams; any error is printed, not thrown.
        try (OutputStreamHelper osh = getOSH()){
            URLConnection connection = url.openConnection();
            try (InputStreamHelper ish = new InputStreamHelper(connection.getInputStream())) {
                // getContentLength is -1 when the server sends no length; the loop then copies until
                // the stream ends. Data past a stated length is never copied.
                int length = connection.getContentLength();
                final byte[] buffer = new byte[chunkSize];
                int read;
                // A read of -1 ends the loop before total is updated, and read is added to total
                // only after its bytes are written.
                for (int total = 0; length < 0 || total < length; total += read) {
                    read = ish.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    osh.write(buffer, 0, read);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Splits on "/" only and walks one segment at a time: ".." moves to the parent and anything
     * else is resolved as a child. From /a/b, "../c/d.txt" gives /a/c/d.txt; an empty segment from
     * "x//y" resolves to the same path, and "." is kept as a literal segment.
     */
    public JFile get(String relativePath){
        String[] paths = relativePath.split("/");
        Path p = toPath();
        for (String s : paths){
            if (s.equals("..")){
                p = p.toFile().getParentFile().toPath();
            }
            else{
                p = p.resolve(s);
            }
        }
        return new JFile(p.toFile());
    }

    public JFile[] getFiles() {
        // listFiles returns null for a missing or unreadable directory, which then has no files.
        File[] fs = this.listFiles();
        if (fs == null) fs = new File[0];
        JFile[] jfs = new JFile[fs.length];
        for (int i = 0; i < fs.length; i++){
            jfs[i] = new JFile(fs[i]);
        }
        return jfs;
    }

    public JFile[] getFilesRecursive() {
        return getFilesRecursive("*", false);
    }

    public JFile[] getFilesRecursive(boolean getSubDirs) {
        return getFilesRecursive("*", getSubDirs);
    }

    public JFile[] getFilesRecursive(String extension) {
        return getFilesRecursive(extension, false);
    }

    /**
     * Walks depth-first, and a subdirectory's contents are added before the subdirectory itself,
     * which is added only when getSubDirs is true. The extension must include the dot, as
     * getExtension returns it, e.g. ".txt"; any pattern ending in "*" matches every file. Entries
     * that are neither files nor directories are skipped.
     */
    public JFile[] getFilesRecursive(String extension, boolean getSubDirs) {
        ArrayList<JFile> list = new ArrayList<>();
        for (JFile f : getFiles()) {
            if(f.isDirectory()){
                for (JFile f2 : f.getFilesRecursive(extension, getSubDirs)){
                    list.add(f2);
                }
                if (getSubDirs){
                    list.add(f);
                }
            }
            else if(f.isFile()){
                if(extension.endsWith("*") || f.getExtension().equals(extension)){
                    list.add(f);
                }
            }
        }
        return list.toArray(new JFile[0]);
    }

    /**
     * Returns the text from the last dot onward, dot included: "a.tar.gz" gives ".gz", "README"
     * gives "" and ".bashrc" gives ".bashrc".
     */
    public String getExtension() {
        int dot = getName().lastIndexOf(".");
        return dot < 0 ? "" : getName().substring(dot);
    }

    /**
     * Overwrites an existing target and keeps the file attributes; any failure is printed and
     * reported as false.
     */
    public boolean copy(File future) {
        try {
            Files.copy(this.toPath(), future.toPath(),  StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING); //FORCE IF EXISTS
            return true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public boolean isDir() {
        return isDirectory();
    }

    @Override
    public JFile getParentFile() {
        return new JFile(super.getParentFile());
    }

    /**
     * Replaces an existing target; any failure is printed and reported as false.
     */
    public boolean move(File future) {
        try {
            Files.move(this.toPath(), future.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean rename(String name) {
        try {
            // The new name goes through get on the parent, so it may hold "/" or ".." segments and
            // move the file out of its directory; renameTo's own false result is passed through.
            return renameTo(getParentFile().get(name));
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overridden so the result stays a JFile; getCanonicalFile below does the same and returns
     * null when resolving the path fails.
     */
    @Override
    public JFile getAbsoluteFile() {
        try {
            return new JFile(super.getAbsoluteFile());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JFile getCanonicalFile() {
        try {
            return new JFile(super.getCanonicalFile());
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public String getPathRelativeTo(File top) {
        String tp = top.getAbsolutePath();
        tp = tp.replace(File.separator, "/"); //In case we're on windows: unixify the path.
        // The trailing "/" keeps "/a/b" from matching inside "/a/bc/...". With top "/a/b",
        // "/a/b/c/d.txt" becomes "c/d.txt". Only the leading top is taken off, and a path outside top
        // comes back whole.
        String prefix = (tp.endsWith("/"))? tp : tp+"/";
        String ap = getAbsolutePath().replace(File.separator, "/");
        return ap.startsWith(prefix) ? ap.substring(prefix.length()) : ap;
    }

    /**
     * Joins lines with "\n" and drops the final line terminator. A newline is only inserted once
     * the text is non-empty, so leading empty lines vanish: "\n\nabc" reads as "abc". On an error
     * the stack trace is printed and whatever was read so far is returned.
     */
    public String readAllText(){
        String lines = "";
        String line;
        try (BufferedReader br = getBReader()) {
            while ((line = br.readLine()) != null) {
                if(!lines.equals("")){
                    lines += "\n";
                }
                lines += line;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return lines;
    }
}
