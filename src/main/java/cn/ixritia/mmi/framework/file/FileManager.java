/*
 * Manages a fixed folder tree on external storage: a data root holding log and temp subfolders,
 * plus an online/tmp area for a downloaded package file. A lazily created shared instance reads
 * the storage path in its constructor and creates the log and temp folders; createImgFile and
 * createLogFile repeat that step before each use. Every other path is built by joining that root,
 * the data folder name and a relative name. The package download is written to a .tmp file and
 * then renamed into the name that checkApkExist looks for.
 */
package cn.ixritia.mmi.framework.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.ixritia.mmi.framework.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {

	/**
	 * Storage root read by initRootpath; every path built here starts with it.
	 */
	private String SDCARDPATH;

	private String mDirName = "Data";
	private String mLog = "log";
	private String mTmp ="Tmp";
	private static FileManager fileManager;

	private FileManager() {
		initRootpath();
	}

	/**
	 * The first call builds the instance, which also creates the log and temp folders.
	 */
	public static FileManager getInstance() {
		if (fileManager == null) {
			fileManager = new FileManager();
		}
		return fileManager;
	}

	/**
	 * Returns true when the calls ran without an exception; mkdirs reports failure by returning
	 * false, which is not checked, so true does not prove the folders exist.
	 */
	private boolean initRootpath() {
		boolean flag = false;
		try {
			SDCARDPATH = Environment.getExternalStorageDirectory().getPath();
			File fileRoot = new File(SDCARDPATH + File.separator + mDirName
					+ File.separator + mLog);
			fileRoot.mkdirs();
			new File(SDCARDPATH + File.separator + mDirName + File.separator + mTmp).mkdirs();
			flag = true;

		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * dir and newname are joined with no separator, so dir must end with one, e.g. "/x/pics/" +
	 * "a.jpg". Returns the absolute path only if compress and close both succeed; returns null if
	 * the file cannot be opened or either step fails.
	 */
	public static String saveBitmap2file(Bitmap bmp, String dir, String newname) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		FileOutputStream stream = null;
		String result = null;
		File f;
		try {
			f = new File(dir);
			f.mkdirs();
			f = new File(dir + newname);
			f.createNewFile();
			stream = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		boolean flag = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			flag = false;
		}
		if (flag) {
			result = f.getAbsolutePath();
		}
		return result;
	}

	// binary file copy
	public void binaryFileCopy(File src, File dst) {
		// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
		int length = 1024;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte buffer[] = new byte[length];
			while (true) {
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		} catch (FileNotFoundException e) {
			// Either file failed to open; only the input can be open at this point.
			e.printStackTrace();
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				in.close();
				out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Returns online.apk, which exists only after renameTempApk has moved a finished download into
	 * place; otherwise returns null.
	 */
	public File checkApkExist() {
		File f = new File(SDCARDPATH + File.separator + mDirName + File.separator+"online/tmp/online.apk");
		if (!f.exists()) {
			return null;
		}
		return f;
	}

	/**
	 * Returns true only when storage is mounted, the folder was missing and mkdirs succeeded; an
	 * existing folder gives false.
	 */
	public boolean createDir(String dirname) {
		boolean result = false;
		File file = null;
		if (isSdcardMounted()) {
			file = new File(SDCARDPATH + File.separator + mDirName
					+ File.separator + dirname);
			if (file != null && !file.exists()) {
				result = file.mkdirs();
			}
		}
		return result;
	}

	public File createImgFile(String filename) {
		File f = null;
		// Re-running initRootpath recreates the temp folder if deleteAllFile removed it. The File
		// is returned even when createNewFile fails, and is null only if initRootpath reports
		// failure.
		if (initRootpath()) {
			f=new File(SDCARDPATH + File.separator + mDirName + File.separator
					+ mTmp + File.separator + filename);
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	public File createLogFile(String filename) {
		File f = null;
		if (initRootpath()) {
			f=new File(SDCARDPATH + File.separator + mDirName + File.separator
					+ mLog + File.separator + filename);
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}

	/**
	 * Ensures online/tmp exists. An existing .tmp file is deleted and recreated empty; a missing
	 * one is not created here, so the caller's first write creates it.
	 */
	public File createTempApk() throws IOException {
		File dir = new File(SDCARDPATH+File.separator+mDirName+File.separator+"online/tmp/");
		dir.mkdirs();
		File f = new File(SDCARDPATH+File.separator+mDirName+File.separator+"online/tmp/online.apk.tmp");
		if(f.exists()){
			f.delete();
			f.createNewFile();
		}
		return f;
	}

	/**
	 * Deletes every entry under the data root, including the log and temp folders. listFiles
	 * returns null on an I/O error, hence the guard in the loop.
	 */
	public void deleteAllFile() {
		File root = new File(SDCARDPATH + File.separator + mDirName);
		if (root.exists()) {
			File[] list = root.listFiles();
			for (int i=0;list != null && i<list.length; i++) {
				FileUtil.deleteDirectory(list[i]);
			}
		}
	}

	/**
	 * The returned path ends with a separator, ready for a file name to be appended.
	 */
	public String getDirPath() {
		return new StringBuilder(SDCARDPATH).append(File.separator).append(mDirName).append(File.separator).toString();
	}
	
	/*
	 * 获得文件路径
	 */
	public File getFileClass(String filePath) {
		File result = new File(SDCARDPATH+File.separator+mDirName+File.separator+filePath);
		if(!result.exists()){
			result = null;
		}
		return result;
	}

	/**
	 * Returns the text after the last dot, e.g. "a.b.jpg" gives "jpg". "a" gives "" and so does
	 * "a.", because split drops trailing empty parts.
	 */
	public String getFileExtenName(String fileurl) {
		String[] splits = fileurl.split("\\.");
		return splits.length > 1 ? splits[splits.length - 1] : "";
	}

	/**
	 * Returns the text after the last "/", e.g. "x/y/z.png" gives "z.png". A trailing "/" is
	 * dropped by split, so "x/y/" gives "y".
	 */
	public String getFileName(String path) {
		String[] split = path.split("/");
		return split[split.length - 1];
	}

	public String getSDCardPath() {
		return SDCARDPATH;
	}

	public boolean isExistDir(String dirName) {
		boolean result = false;
		File file = null;
		if (isSdcardMounted()) {
			file = new File(SDCARDPATH + File.separator + mDirName
					+ File.separator + dirName);
			if (file != null && file.exists()) {
				result = true;
			}
		}
		return result;
	}

	public boolean isFileExist(String filepath) {
		File f = new File(SDCARDPATH + File.separator + mDirName+File.separator+filepath);
		return f.exists();
	}

	public boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reads from the temp folder. With isscale, larger files get a larger sample size, e.g. a
	 * 102400-byte file falls in the under-307200 branch and decodes at a quarter of its width and
	 * height.
	 */
	public Bitmap loadFile(String path, boolean isscale)
			throws FileNotFoundException {
		Bitmap bm = null;
		File f = new File(SDCARDPATH + File.separator + mDirName +File.separator+ mTmp+File.separator+path);
		if (!f.exists()) {
			throw new FileNotFoundException();
		}
		if (isscale) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (f.length() < 20480) { // 0-20k
				options.inSampleSize = 1;
			} else if (f.length() < 51200) { // 20-50k
				options.inSampleSize = 2;
			} else if (f.length() < 307200) { // 50-300k
				options.inSampleSize = 4;
			} else if (f.length() < 819200) { // 0.3-0.8M
				options.inSampleSize = 6;
			} else if (f.length() < 1048576) { // 0.8-1M
				options.inSampleSize = 8;
			} else { // >1M
				options.inSampleSize = 10;
			}
			bm = BitmapFactory.decodeFile(f.getPath(), options);
		}
		// Decodes at full size when isscale is false or the sampled decode returned null.
		if (bm == null) {
			bm = BitmapFactory.decodeFile(f.getPath());
		}
		return bm;
	}

	/**
	 * The boolean from renameTo is not passed on; checkApkExist shows whether the move happened.
	 */
	public void renameTempApk(File f) {
		f.renameTo(new File(SDCARDPATH + File.separator + mDirName+File.separator+"online/tmp/online.apk"));
	}

	public String saveFile(String filename, Bitmap bm) {
		return "";
	}
}
