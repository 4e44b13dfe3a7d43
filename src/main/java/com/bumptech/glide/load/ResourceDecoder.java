package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoding a loaded resource.
 *
 * @param <T> The type of data that will be decoded.
 * @param <Z> The type of resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {
  /**
   * Returns {@code true} if the decoder will be able to decode the data.
   *
   * @param source The loaded data.
   * @param options The set of options to apply when handling the given source.
   * @return {@code true} if the decoder will be able to decode the data.
   */
  boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

  /**
   * Returns the decoded resource or {@code null} if no resource could be decoded.
   *
   * @param source The loaded data.
   * @param width The ideal width for the loaded resource.
   * @param height The ideal height for the loaded resource.
   * @param options The set of options to apply when decoding the given source.
   */
  @Nullable
  Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
      throws IOException;
}
