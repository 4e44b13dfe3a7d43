package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import decodeoptions.DecodeOptions;
import decoderesource.DecodedResource;

import java.io.File;

/**
 * Glide decoder that hands the File through unchanged in a FileResource. It accepts every source
 * and ignores width, height and options.
 */
public class FileLoader implements ResourceDecoder<File, File> {


    @Override
    public boolean handles(@NonNull File source, @NonNull DecodeOptions options) {
        return true;
    }

    @Override
    public DecodedResource<File> decode(@NonNull File source, int width, int height, @NonNull DecodeOptions options) {
        return new FileResource(source);
    }
}
