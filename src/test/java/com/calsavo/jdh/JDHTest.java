/*
 * Drives JDH.main end to end on small projects in a static temp folder shared by every test.
 * makeProject runs once and builds a hello project whose Main calls greet.Greeter, compiled here
 * with the system compiler and jarred into the project's lib folder. jdh captures both output
 * streams into one buffer and resets JDH.mode first. The run and pack tests compile before acting,
 * so they don't depend on test order.
 */
package com.calsavo.jdh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through JDH.main, on a project in a temp folder, while the tests run from the repo's root. */
class JDHTest {

	@TempDir
	static Path tmp;
	static Path hello;

	@BeforeAll
	static void makeProject() throws IOException {
		// Main writes the greeting for its joined arguments to out.txt in its working directory,
		// which the run test reads back.
		hello = project("hello", "{\"EntryPoint\":\"hello.Main\",\"jarName\":\"hello.jar\"}",
				"package hello; public class Main { public static void main(String[] a) throws Exception {"
				+ " java.nio.file.Files.write(java.nio.file.Paths.get(\"out.txt\"), greet.Greeter.greet(String.join(\" \", a)).getBytes()); } }");
		// lib/greet.jar, which hello.Main calls
		Path greet = tmp.resolve("greet/greet/Greeter.java");
		Files.createDirectories(greet.getParent());
		Files.write(greet, "package greet; public class Greeter { public static String greet(String s) { return \"hello \" + s; } }".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, greet.toString()));
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(hello.resolve("lib/greet.jar")))) {
			// The entry name must follow the package path so greet.Greeter can be loaded from the
			// jar.
			jar.putNextEntry(new ZipEntry("greet/Greeter.class"));
			jar.write(Files.readAllBytes(tmp.resolve("greet/greet/Greeter.class")));
		}
	}

	static Path project(String name, String json, String mainSource) throws IOException {
		Path dir = tmp.resolve(name);
		Path main = dir.resolve("src/main/java/hello/Main.java");
		Files.createDirectories(main.getParent());
		Files.createDirectories(dir.resolve("lib"));
		Files.write(main, mainSource.getBytes());
		Files.write(dir.resolve("project.json"), json.getBytes());
		return dir;
	}

	/** Runs JDH.main as a fresh start would, and returns what it printed to System.out and System.err. */
	static String jdh(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams go to one buffer, so usage text, compiler errors and status lines are all
		// checked from one string.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			// mode is static and would otherwise keep the value from the previous call.
			JDH.mode = 0;
			JDH.main(args);
		} finally {
			// Restored in finally so an exception from main can't leave the streams redirected for
			// later tests.
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	void noModeFlagPrintsTheUsage() {
		String help = jdh();
		assertTrue(help.contains("USAGE"), help);
		assertTrue(help.contains("-p --pack"), help);
	}

	@Test
	void compileWritesIntoTheProjectsBinOrPrintsTheErrors() throws IOException {
		String printed = jdh("-c", hello.resolve("project.json").toString());
		assertTrue(printed.contains("COMPILATION SUCCESSFUL!"), printed);
		assertTrue(Files.isRegularFile(hello.resolve("bin/hello/Main.class")));

		// An empty JSON object and a source with a syntax error make a project that must fail to
		// compile.
		Path broken = project("broken", "{}", "package hello; class Main { int x = }");
		printed = jdh("--compile", broken.resolve("project.json").toString());
		assertTrue(printed.contains("Main.java:1: error"), printed);
		assertTrue(printed.contains("COMPILATION FAILED!"), printed);
	}

	@Test
	void runStartsTheEntryPointInTheProjectWithLibJarsAndArgs() throws IOException {
		jdh("-c", hello.resolve("project.json").toString());
		jdh("-r", hello.resolve("project.json").toString(), "a", "b");
		// The file appearing in the hello folder shows the program ran there, found Greeter
		// through lib/greet.jar, and got a and b as its arguments.
		assertEquals("hello a b", new String(Files.readAllBytes(hello.resolve("out.txt"))));
	}

	@Test
	void packWritesBinsClassesAndAManifestIntoTheJar() throws IOException {
		jdh("-c", hello.resolve("project.json").toString());
		// A successful pack prints nothing.
		assertEquals("", jdh("--pack", hello.resolve("project.json").toString()));
		try (ZipFile jar = new ZipFile(hello.resolve("hello.jar").toFile())) {
			// Exactly two entries mean only the compiled class and the manifest go in, and the
			// classes from lib/greet.jar are not added.
			assertEquals(2, jar.size());
			assertTrue(jar.getEntry("hello/Main.class") != null);
			assertTrue(jar.getEntry("META-INF/manifest.mf") != null);
		}
	}
}
