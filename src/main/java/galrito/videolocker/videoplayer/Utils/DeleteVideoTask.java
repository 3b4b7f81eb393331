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

/**
 * Deletes each listed file off the UI thread behind a non-cancelable progress dialog, then signals
 * the list screens and the caller's handler.
 */
public class DeleteVideoTask extends AsyncTask<Void, Integer, Void> {
    private Activity activity;
    private ArrayList<File> files;
    private Handler handler;
    private ProgressDialog progressDialog;

    @Override
    protected Void doInBackground(Void... voidArr) {
        return deleteFiles(voidArr);
    }

    @Override
    protected void onPostExecute(Void voidR) {
        onDeleteFinished(voidR);
    }

    @Override
    protected void onProgressUpdate(Integer... numArr) {
        updateProgress(numArr);
    }

    /**
     * The list is kept by reference and read in the background, so it must not change until the
     * task finishes.
     */
    public DeleteVideoTask(Activity activity2, ArrayList<File> arrayList, Handler handler2) {
        this.activity = activity2;
        this.files = arrayList;
        this.handler = handler2;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.activity);
        if (!this.activity.isFinishing()) {
            ProgressDialog progressDialog2 = this.progressDialog;
            if (progressDialog2 != null) {
                this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setMessage("Deleting...");
                this.progressDialog.show();
            }
        }
    }

    protected Void deleteFiles(Void... voidArr) {
        int i = 0;
        while (i < this.files.size()) {
            File file = new File(this.files.get(i).toString());
            file.delete();
            // The change notice uses the provider-based content URI on API 24 and later, and a file
            // URI below that; the media entry is found by its path.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this.activity, "galrito.videolocker.videoplayer.provider", file) : Uri.fromFile(file);
            // Failures in removing the media entry or sending the change notice are ignored, so
            // one bad entry does not stop the loop.
            try {
                this.activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
                this.activity.getContentResolver().notifyChange(uri, null);
            } catch (Exception unused) {
            }
            // Publishes the zero-based index, so the first file shows as "Deleting... 0".
            Integer[] numArr = new Integer[1];
            numArr[0] = Integer.valueOf(i);
            publishProgress(numArr);
            i++;
        }
        return null;
    }

    protected void updateProgress(Integer... numArr) {
        this.progressDialog.setMessage("Deleting... " + numArr[0]);
        super.onProgressUpdate(numArr);
    }

    protected void onDeleteFinished(Void voidR) {
        super.onPostExecute(voidR);
        try {
            // The dialog is dismissed only while the activity is still alive, since a finishing
            // activity's window may already be gone.
            if (!this.activity.isFinishing()) {
                if (this.progressDialog != null) {
                    try {
                        this.progressDialog.dismiss();
                    } catch (Exception unused) {
                    }
                }
            }
            // If any send throws, the handlers after it are not notified, and the outer catch
            // hides the error.
            VideoListHandlers.refreshHandler.sendMessage(new Message());
            FolderFragment.filterHandler.sendMessage(new Message());
            this.handler.sendMessage(new Message());
        } catch (Exception unused2) {
        }
    }
}
