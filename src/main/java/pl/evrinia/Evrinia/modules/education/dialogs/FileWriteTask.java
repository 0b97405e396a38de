/*
 * Streams one OkHttp response body into a fixed file on a background thread and reports byte
 * progress as it goes. doInBackground checks its single argument, hands the body to save, and
 * deletes the file when saving fails, so no partial file is left behind looking complete.
 */
package pl.evrinia.Evrinia.modules.education.dialogs;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileWriteTask extends AsyncTask<ResponseBody, Long, Boolean> {

    private File mFile;

    public FileWriteTask(File file) {
        mFile = file;
    }

    @Override
    protected Boolean doInBackground(ResponseBody... responseBodies) {
        // Exactly one body is accepted; zero or several bodies throw instead of returning false.
        if (responseBodies == null || responseBodies.length != 1) {
            throw new IllegalArgumentException();
        }
        ResponseBody body = responseBodies[0];
        if (body == null) {
            return false;
        }
        boolean success = save(body);
        if (!success && mFile.exists()) {
            mFile.delete();
        }
        return success;
    }

    private boolean save(ResponseBody body) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            try {
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                byte[] fileReader = new byte[1024 * 4];
                // contentLength is -1 when the server gives no length, so the total in the
                // progress pair can be negative.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(mFile);

                while (true) {
                    // Progress is sent as (bytes written, total) before each read and once more
                    // when the stream ends.
                    publishProgress(fileSizeDownloaded, fileSize);
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        publishProgress(fileSizeDownloaded, fileSize);
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                }
                outputStream.flush();
                return true;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // An IOException from reading, writing or closing the streams ends up here as false.
            return false;
        }
    }
}
