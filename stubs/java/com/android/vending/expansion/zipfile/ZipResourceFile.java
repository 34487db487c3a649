// Stand-in for the APK expansion zip library's ZipResourceFile (not served by any registry), on
// java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
	/**
	 * This stub's entry keeps only the name, CRC and lengths from java.util.zip; the library's
	 * entry also carries the method, offsets and modification time.
	 */
	public static final class ZipEntryRO {
		private final String mZipFileName;
		public final String mFileName;
		public final long mCRC32;
		public final long mCompressedLength;
		public final long mUncompressedLength;

		ZipEntryRO(String zipFileName, ZipEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCRC32 = entry.getCrc();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	private final String mZipFileName;
	private final ZipFile mZipFile;

	public ZipResourceFile(String zipFileName) throws IOException {
		mZipFileName = zipFileName;
		mZipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		final ArrayList<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		for (ZipEntry entry : Collections.list(mZipFile.entries()))
			entries.add(new ZipEntryRO(mZipFileName, entry));
		return entries.toArray(new ZipEntryRO[0]);
	}

	/**
	 * The entry's uncompressed bytes, or null when the file has no such entry.
	 */
	public InputStream getInputStream(String assetPath) throws IOException {
		final ZipEntry entry = mZipFile.getEntry(assetPath);
		return entry == null ? null : mZipFile.getInputStream(entry);
	}
}
