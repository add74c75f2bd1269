package androidx.media;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

/** A Result whose package-private constructor and onResultSent only this package can reach: keeps what was sent. */
public class TestResult extends MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> {
    public List<MediaBrowserCompat.MediaItem> sent;

    public TestResult() {
        super("test");
    }

    @Override
    void onResultSent(List<MediaBrowserCompat.MediaItem> result) {
        sent = result;
    }
}
