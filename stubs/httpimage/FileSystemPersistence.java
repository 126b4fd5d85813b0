// Stand-in for the httpimage library, which no registry serves: the members CaptureActivity calls.
package httpimage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Keeps loaded image bytes as files in one directory, one file per URI.
 */
public class FileSystemPersistence {

	private final File directory;

	public FileSystemPersistence(String directory) {
		this.directory = new File(directory);
	}

	File fileFor(String uri) {
		return new File(directory, "img_" + Integer.toHexString(uri.hashCode()));
	}

	byte[] load(String uri) throws IOException {
		File file = fileFor(uri);
		return file.exists() ? Files.readAllBytes(file.toPath()) : null;
	}

	void store(String uri, byte[] data) throws IOException {
		directory.mkdirs();
		try (FileOutputStream out = new FileOutputStream(fileFor(uri))) {
			out.write(data);
		}
	}
}
