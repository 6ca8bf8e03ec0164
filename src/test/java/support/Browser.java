package support;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The pages that the browser stand-in (stubs/bin/browser) was asked to open. */
public class Browser {

	static final Path LOG = Paths.get("/var/lib/clinicum-stubs/browser.log");

	/** The last address opened that contains the given text, or null. */
	public static String opened(String text) throws Exception {
		if (!Files.exists(LOG))
			return null;
		String found = null;
		for (String line : new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8).split("\n"))
			if (line.contains(text))
				found = line;
		return found;
	}
}
