/*
 * Loads a project description from a JSON file and then builds, runs or packs the project laid out
 * under that file's folder. The constructor parses the JSON and hands the folder and object to
 * load, which fills the public fields; compile, run and pack then read those fields. compile turns
 * every .java file under src/main/java into classes under bin, using the jars under lib, and run
 * starts a java process in the project folder with bin and those jars on its class path. pack zips
 * bin into the jar named by the JSON, so pack and run work on whatever compile left in bin.
 */
package com.calsavo.jdh;

import com.calsavo.io.JFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticListener;
import javax.tools.JavaCompiler;
import javax.tools.JavaCompiler.CompilationTask;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Project {
	public String name;

	public JFile projectDir;
	public String classPath; //E.g. lib/jars/gui.jar;lib/jars/di-library.jar
	public String entryPoint;
	public String nativesPath;
	public String jarName;

	/**
	 * Any read or parse failure is printed and swallowed, leaving all fields null.
	 */
	public Project(JFile projectJSONFile) {
		try (FileReader fr = new FileReader(projectJSONFile)) {
			load(projectJSONFile.getAbsoluteFile().getParentFile(), (JSONObject) (new JSONParser().parse(fr)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keys are matched case-insensitively by pattern, so "Class_Path", "classpath" and "cp" all
	 * set classPath, and keys matching no pattern are ignored. If two keys match the same field,
	 * whichever the key set yields last wins. Each value is cast to String.
	 */
	public void load(JFile projectDir, JSONObject jo) {
		this.projectDir = projectDir;
		ArrayList<String> joKeys = new ArrayList<>(jo.keySet());
		for(String key: joKeys){
			String keyLC = key.toLowerCase();
			if(keyLC.matches("cp|class[\\s_]?path")){
				classPath = (String)jo.get(key);
			}else if(keyLC.matches("name")){
				name = (String)jo.get(key);
			}else if(keyLC.matches("ep|entry[\\s_]?(point)?")){
				entryPoint = (String)jo.get(key);
			}else if(keyLC.matches("native[\\s_]?path|np")){
				nativesPath = (String)jo.get(key);
			}else if(keyLC.matches("jar[\\s_]?name|jn|jar(n|f)?")){
				jarName = (String)jo.get(key);
			}
		}
	}

	public void pack() {
		// The jar goes to projectDir/jarName, and any file already there is replaced.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(projectDir.get(jarName)))) {
			zos.setMethod(ZipOutputStream.DEFLATED);
				
			JFile binFolder = projectDir.get("bin");
			JFile[] binFolderFiles = binFolder.getFilesRecursive();
			
			for(int i = 0; i < binFolderFiles.length; i++){
				// getPathRelativeTo gives "/" separators, as zip entry names need.
				zos.putNextEntry(new ZipEntry(binFolderFiles[i].getPathRelativeTo(binFolder)));
				// Exactly intLength bytes are copied, one read and one write at a time.
				int fileIntLength = binFolderFiles[i].intLength();
				try(InputStream is = binFolderFiles[i].getInputStream();){
					for(int b = 0; b < fileIntLength; b++){
						zos.write(is.read());
					}
				}
			}
			
			// Manifest. Closing bw closes zos too, which finishes the jar.
			zos.putNextEntry(new ZipEntry("META-INF/manifest.mf"));
			try(BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(zos));){
				// The manifest names no Main-Class, and the empty last entry makes the main
				// section end with a newline.
				String[] manifest = new String[]{
					"Manifest-Version: 1.0",
					"Created-By: 1.8.0_91",
					""
				};
				for(String ml: manifest){
					bw.write(ml);
					bw.newLine();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void compile() {
		
		JFile[] jars = projectDir.get("lib").getFilesRecursive(".jar");
		JFile[] jSrc = projectDir.get("src/main/java").getFilesRecursive(".java");

		ArrayList<String> optionsComp = new ArrayList<>();
		optionsComp.add("-cp");
		String srcPath = projectDir.get("src/main/java").getPath();
		String cps = srcPath;
		// The separator here belongs to the first jar, and the check below adds one for each later
		// jar. With a.jar and b.jar the result is <dir>/src/main/java:<dir>/lib/a.jar:<dir>/lib/b.jar
		// (";" on Windows), absolute so that it holds from any folder.
		if(jars.length > 0){
			cps += File.pathSeparator;
			for(JFile jar: jars){
				if(!cps.equals(srcPath + File.pathSeparator)){
					cps += File.pathSeparator;
				}
				cps += jar.getPath();
			}
		}
		optionsComp.add(cps);
		
		optionsComp.add("-d");
		optionsComp.add(projectDir.get("bin").getPath());
		
		// getSystemJavaCompiler returns null when no Java compiler is available, so compile needs
		// to run on a JDK.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		
		DiagnosticListener<JavaFileObject> diagnosticListener = new DiagnosticListener<JavaFileObject>() {
			
			@Override
			public void report(Diagnostic diagnostic) {
				// Each diagnostic, errors and warnings alike, is printed to standard output as its
				// string form.
				System.out.println(diagnostic);
				
			}
		};
		
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
		
		Iterable<? extends JavaFileObject> compilationUnits = fileManager.getJavaFileObjectsFromFiles(Arrays.asList(jSrc));
		
		Writer compOut = new OutputStreamWriter(System.out);
		
		CompilationTask ct = compiler.getTask(compOut, fileManager, diagnosticListener, optionsComp, null, compilationUnits);
		
		// call returns true only when compilation produced no errors.
		boolean compSuccesful = ct.call();
		
		System.out.print("COMPILATION ");
		
		if(compSuccesful) {
			System.out.println("SUCCESSFUL!");
		}else {
			System.out.println("FAILED!");
		}
		
		try {
			fileManager.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void run(String[] variousAdditionalArgs) {
		ArrayList<String> optionsRun = new ArrayList<>();
		//java -cp bin:lib/jars/*.jar <entry-point> (";" on Windows), started in projectDir
		
		JFile[] jars = projectDir.get("lib").getFilesRecursive(".jar");
		
		// These paths are relative, which works because the process is started in projectDir.
		String cps = "bin";
		if(jars.length > 0){
			cps += File.pathSeparator;
			for(JFile jar: jars){
				if(!cps.equals("bin" + File.pathSeparator)){
					cps += File.pathSeparator;
				}
				cps += jar.getPathRelativeTo(projectDir);
			}
		}
		
		optionsRun.add("java");
		optionsRun.add("-cp");
		optionsRun.add(cps);
		// nativesPath is passed as written, so a relative value is resolved against projectDir,
		// the working directory.
		if(nativesPath != null){
			optionsRun.add("-Djava.library.path=" + nativesPath);
		}
		optionsRun.add(entryPoint);
		// The arguments left after the project path are forwarded to the program's main method.
		optionsRun.addAll(Arrays.asList(variousAdditionalArgs));
		
		try {
			// inheritIO shares this console with the child process, and waitFor blocks until it
			// exits. Its exit code is not used.
			new ProcessBuilder(optionsRun).directory(projectDir).inheritIO().start().waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
