/*
 * Locates the folder that holds downloaded language files, creating it on first use, and scans it
 * once at construction into languageFiles. Paths for archives and unpacked patches are built from
 * LanguageInfo file names inside that folder.
 */
package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;

import java.io.File;
import java.util.ArrayList;

public final class LanguageFileStore {
	File folder;
	public final ArrayList<LanguageInfo> languageFiles;

	public LanguageFileStore(final Context context) {
		super();
		this.languageFiles = new ArrayList<LanguageInfo>();
		// Prefers the app's external files directory when external storage is mounted, otherwise
		// the internal files directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			this.folder = context.getExternalFilesDir(null);
		} else {
			ContextWrapper cw = new ContextWrapper(context);
			this.folder = cw.getFilesDir();
		}
		// Folder for translations
		this.folder = new File(this.folder, "tgh_languages");
		if (!this.folder.exists()) {
			// mkdir creates only this last level, under the app directory chosen above.
			this.folder.mkdir();
		}
		scanLanguageFiles(this.folder);
	}

	public final String getLanguageFilePath(Language language, int version) {
		return new File(this.folder, LanguageInfo.fileName(language.index,
				version)).getAbsolutePath();
	}

	public final String getFilePath (LanguageInfo info) {
		return new File(this.folder, info.getFileName()).getAbsolutePath();
	}

	/**
	 * Skips files of zero length and names that LanguageInfo rejects. The list is filled only here
	 * and is not refreshed after construction.
	 */
	private void scanLanguageFiles(final File folder) {
		if (folder != null) {
			File[] files = folder.listFiles();
			if (files != null && files.length != 0) {
				for (File file : files) {
					String fileName = file.getName();
					if (file.length() != 0 && LanguageInfo.isValidFileName(fileName)) {
						LanguageInfo info = LanguageInfo.fromFileName(fileName);
						if (info!=null) {
							this.languageFiles.add(info);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The words count in this temporary LanguageInfo plays no part; only the index and version
	 * name the file. Returns false if nothing was deleted.
	 */
	public final boolean deleteLanguageFile(final Language language, final int version) {
		final LanguageInfo info = new LanguageInfo(language.index,version,LanguageInfo.UNKNOWN_WORDS_COUNT);
		final File file = new File(folder, LanguageInfo.fileName(info.languageIndex, info.version));
		return file.delete();
	}
}
