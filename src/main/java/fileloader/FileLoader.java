/*
 * Glide decoder that accepts every File and returns it unchanged, wrapped as a FileResource.
 * Requested width, height and options are ignored.
 */
package fileloader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileLoader implements ResourceDecoder<File, File> {


    @Override
    public boolean handles(@NonNull File source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(@NonNull File source, int width, int height, @NonNull Options options) {
        return new FileResource(source);
    }
}
