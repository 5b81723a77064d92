/*
 * Extracts a zip archive into a target folder, streaming each file entry through one shared
 * buffer. Entry names passed to excludeOverWrite keep an existing file untouched, so that call
 * must come before unzip to take effect.
 */
package cyledex.net.synctunes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

	private String zipFile;
	private String location;
	/**
	 * Starts empty, so by default every file entry overwrites what is on disk; excludeOverWrite
	 * swaps in the caller's list rather than adding to it.
	 */
	private ArrayList<String> exclusionFiles = new ArrayList<String>();

	public Decompress(String zipFile, String location)
	{
		this.zipFile = zipFile;
		this.location = location;
	}

	/**
	 * Entries named here, relative to location, are written only when they do not exist yet.
	 */
	public void excludeOverWrite(ArrayList<String> exclusionFiles)
	{
		this.exclusionFiles = exclusionFiles;
	}

	/**
	 * Extracts every entry under location, making the folders it needs.
	 */
	public void unzip() throws Exception
	{
		try (ZipInputStream input = new ZipInputStream(new FileInputStream(zipFile)))
		{
			byte[] buffer = new byte[1024];
			ZipEntry entry;

			while ((entry = input.getNextEntry()) != null)
			{
				// Names are matched against the exclusion list exactly as stored in the archive,
				// e.g. "Libs/db.s3db", and resolved under location.
				File file = new File(location, entry.getName());

				if (entry.isDirectory())
					file.mkdirs();
				else if (!(exclusionFiles.contains(entry.getName()) && file.exists()))
				{
					// Parents are created here because an archive can list a file without, or
					// before, its directory entry.
					file.getParentFile().mkdirs();
					try (FileOutputStream output = new FileOutputStream(file))
					{
						int read;

						// read returns -1 at the end of the current entry, so each output file
						// receives only its own bytes.
						while ((read = input.read(buffer)) != -1)
							output.write(buffer, 0, read);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Only the message is kept, so callers see a plain Exception without the original type
			// or stack trace.
			throw new Exception(e.getMessage());
		}
	}
}
