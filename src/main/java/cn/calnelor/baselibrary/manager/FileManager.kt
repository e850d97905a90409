/*
 * Holds a lazily created shared instance with two ways to write data to storage. saveFile copies
 * an InputStream into a named file, creating the directory if needed, and reports success as a
 * Boolean. saveBitmap writes a Bitmap as a JPEG into the app's external DCIM files folder and
 * returns the absolute path, or null on an IOException.
 */
package cn.calnelor.baselibrary.manager

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileManager private constructor() {

    companion object {
        private var fileManager: FileManager? = null

        val instance: FileManager
            get() {
                // The check is repeated inside the lock so two threads that both saw null still
                // create only one instance.
                if (fileManager == null) {
                    synchronized(FileManager.javaClass) {
                        if (fileManager == null)
                            fileManager = FileManager()
                    }
                }
                return fileManager!!
            }
    }

    fun saveFile(directory: File, fileName: String, inStream: InputStream): Boolean {
        var direct = true
        // The result is false only when the directory is missing and mkdirs fails; no file is
        // created in that case.
        if (!directory.exists() && !directory.mkdirs()) {
            direct = false
        }
        if (direct) {
            val file = File(directory, fileName)
            val outputstream = FileOutputStream(file)
            try {
                // A 4 KB buffer is used, and only the l bytes actually read are written, since the
                // last read may fill part of the buffer. For example, a 10000-byte stream is
                // written as 4096, 4096 and 1808 bytes.
                var byte = ByteArray(1024 * 4)
                var l = 0
                l = inStream.read(byte)
                while (l != -1) {
                    outputstream.write(byte, 0, l)
                    l = inStream.read(byte)
                }
                outputstream.flush()
            } finally {
                // Both streams are closed even if the copy throws, so the caller's InputStream is
                // always consumed and closed here.
                inStream.close()
                outputstream.close()
            }
            return true
        } else {
            return false
        }
    }

    fun saveBitmap(context: Context, bitmap: Bitmap): String? {
        var result: String? = null

        try {
            val compressFormat = Bitmap.CompressFormat.JPEG

            val tmpFile =
                File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                    bitmap.hashCode().toString() + "." + compressFormat.name
                )

            val out = FileOutputStream(tmpFile)

            try {
                // 100 is the highest JPEG quality.
                bitmap.compress(compressFormat, 100, out)

                out.flush()
            } finally {
                out.close()
            }

            result = tmpFile.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // This stays null when any IOException occurs while opening, writing or closing the file.
        return result
    }
}
