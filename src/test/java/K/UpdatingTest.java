/*
 * Runs the program's start-up update against the database and checks what it leaves on disk. It
 * stores two packages (versions 3 and 1) and their three files in versions and codes, and damages
 * the local global-version file. Once the login dialog is up it raises version_global by one, then
 * answers each dialog the start shows. It then checks the package files in each package's folder,
 * the global file holding the raised number, and the package file mapping ids to versions. The
 * finally block restores the rows, both version files and the folders, even when an assertion
 * fails.
 */
package K;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import main.Clinicum;
import support.Db;
import support.Gui;
import support.Program;

/** The program update offered at start (K.Updating) from version_global, versions and codes. */
public class UpdatingTest {

	/**
	 * A missing file gives null rather than an empty array, so restore can tell a file that never
	 * existed from an empty one.
	 */
	static byte[] read(File f) throws Exception {
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	/**
	 * A null means the file did not exist before, so it is deleted instead of being left behind
	 * empty.
	 */
	static void restore(File f, byte[] bytes) throws Exception {
		if (bytes == null)
			f.delete();
		else
			Files.write(f.toPath(), bytes);
	}

	@Test
	public void aHigherGlobalVersionInstallsTwoPackagesInTheirFoldersAndADamagedVersionFileIsRewritten() throws Exception {
		File global = new File("data/clinicum_gl.ver"), packages = new File("data/clinicum.ver");
		byte[] oldGlobal = read(global), oldPackages = read(packages);
		int version = Integer.parseInt(Db.one("select version_global from version_global"));
		// The id a falls in 900000..989999 and b is a + 100000, so the two never collide; for
		// example a = 912345 gives b = 1012345.
		int a = 900000 + (int) (Math.random() * 90000), b = a + 100000;
		File dirA = new File("target/update-" + Db.SUFFIX + "-a"), dirB = new File("target/update-" + Db.SUFFIX + "-b");
		// The NAME column holds the folder the package's files are written to, which is why the
		// files are later read from dirA and dirB.
		Db.exec("insert into versions (ID, VERSION, NAME) values (?, 3, ?), (?, 1, ?)", a, dirA.getPath(), b, dirB.getPath());
		Db.exec("insert into codes (PACK_ID, NAME, CODE) values (?, 'one.txt', ?), (?, 'two.txt', ?), (?, 'readme.txt', ?)",
				a, "first".getBytes(), a, "second".getBytes(), b, "third".getBytes());
		// "damaged" is not a serialized int, so reading this file fails, which brings up the two
		// messages answered after login.
		Files.write(global.toPath(), "damaged".getBytes());
		try {
			Clinicum.main(new String[0]);
			Program.loginDialog();
			// The raised version is set after the login dialog is showing and before logging in,
			// so the check made at login sees version + 1.
			Db.exec("update version_global set version_global = ?", version + 1);
			Program.login("DEMO", "demo");
			Gui.answerMessage("Error while reading program versions file");
			Gui.answerMessage("File with program version will be rewrited");
			Gui.answer(0); // updates available: yes
			Gui.answerMessage(Lang.getCaption("progUpdated"));
			Gui.waitFor(() -> C.mainFrame != null && C.mainFrame.isShowing(), 180000);
			// The version is reset as soon as the main frame shows; the finally block resets it
			// again for runs that fail earlier.
			Db.exec("update version_global set version_global = ?", version);

			assertEquals("first", new String(Files.readAllBytes(new File(dirA, "one.txt").toPath())));
			assertEquals("second", new String(Files.readAllBytes(new File(dirA, "two.txt").toPath())));
			assertEquals("third", new String(Files.readAllBytes(new File(dirB, "readme.txt").toPath())));
			// The global file holds a single serialized int, which must now equal the raised
			// version.
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(global))) {
				assertEquals(version + 1, in.readInt());
			}
			Map<Integer, Integer> recorded = new HashMap<Integer, Integer>();
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(packages))) {
				// The package file is read as (id, version) int pairs until no bytes remain; a
				// repeated id keeps its last version.
				while (in.available() > 0)
					recorded.put(in.readInt(), in.readInt());
			}
			assertEquals(Integer.valueOf(3), recorded.get(a));
			assertEquals(Integer.valueOf(1), recorded.get(b));
		} finally {
			Db.exec("update version_global set version_global = ?", version);
			Db.exec("delete from codes where PACK_ID in (?, ?)", a, b);
			Db.exec("delete from versions where ID in (?, ?)", a, b);
			restore(global, oldGlobal);
			restore(packages, oldPackages);
			for (File dir : new File[] { dirA, dirB }) {
				// listFiles returns null when a folder was never created, so an empty array stands
				// in and the loop does nothing.
				for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles())
					f.delete();
				dir.delete();
			}
		}
	}
}
