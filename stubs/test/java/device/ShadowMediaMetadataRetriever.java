// Stand-in (test only): Robolectric shadow of android.media.MediaMetadataRetriever. It answers duration (ms),
// width and height by reading the file itself with metadata-extractor (MP4/3GP boxes); null for anything else.
package device;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {
  private String[] meta = new String[3];

  /** {duration ms, width, height} of a video file; an entry is null where it can't be read. */
  public static String[] probe(File f) {
    try { return probe(ImageMetadataReader.readMetadata(f)); } catch (Throwable e) { return new String[3]; }
  }

  static String[] probe(InputStream in) { // leaves the stream open
    try { return probe(ImageMetadataReader.readMetadata(new BufferedInputStream(in))); }
    catch (Throwable e) { return new String[3]; }
  }

  private static String[] probe(Metadata m) throws Exception {
    String[] r = new String[3];
    Mp4Directory d = m.getFirstDirectoryOfType(Mp4Directory.class);
    if (d != null && d.containsTag(Mp4Directory.TAG_DURATION) && d.containsTag(Mp4Directory.TAG_TIME_SCALE)) {
      long scale = d.getLong(Mp4Directory.TAG_TIME_SCALE);
      if (scale > 0) r[0] = String.valueOf(d.getLong(Mp4Directory.TAG_DURATION) * 1000 / scale);
    }
    Mp4VideoDirectory v = m.getFirstDirectoryOfType(Mp4VideoDirectory.class);
    if (v != null && v.containsTag(Mp4VideoDirectory.TAG_WIDTH) && v.containsTag(Mp4VideoDirectory.TAG_HEIGHT)) {
      r[1] = String.valueOf(v.getInt(Mp4VideoDirectory.TAG_WIDTH));
      r[2] = String.valueOf(v.getInt(Mp4VideoDirectory.TAG_HEIGHT));
    }
    return r;
  }

  @Implementation protected void __constructor__() { }

  @Implementation protected void setDataSource(String path) {
    if (path == null) throw new IllegalArgumentException("null path");
    if (path.startsWith("file://")) path = Uri.parse(path).getPath();
    File f = new File(path);
    if (!f.isFile()) throw new IllegalArgumentException("no file: " + path);
    meta = probe(f);
  }

  /**
   * The headers are ignored and the string is taken only as a local path, whereas the platform can
   * also stream an http URL.
   */
  @Implementation protected void setDataSource(String uri, Map<String, String> headers) { setDataSource(uri); }

  @Implementation protected void setDataSource(Context context, Uri uri) {
    if (uri == null) throw new IllegalArgumentException("null uri");
    String s = uri.getScheme();
    if (s == null || "file".equals(s)) { setDataSource(uri.getPath()); return; }
    try (InputStream in = context.getContentResolver().openInputStream(uri)) { meta = probe(in); } // content://
    catch (Throwable e) { meta = new String[3]; }
  }

  /**
   * Offset and length are ignored and the file is read from the descriptor's current position,
   * whereas the platform reads only that range.
   */
  @Implementation protected void setDataSource(FileDescriptor fd, long offset, long length) {
    meta = probe(new FileInputStream(fd)); // the caller owns fd
  }

  /**
   * The source is never read, so every key answers null, unlike the platform, which reads the
   * metadata from it.
   */
  @Implementation protected void setDataSource(MediaDataSource source) { meta = new String[3]; }

  // No frames are decoded: as with Robolectric's own shadow without registered frames, these answer null.
  @Implementation protected Bitmap getFrameAtTime() { return null; }
  @Implementation protected Bitmap getFrameAtTime(long timeUs, int option) { return null; }
  @Implementation protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams p) { return null; }
  @Implementation protected Bitmap getScaledFrameAtTime(long timeUs, int option, int w, int h) { return null; }

  @Implementation protected String extractMetadata(int key) {
    switch (key) {
      case MediaMetadataRetriever.METADATA_KEY_DURATION: return meta[0];
      case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH: return meta[1];
      case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT: return meta[2];
      default: return null;
    }
  }

  @Implementation protected void release() { meta = new String[3]; }
}
