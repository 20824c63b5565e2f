package com.calsavo.jdh;

import com.calsavo.io.JFile;

import java.util.ArrayList;
import java.util.Arrays;

public class JDH {
	
	public static final String VERSION = "v3.0.0a";
	
	//Usage: java -jar <jar-name> [option] <path-to-project-json-file> [additionalArgs]
	static int mode = 0;
	/*	0: Help					// java -jar <jar-name>
	 * 	1: Compile 				// java -jar <jar-name> -c <path-to-project-json-file>
	 *	2: Run					// java -jar <jar-name> -r <path-to-project-json-file> [options]...
	 *	3: Pack into a jar		// java -jar <jar-name> -p <path-to-project-json-file>
	 * */
	
	public static void main(String[] args) {
		
		ArrayList<String> argsArrayList = new ArrayList<>();
		
		// Any argument that is not a mode flag is kept in order. If several flags appear, the last
		// one decides the mode.
		for(int i = 0; i < args.length; i++){
			switch(args[i]){
				case "-c":
				case "--compile":
					mode = 1;
					break;
				case "-r":
				case "--run":
					mode = 2;
					break;
				case "-p":
				case "--pack":
					mode = 3;
					break;
				default:
					argsArrayList.add(args[i]);
					break;
			}
		}
		
		Project project = null;
		
		// Modes 1 to 3 consume the first remaining argument as the project JSON path, and run()
		// receives the rest. With no argument left, the help is shown instead.
		if(argsArrayList.isEmpty()){
			mode = 0;
		}
		if(Arrays.asList(1, 2, 3).contains(mode)){
			project = new Project(new JFile(argsArrayList.remove(0)));
		}
		
		switch(mode){
			case 0:
				try {
					new ProcessBuilder("cmd", "/c", "cls");
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.print(	"Welcome to Devsmith's Java Development Helper " + VERSION + "\n" + 
									"\n" + 
									"\tUSAGE:\n" + 
									"\n" + 
									"\t\tjava -jar <jar-name> [option(s)] [additionalArgs]\n" + 
									"\n" + 
									"\t\tWhere <jar-name> is the name of your JDH jar file. \n" + 
									"additionalArgs\t\tare mode-dependent. If no options are specified, I'll show you\n" + 
									"\t\tthis help message.\n" + 
									"\n" + 
									"\tOPTIONS:\n" + 
									"\n" + 
									"\t\t-c --compile\t Compiles the specified project...\n" + 
									"\t\t-r --run    \t Runs the specified project...\n" + 
									"\t\t-p --pack   \t Packs the specified project into a jar...\n" + 
									"\t\t-g --gui    \t Runs in GUI mode...\n" + 
									"\n" + 
									"\tEND\n" + 
									"\n" + 
									"IDK What to put here...\n");
				break;
			case 1:	//Compile
				project.compile();
				break;
			case 2:	//Run
				project.run(argsArrayList.toArray(new String[]{}));
				break;
			case 3:	//Pack
				project.pack();
				break;
		}
	}
}
