/*
 * Checks that Project reads project.json keys whatever their case, spacing, underscores or short
 * forms, and leaves absent keys null. load writes the JSON into the temp folder, builds a Project
 * from it, checks that projectDir is the folder holding the file, and returns five fields in a
 * fixed order.
 */
package com.calsavo.jdh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.calsavo.io.JFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectTest {

	@TempDir
	Path tmp;

	String[] load(String json) throws IOException {
		Path file = tmp.resolve("project.json");
		Files.write(file, json.getBytes());
		Project p = new Project(new JFile(file));
		assertEquals(tmp.toFile(), p.projectDir);
		// The order name, classPath, entryPoint, nativesPath, jarName matches the expected arrays
		// below.
		return new String[]{p.name, p.classPath, p.entryPoint, p.nativesPath, p.jarName};
	}

	@Test
	void keysMatchWhateverTheirCaseAndForm() throws IOException {
		// Case, spaces and underscores are ignored, and an unknown key such as "other" is skipped.
		assertArrayEquals(new String[]{"demo", "lib/a.jar", "hello.Main", "nat", "demo.jar"},
				load("{\"Name\":\"demo\",\"Class_Path\":\"lib/a.jar\",\"Entry Point\":\"hello.Main\",\"NativePath\":\"nat\",\"jar_name\":\"demo.jar\",\"other\":\"x\"}"));
		// The short forms CP, entry, np and JAR map to the same fields, and with no name key, name
		// stays null.
		assertArrayEquals(new String[]{null, "lib/a.jar", "hello.Main", "nat", "demo.jar"},
				load("{\"CP\":\"lib/a.jar\",\"entry\":\"hello.Main\",\"np\":\"nat\",\"JAR\":\"demo.jar\"}"));
		// With only ep and jn given, classPath and nativesPath stay null.
		assertArrayEquals(new String[]{null, null, "hello.Main", null, "demo.jar"},
				load("{\"ep\":\"hello.Main\",\"jn\":\"demo.jar\"}"));
	}
}
