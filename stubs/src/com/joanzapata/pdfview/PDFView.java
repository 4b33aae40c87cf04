// Stand-in for the android-pdfview library's PDFView: only the members this app calls. It does not
// render PDF pages.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Shows which PDF file was loaded: its name and size, or why it could not be opened (missing,
 * unreadable, not a PDF). Used as {@code pdfView.fromFile(file).enableSwipe(b).swipeVertical(b).load()}.
 */
public class PDFView extends TextView {

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void show(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            setText("无法打开文件：" + (file == null ? "" : file.getName()));
            return;
        }
        if (!isPdf(file)) {
            setText("不是PDF文件：" + file.getName());
            return;
        }
        setText(file.getName() + "\n" + formatSize(file.length()));
    }

    /** Whether the file starts with the PDF signature "%PDF-". */
    private static boolean isPdf(File file) {
        byte[] head = new byte[5];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
            return "%PDF-".equals(new String(head, "US-ASCII"));
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * Settings for one file; load() shows it.
     */
    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        /** Paging by swipe; the stand-in shows no pages, so this changes nothing. */
        public Configurator enableSwipe(boolean swipe) {
            return this;
        }

        /** Vertical paging; the stand-in shows no pages, so this changes nothing. */
        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public void load() {
            show(file);
        }
    }
}
