/*
 * Deletes a list of files on a background thread while a non-cancelable progress dialog is shown.
 * For each file it removes the matching MediaStore video row by path and sends a change notice.
 * Android runs the steps in order: onPreExecute shows the dialog, doInBackground loops over the
 * files, and each publishProgress call reaches onProgressUpdate on the main thread. Last,
 * onPostExecute dismisses the dialog and sends an empty message to two static fragment handlers
 * and to the caller's handler.
 */
package galrito.videolocker.videoplayer.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import galrito.videolocker.videoplayer.fragments.FolderFragment;
import galrito.videolocker.videoplayer.fragments.VideoListHandlers;

public class DeleteVideoTask extends AsyncTask<Void, Integer, Void> {
    private Activity activity;
    private ArrayList<File> files;
    private Handler handler;
    private ProgressDialog progressDialog;

    @Override
    protected Void doInBackground(Void... params) {
        return deleteFiles(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDeleteFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    public DeleteVideoTask(Activity activity, ArrayList<File> files, Handler handler) {
        this.activity = activity;
        this.files = files;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If the activity is already finishing, the dialog is built here but never shown.
        this.progressDialog = new ProgressDialog(this.activity);
        if (!this.activity.isFinishing()) {
            if (this.progressDialog != null) {
                this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setMessage("Deleting...");
                this.progressDialog.show();
            }
        }
    }

    protected Void deleteFiles(Void... params) {
        int i = 0;
        while (i < this.files.size()) {
            File file = this.files.get(i);
            // The result of delete is ignored, so the MediaStore removal and the progress update
            // still happen when the file could not be deleted.
            file.delete();
            // The change notice uses the provider-based content URI on API 24 and later, and a file
            // URI below that; the media entry is found by its path.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this.activity, "galrito.videolocker.videoplayer.provider", file) : Uri.fromFile(file);
            try {
                // "_data=?" matches the row's file-path column. Any exception from this delete or
                // the notice is swallowed, so one failure does not stop the loop.
                this.activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
                this.activity.getContentResolver().notifyChange(uri, null);
            } catch (Exception ignored) {
            }
            // Publishes the zero-based index after the file is handled, so three files show
            // "Deleting... 0", then "1", then "2".
            publishProgress(i);
            i++;
        }
        return null;
    }

    protected void updateProgress(Integer... values) {
        this.progressDialog.setMessage("Deleting... " + values[0]);
        super.onProgressUpdate(values);
    }

    protected void onDeleteFinished(Void result) {
        super.onPostExecute(result);
        try {
            if (!this.activity.isFinishing()) {
                if (this.progressDialog != null) {
                    try {
                        this.progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Both static handlers must be set before the task ends. A null one throws, the outer
            // catch swallows it, and the later sends, including the caller's, are skipped.
            VideoListHandlers.refreshHandler.sendMessage(new Message());
            FolderFragment.filterHandler.sendMessage(new Message());
            this.handler.sendMessage(new Message());
        } catch (Exception ignored) {
        }
    }
}
