package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** Stand-in (stubs/) for the HTTP client's text callback: the body as UTF-8 text. */
public abstract class StringCallback extends AbsCallback<String> {
    @Override
    public String convert(InputStream in, long length, Consumer<Progress> progress) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        // Always decodes as UTF-8, ignoring any Content-Type charset, which the real client's
        // string conversion follows.
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
