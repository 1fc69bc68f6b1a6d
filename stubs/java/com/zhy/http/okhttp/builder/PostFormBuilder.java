// Stand-in for com.zhy:okhttputils' com.zhy.http.okhttp.builder.PostFormBuilder: builds a
// multipart/form-data POST (params as form parts, files as file parts), with the given headers.
// HttpUtils only builds one when it has files.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /** Each entry is one file part named {@code name}; the map key is the part's file name. */
    public PostFormBuilder addFiles(String name, Map<String, File> fileMap) {
        for (Map.Entry<String, File> entry : fileMap.entrySet()) {
            files.add(new FileInput(name, entry.getKey(), entry.getValue()));
        }
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    public RequestCall build() {
        // This stub always builds a multipart/form-data body, even when no files were added;
        // okhttputils sends a url-encoded form when there are no files.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        for (FileInput input : files) {
            RequestBody fileBody = RequestBody.create(guessMediaType(input.filename), input.file);
            multipart.addFormDataPart(input.name, input.filename, fileBody);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
        return new RequestCall(builder.post(multipart.build()).build());
    }

    private static MediaType guessMediaType(String filename) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
