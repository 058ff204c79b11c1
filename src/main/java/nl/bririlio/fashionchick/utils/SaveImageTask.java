/*
 * Saves a bitmap as a PNG in the app cache on a background thread and reports the file to a
 * listener on the UI thread, together with the subject, text and url given at construction. The
 * context and listener are held weakly, so either one may be collected while the task runs. In
 * that case the write is skipped or the callback is not delivered.
 */
package nl.bririlio.fashionchick.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveImageTask extends AsyncTask<Bitmap, Void, File> {

    public interface OnSaveDocumentListener {
        public void onDocumentSaved(File document, String subject, String text, String url);
    }

    private WeakReference<Context> weakReferenceContext;
    private WeakReference<OnSaveDocumentListener> weakReferenceListener;

    private final String subject;
    private final String text;
    private final String url;

    public SaveImageTask(Context inContext, String subject, String text, String url, OnSaveDocumentListener inOnSaveDocumentListener) {
        weakReferenceContext = new WeakReference<Context>(inContext);
        weakReferenceListener = new WeakReference<OnSaveDocumentListener>(inOnSaveDocumentListener);
        this.subject = subject;
        this.text = text;
        this.url = url;
    }

    @Override
    protected File doInBackground(Bitmap... params) {
        File result = null;

        Context context = weakReferenceContext.get();

        if (context != null) {
            if (params != null) {
                result = new File(context.getCacheDir(), "documents/fc.png");
                FileUtils.createParentDirectories(result);
                if (!FileUtils.writeImageToFile(params[0], result)) {
                    result = null;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        // A null file is still passed on, so the listener must handle a failed save.
        if(weakReferenceListener.get() != null) {
            weakReferenceListener.get().onDocumentSaved(file, subject, text, url);
        }
    }
}
