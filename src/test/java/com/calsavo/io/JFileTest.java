/*
 * Tests JFile on real files in a JUnit temp folder: reading text, extensions, relative paths,
 * listings, copy, move and rename, and downloading from a loopback HTTP server. The write helper
 * makes parent folders before opening the writer, so tests can name nested paths directly. The
 * relative helper turns listings into sets of root-relative paths, so listing order is never
 * checked.
 */
package com.calsavo.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JFileTest {

    @TempDir
    Path tmp;

    static JFile write(JFile f, String text) throws IOException {
        // Parent folders are made first because tests pass paths like sub/deep/a.tar.txt whose
        // folders don't exist yet.
        f.getParentFile().mkdirs();
        try (BufferedWriter bw = f.getBWriter()) {
            bw.write(text);
        }
        return f;
    }

    static Set<String> relative(JFile top, JFile[] files) {
        Set<String> paths = new HashSet<>();
        for (JFile f : files) {
            paths.add(f.getPathRelativeTo(top));
        }
        return paths;
    }

    @Test
    void readsTextAndWalksPaths() throws IOException {
        JFile dir = new JFile(tmp);
        JFile a = write(dir.get("sub/deep/a.tar.txt"), "one\r\ntwo\n");
        write(dir.get("b.java"), "class B {}");

        // Both "\r\n" and "\n" come back as "\n", and the trailing line break is dropped, so
        // "one\r\ntwo\n" reads as "one\ntwo".
        assertEquals("one\ntwo", a.readAllText());
        // Only the last dot counts, so a.tar.txt gives ".txt", and a name with no dot gives "".
        assertEquals(".txt", a.getExtension());
        assertEquals("", dir.get("sub").getExtension());
        assertEquals("sub/deep/a.tar.txt", a.getPathRelativeTo(dir));
        // Relative to the filesystem root, the path is the absolute path minus its leading slash,
        // so /x/a.tar.txt would give x/a.tar.txt.
        assertEquals(a.getAbsolutePath().substring(1), a.getPathRelativeTo(new File("/")));
        // ".." is resolved against the file itself: from sub/deep/a.tar.txt, the first ".." gives
        // sub/deep and the second gives sub.
        assertEquals(dir.get("sub"), a.get("../.."));

        // getFiles lists only direct children, folders included.
        assertEquals(new HashSet<>(Arrays.asList("sub", "b.java")), relative(dir, dir.getFiles()));
        // With no argument, the recursive listing returns files only, not the folders it descends
        // into.
        assertEquals(new HashSet<>(Arrays.asList("sub/deep/a.tar.txt", "b.java")), relative(dir, dir.getFilesRecursive()));
        assertEquals(new HashSet<>(Arrays.asList("b.java")), relative(dir, dir.getFilesRecursive(".java")));
        // With true, the folders sub and sub/deep are returned along with the files.
        assertEquals(new HashSet<>(Arrays.asList("sub/deep/a.tar.txt", "sub/deep", "sub", "b.java")), relative(dir, dir.getFilesRecursive(true)));
        // A folder that doesn't exist yields an empty array rather than an exception.
        assertEquals(0, dir.get("missing").getFilesRecursive().length);
    }

    @Test
    void copiesMovesAndRenames() throws IOException {
        JFile dir = new JFile(tmp);
        JFile a = write(dir.get("a.txt"), "x");
        JFile c = dir.get("c.txt");
        JFile m = dir.get("m.txt");
        dir.get("sub").mkdir();

        assertTrue(a.copy(c));
        assertEquals("x", c.readAllText());
        assertTrue(a.exists());
        assertTrue(c.move(m));
        assertFalse(c.exists());
        assertTrue(m.rename("sub/r.txt"));
        assertEquals("x", dir.get("sub/r.txt").readAllText());
        assertFalse(m.exists());
    }

    @Test
    void downloadSavesWhatTheUrlServes() throws IOException {
        byte[] body = new byte[3000];
        // The cast wraps every 256, so the 3000 bytes cycle through every byte value.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // "/chunked" sends no Content-Length.
        server.createContext("/", exchange -> {
            // A length of 0 tells HttpServer to send the body chunked, while body.length sends a
            // fixed-length response.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().equals("/chunked") ? 0 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            for (String path : new String[]{"/file", "/chunked"}) {
                // Both downloads target the same file, so the second check passes only if download
                // replaces what the first left there.
                JFile f = new JFile(tmp.resolve("file.bin"));
                f.download(new URL("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + path));
                assertArrayEquals(body, Files.readAllBytes(f.toPath()), path);
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
