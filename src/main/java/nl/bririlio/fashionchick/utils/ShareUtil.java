/*
 * Shares a product through Android intents. shareWithIntent picks a path by what the ImageView
 * shows: a bitmap is saved first by SaveImageTask and then shared as a PNG through a FileProvider,
 * otherwise only text goes out. Both paths end in share, which opens a chooser. shareOnFacebook
 * sends just the link to the Facebook app and opens the web sharer in a browser when that app is
 * not installed.
 */
package nl.bririlio.fashionchick.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import java.io.File;

import nl.bririlio.fashionchick.model.Product;

/**
 * Shares a product: its title and shop link, with its picture when one is shown.
 */
public class ShareUtil {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static void shareWithIntent(Product product, final Activity activity, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The bitmap check keeps a drawable with no bitmap from reaching the save task; such a
        // product is shared as text only.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // the picture is written to the cache first (documents/fc.png), then shared with the text
            new SaveImageTask(activity, product.getTitle(), product.getTitle(), product.getUrl(),
                    new SaveImageTask.OnSaveDocumentListener() {
                        @Override
                        public void onDocumentSaved(File document, String subject, String text, String url) {
                            // Called back by the save task; share still checks that the file
                            // exists and falls back to text when it does not.
                            share(activity, document, subject, text, url);
                        }
                    }).execute(((BitmapDrawable) drawable).getBitmap());
        } else {
            share(activity, null, product.getTitle(), product.getTitle(), product.getUrl());
        }
    }

    public static void shareOnFacebook(Product product, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, product.getUrl());
        intent.setPackage(FACEBOOK_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no Facebook app: the web sharer
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(product.getUrl()))));
        }
    }

    private static void share(Activity activity, File image, String subject, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Title and link go in one body, split by a newline, so apps that take only text still get
        // the link.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
        if (image != null && image.exists()) {
            // The authority is the package name plus ".share" and must match a FileProvider
            // declared by the app, or getUriForFile throws; the read grant lets the chosen app
            // open the content URI.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", image);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
