/*
 * File helpers for recursive delete, rename, writing text with its parent folders created, reading
 * text whole or as a capped line list, MD5 checking through MD5Utils and byte-size formatting.
 * Most failures are caught and printed, then reported as null, false or a partial result.
 */
package com.solletia.player.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class FileUtils {
	/**
	 * The pattern prints one decimal and no forced integer digit, so 12.345 gives "12.3" and 0.5
	 * gives ".5".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("####.0");

	public static void delete(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			// Children are removed first so that the directory is empty for the final delete. A
			// plain file reaches that delete a second time, which just returns false.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
		}
		f.delete();
	}

	public static void rename(String originalFile, String newFile) {
		if (originalFile == null || newFile == null) {
			return;
		}
		File newFileObj = new File(originalFile);
		// The success flag of renameTo is dropped, so the caller gets no sign of failure.
		newFileObj.renameTo(new File(newFile));
	}

	public static boolean exists2(String filePath) {
		return new File(filePath).exists();
	}
	

	public static boolean writeFile(String content, String filepath,
			boolean isAppend) {
		if (content == null || filepath == null)
			return false;
		// When the storage check fails, nothing is written and true is still returned.
		if (StorageUtils.isSdcardMounted()) {
			int splitIndex = filepath.lastIndexOf("/");
			if (splitIndex == -1) {
				return false;
			}
			FileOutputStream outputStream = null;
			OutputStreamWriter writer = null;
			try {
				// The parent path keeps its trailing slash. If a plain file sits at that path, it
				// is deleted and replaced by directories.
				File path = new File(filepath.substring(0, splitIndex + 1));
				if (!path.exists()) {
					path.mkdirs();
				} else {
					if (path.isFile()) {
						path.delete();
						path.mkdirs();
					}
				}
				File file = new File(filepath);
				if (!file.exists()) {
					file.createNewFile();
				}

				// isAppend true adds to the end of the file, and false truncates it. The writer
				// uses the platform default charset.
				outputStream = new FileOutputStream(new File(filepath), isAppend);
				writer = new OutputStreamWriter(outputStream);
				writer.append(content);
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return true;
	}

	public static String formatSpeed(long speed) {
		return formatSize(speed) + "/s";
	}

	private static String formatSize(long byteSize) {
		String[] unit = { "B", "KB", "M", "G" };
		long n = byteSize;
		int i = 0;
		// Integer division truncates and a value of exactly 1024 is not reduced. For example, 1536
		// gives "1KB", and 5000000 goes to 4882 and then to 4, giving "4M".
		while (n > 1024 && i < unit.length - 1) {
			n /= 1024;
			i++;
		}
		return n + unit[i];

	}

	public static String readFile(File aFileName) {
		if (aFileName == null || !aFileName.exists()) {
			return null;
		}
		StringBuilder stringBuilder = new StringBuilder();
		String line = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(aFileName));
			line = null;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				// Every line, the last one included, ends with CRLF whatever the file's own line
				// endings are. A read error returns the text gathered so far.
				stringBuilder.append("\r\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String filepath) {
		if (filepath == null || filepath.equals("")) {
			return false;
		}
		File file = new File(filepath);
		if (!file.exists()) {
			// A file that is already absent counts as deleted.
			return true;
		}
		return file.delete();
	}

	/**
	 * 通过md5校验文件的正确性
	 */
	public static boolean checkMd5(String md5, String aFileName) {
		if (md5 == null || md5.equals("") || aFileName == null)
			return false;
		// The value is lowercased to match the lowercase hex from getFileMd5. An IOException
		// leaves inputStr null, so the check fails.
		md5 = md5.toLowerCase();
		File filetmp = new File(aFileName);
		if (filetmp.exists()) {
			String inputStr = null;
			try {
				inputStr = MD5Utils.getFileMd5(filetmp);
			} catch (IOException e) {

				e.printStackTrace();
			}
			return md5.equals(inputStr);
		}
		return false;
	}

	private static ArrayList<String> readLines(File aFileName) {
		if (aFileName == null || !aFileName.exists()) {
			return null;
		}
		ArrayList<String> lines = null;
		BufferedReader reader = null;
		try {
			lines = new ArrayList<String>(150);
			String line = null;
			reader = new BufferedReader(new FileReader(aFileName));
			line = null;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
				// At most 150 lines are kept. After a read error, the lines already read are
				// returned.
				if (lines.size() >= 150) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}

	public static ArrayList<String> readLines(String aFileName) {
		if (aFileName == null || "".equals(aFileName)) {
			return null;
		}
		File tmpFile = new File(aFileName);
		if (tmpFile.exists()) {
			return readLines(tmpFile);
		}
		return null;
	}

	public static String getFileName(String source) {
		if (source == null)
			return null;
		// With no slash, lastIndexOf is -1 and the whole string is returned.
		return source.substring(source.lastIndexOf("/") + 1);
	}
}
