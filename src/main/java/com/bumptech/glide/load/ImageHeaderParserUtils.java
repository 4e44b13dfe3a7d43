package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A public utils class for calling package specific image orientation and type methods on {@link ImageHeaderParser}.
 */

public final class ImageHeaderParserUtils {

  /**
   * Returns the orientation associated with the image in the {@code ParcelFileDescriptor} of the
   * image, or {@link ImageHeaderParser#UNKNOWN_ORIENTATION} if the orientation could not be
   * determined.
   *
   * @throws IOException If an error occurs reading from the {@link InputStream}s provided by the
   * given parsers.
   */
  @RequiresApi(21)
  public static int getOrientationFromFd(@NonNull
					 List<ImageHeaderParser> parsers, @NonNull
					 final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull
					 final ArrayPool byteArrayPool) throws IOException {
    // Each parser gets a fresh stream over the rewound descriptor, so no parser sees the read
    // position left by another.
    return runOrientationParsers(parsers, new OrientationParser() {
      @Override
      public int parseOrientation(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
              new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
              byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // Ignored
            }
          }
          // The descriptor is rewound after every attempt, even on failure, so the next parser and
          // the caller start at offset 0. A failure to close the stream does not stop this.
          parcelFileDescriptorRewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Returns the orientation associated with the image in the {@link InputStream}, or {@link
   * ImageHeaderParser#UNKNOWN_ORIENTATION} if the orientation could not be determined.
   *
   * @throws IOException If an error occurs reading from the {@link InputStream}s provided by the
   * given parsers.
   */
  public static int getOrientationFromStream(@NonNull List<ImageHeaderParser> parsers, @Nullable
  InputStream stream, @NonNull final ArrayPool byteArrayPool) throws IOException {
    if (stream == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    // The parsers are run one after another over the same bytes, which needs mark and reset. If
    // the caller's stream cannot mark, it is wrapped. The caller's own stream is then advanced by
    // the parsers and is not rewound.
    if (!stream.markSupported()) {
      stream = new RecyclableBufferedInputStream(stream, byteArrayPool);
    }
    // Mark the stream so it can be reset after each parser has read the header.
    final InputStream finalStream = stream;
    // Each parser must read at most 5 * 1024 * 1024 = 5,242,880 bytes after the mark. Reading more
    // can make reset throw an IOException.
    stream.mark(MARK_LIMIT_BYTES);
    return runOrientationParsers(parsers, new OrientationParser() {
      @Override
      public int parseOrientation(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getOrientation(finalStream, byteArrayPool);
        } finally {
          // The reset happens in finally, so the stream is back at the mark after a parser throws
          // and also after it succeeds, ready for decoding.
          finalStream.reset();
        }
      }
    });
  }

  /**
   * Returns the orientation associated with the image in the {@link ByteBuffer}, or {@link
   * ImageHeaderParser#UNKNOWN_ORIENTATION} if the orientation could not be determined.
   *
   * @throws IOException If an error occurs reading from the {@link ByteBuffer}s provided by the
   * given parsers.
   */
  public static int getOrientationFromBuffer(@NonNull List<ImageHeaderParser> parsers, @Nullable
  final ByteBuffer buffer, @NonNull final ArrayPool byteArrayPool) throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    return runOrientationParsers(parsers, new OrientationParser() {
      @Override
      public int parseOrientation(ImageHeaderParser parser) throws IOException {
        // The same ByteBuffer goes to every parser with no rewind here between attempts.
        return parser.getOrientation(buffer, byteArrayPool);
      }
    });
  }

  /**
   * Runs the given {@link OrientationParser} with each header parser and returns the first value
   * other than {@link ImageHeaderParser#UNKNOWN_ORIENTATION}, or that value if none is found.
   */
  private static int runOrientationParsers(@NonNull List<ImageHeaderParser> parsers, OrientationParser parser) throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      // Parser order matters: the first parser with a known result wins and later parsers are
      // skipped. An empty list gives UNKNOWN_ORIENTATION. An IOException from any parser aborts
      // the loop.
      final ImageHeaderParser imageHeaderParser = parsers.get(i);
      final int orientation = parser.parseOrientation(imageHeaderParser);
      if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return orientation;
      }
    }

    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  @NonNull
  @RequiresApi(21)
  public static ImageHeaderParser.ImageType getImageTypeFromFd(@NonNull
							       List<ImageHeaderParser> parsers, @NonNull
							       final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, @NonNull
							       final ArrayPool byteArrayPool) throws IOException {
    // Same rewind-per-parser pattern as getOrientationFromFd, but getType takes no array pool.
    return runImageTypeParsers(parsers, new ImageTypeParser() {
      @Override
      public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          is = new RecyclableBufferedInputStream(
              new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()),
              byteArrayPool);
          return parser.getType(is);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // Ignored
            }
          }
          // Rewound again so later parsers and the caller read from the start.
          parcelFileDescriptorRewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Returns the {@link ImageHeaderParser.ImageType image type} in the {@link InputStream} if it can be
   * parsed, or {@link com.bumptech.glide.load.ImageHeaderParser.ImageType#UNKNOWN} if the image type cannot be parsed.
   *
   * @throws IOException If an error occurs reading from the {@link InputStream}s provided by the
   * given parsers.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getImageTypeFromStream(@NonNull List<ImageHeaderParser> parsers, @Nullable
  InputStream stream, @NonNull final ArrayPool byteArrayPool) throws IOException {
    if (stream == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!stream.markSupported()) {
      stream = new RecyclableBufferedInputStream(stream, byteArrayPool);
    }
    // Mark the stream so it can be reset after each parser has read the header.
    final InputStream finalStream = stream;
    // The mark limit applies to type parsing too. A parser that reads past 5,242,880 bytes can
    // break the reset.
    stream.mark(MARK_LIMIT_BYTES);
    return runImageTypeParsers(parsers, new ImageTypeParser() {
      @Override
      public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(finalStream);
        } finally {
          finalStream.reset();
        }
      }
    });
  }

  /**
   * Returns the {@link ImageHeaderParser.ImageType type} of the image in the {@link ByteBuffer}, or
   * {@link ImageHeaderParser.ImageType#UNKNOWN} if the image type could not be parsed.
   *
   * @throws IOException If an error occurs reading from the {@link ByteBuffer}s provided by the
   * given parsers.
   */
  @NonNull
  public static ImageHeaderParser.ImageType getImageTypeFromBuffer(
      @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return runImageTypeParsers(parsers, new ImageTypeParser() {
      @Override
      public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
        return parser.getType(buffer);
      }
    });
  }

  /**
   * Runs the given {@link ImageTypeParser} with each header parser and returns the first type
   * other than {@link ImageHeaderParser.ImageType#UNKNOWN}, or that value if none is found.
   */
  @NonNull
  private static ImageHeaderParser.ImageType runImageTypeParsers(@NonNull List<ImageHeaderParser> parsers,
								 ImageTypeParser parser) throws IOException {
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0, size = parsers.size(); i < size; i++) {
      // The first type other than UNKNOWN wins. An empty parser list yields UNKNOWN.
      final ImageHeaderParser imageHeaderParser = parsers.get(i);
      final ImageHeaderParser.ImageType imageType = parser.parseImageType(imageHeaderParser);
      if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
        return imageType;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * These callbacks let one loop serve descriptor, stream and buffer sources, each with its own
   * way of rewinding between parsers.
   */
  private interface OrientationParser {
    int parseOrientation(ImageHeaderParser parser) throws IOException;
  }

  private interface ImageTypeParser {
    ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException;
  }

  /**
   * The 5MB mark limit used so that streams can be reset after the header has been parsed.
   */
  private static final int MARK_LIMIT_BYTES = 5 * 1024 * 1024;
}
