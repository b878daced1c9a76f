package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Consumer;

/** Stand-in (stubs/) for the HTTP client's file callback: streams the body to dir/name. */
public abstract class FileCallback extends AbsCallback<File> {
    private final String dir;
    private final String name;

    public FileCallback(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    @Override
    public File convert(InputStream in, long length, Consumer<Progress> progress) throws IOException {
        // The real client derives a file name from the response when none is given; here a null
        // name makes new File throw.
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        long read = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                read += n;
                Progress p = new Progress();
                p.fraction = length > 0 ? (float) read / length : 0f;
                progress.accept(p);
            }
        }
        return file;
    }
}
