package com.Renrivo.android.slitte.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Files of the app, all below the app's files directory (the app path).
 */
public class FileManager {

	/**
	 * Kinds of stored files; each has its own directory below the app path.
	 */
	public enum eImageTypes {
		AlbumImage("/images/album"),
		BackgroundImage("/images/background"),
		CameraPicture("/images/cameratemp"),
		ShareImage("/images/share"),
		SplashscreenImage("/images/splashscreen"),
		SplashscreenBranding("/images/splashscreen"),
		WebviewResource("/resources/webview");

		private final String m_strDirectory;

		eImageTypes(String _strDirectory) {
			m_strDirectory = _strDirectory;
		}
	}

	private static final String FILE_LOG_NAME = "/filelog.txt";

	public static String getAppPath(Context _context) {
		return _context.getFilesDir().getAbsolutePath();
	}

	/**
	 * The full path of a file of the given type. The type's directory is created, so the path can
	 * be written to right away.
	 */
	public static String getImagePath(Context _context, eImageTypes _eType, String _strFileName) {
		File directory = new File(getAppPath(_context) + _eType.m_strDirectory);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory.getAbsolutePath() + "/" + _strFileName;
	}

	/**
	 * @return a stream of the file, null if it cannot be opened
	 */
	public static InputStream getInputStream(String _strPath) {
		try {
			return new FileInputStream(_strPath);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Writes the stream into the file, replacing it. The stream is not closed.
	 */
	public static boolean saveResource(String _strPath, InputStream _inputStream) {
		File file = new File(_strPath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] baBuffer = new byte[8192];
			int iRead;
			while ((iRead = _inputStream.read(baBuffer)) != -1) {
				os.write(baBuffer, 0, iRead);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Saves the bitmap as PNG, replacing the file.
	 */
	public static boolean saveImage(String _strPath, Bitmap _bitmap) {
		if (_bitmap == null) {
			return false;
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(_strPath);
			return _bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return true if the file is gone afterwards
	 */
	public static boolean deleteFile(String _strPath) {
		File file = new File(_strPath);
		return !file.exists() || file.delete();
	}

	/**
	 * Deletes the directory with everything in it.
	 *
	 * @return true if it is gone afterwards
	 */
	public static boolean deleteDirectory(String _strPath) {
		return deleteRecursive(new File(_strPath));
	}

	private static boolean deleteRecursive(File _file) {
		if (!_file.exists()) {
			return true;
		}
		File[] children = _file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return _file.delete();
	}

	public static boolean renameFile(String _strOldPath, String _strNewPath) {
		File newFile = new File(_strNewPath);
		if (newFile.exists()) {
			newFile.delete();
		}
		return new File(_strOldPath).renameTo(newFile);
	}

	/**
	 * @return the names of the files in the directory, null if it does not exist
	 */
	public static ArrayList<String> getFileNames(String _strDirectory) {
		String[] straNames = new File(_strDirectory).list();
		if (straNames == null) {
			return null;
		}
		ArrayList<String> alNames = new ArrayList<>();
		for (String strName : straNames) {
			alNames.add(strName);
		}
		return alNames;
	}

	/**
	 * The file system path of a picked Uri. Content that has no file of its own is copied into the
	 * CameraPicture directory under its display name.
	 */
	public static String getPath(Context _context, Uri _uri) {
		if (_uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(_uri.getScheme())) {
			return _uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(_uri.getScheme())) {
			return null;
		}
		ContentResolver resolver = _context.getContentResolver();
		String strDisplayName = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(_uri, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int iDataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (iDataIndex != -1 && cursor.getString(iDataIndex) != null) {
					return cursor.getString(iDataIndex);
				}
				int iNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (iNameIndex != -1) {
					strDisplayName = cursor.getString(iNameIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (strDisplayName == null) {
			strDisplayName = _uri.getLastPathSegment();
		}
		if (strDisplayName == null) {
			return null;
		}
		String strPath = getImagePath(_context, eImageTypes.CameraPicture, new File(strDisplayName).getName());
		InputStream is = null;
		try {
			is = resolver.openInputStream(_uri);
			if (is != null && saveResource(strPath, is)) {
				return strPath;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Appends one line to the file log in the app path.
	 */
	public static void writeFileLog(String _strMessage) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(getAppPath(SlitteApp.getAppContext()) + FILE_LOG_NAME, true);
			writer.write(_strMessage + "\n");
		} catch (IOException e) {
			Logger.e("file log: " + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
