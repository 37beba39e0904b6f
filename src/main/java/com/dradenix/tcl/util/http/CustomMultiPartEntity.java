/*
 * Builds a multipart/form-data request body from text and file parts kept in the order they were
 * added. Each part is written as its header, its content and a CRLF, followed by one closing
 * boundary line. getContentLength computes the same byte count that writeParts produces. writeTo
 * wraps the target stream in CountingOutputStream, so the listener sees bytes written against that
 * total. Files are read from disk on every write, which lets the entity report itself as
 * repeatable, while getContent buffers the whole body in memory.
 */
package com.dradenix.tcl.util.http;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * multipart/form-data 请求体，写出时按已写字节数回调上传进度
 */
public class CustomMultiPartEntity extends AbstractHttpEntity {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CRLF = "\r\n";

    public interface ProgressListener {
        void onProgress(long num, long total);
    }

    private final ProgressListener listener;
    private final String boundary;
    private final List<Part> parts = new ArrayList<Part>();

    private static class Part {
        String name;
        String value;
        File file;
    }

    public CustomMultiPartEntity(ProgressListener listener) {
        this.listener = listener;
        // A random boundary per entity, with the dashes removed. The same string appears in the
        // Content-Type header and in every part delimiter.
        this.boundary = "----MultipartBoundary" + UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String name, String value) {
        Part part = new Part();
        part.name = name;
        // A null value is stored as empty text, so the length count and the write never see null.
        part.value = value == null ? "" : value;
        parts.add(part);
    }

    public void addPart(String name, File file) {
        Part part = new Part();
        part.name = name;
        part.file = file;
        parts.add(part);
    }

    /**
     * Header bytes are rebuilt on each call. Both getContentLength and writeParts call this, so
     * the counted and written headers are identical.
     */
    private byte[] header(Part part) {
        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append(CRLF);
        if (part.file != null) {
            sb.append("Content-Disposition: form-data; name=\"").append(part.name)
                    .append("\"; filename=\"").append(part.file.getName()).append('"').append(CRLF);
            sb.append("Content-Type: application/octet-stream").append(CRLF);
        } else {
            sb.append("Content-Disposition: form-data; name=\"").append(part.name).append('"').append(CRLF);
            sb.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
        }
        sb.append(CRLF);
        return sb.toString().getBytes(UTF8);
    }

    private byte[] footer() {
        return ("--" + boundary + "--" + CRLF).getBytes(UTF8);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // Must mirror writeParts byte for byte: a part with a 30-byte header and a 5-byte value
        // adds 30 + 5 + 2, and the footer is added once. File sizes are read at this moment, so a
        // file that changes size before it is written no longer matches this total.
        long length = 0;
        for (Part part : parts) {
            length += header(part).length;
            length += part.file != null ? part.file.length() : part.value.getBytes(UTF8).length;
            length += CRLF.length();
        }
        return length + footer().length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeParts(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        // The total is computed before any byte is written and serves as the progress denominator.
        writeParts(new CountingOutputStream(outstream, getContentLength()));
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    private void writeParts(OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (Part part : parts) {
            out.write(header(part));
            if (part.file != null) {
                // Each file is opened anew on every write and closed in finally, even when writing
                // fails.
                InputStream in = new FileInputStream(part.file);
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(part.value.getBytes(UTF8));
            }
            out.write(CRLF.getBytes(UTF8));
        }
        out.write(footer());
        out.flush();
    }

    /**
     * 统计写出的字节数并回调进度
     */
    private class CountingOutputStream extends FilterOutputStream {
        private final long total;
        private long transferred;

        CountingOutputStream(OutputStream out, long total) {
            super(out);
            this.total = total;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            if (listener != null) {
                listener.onProgress(transferred, total);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            if (listener != null) {
                listener.onProgress(transferred, total);
            }
        }
    }
}
