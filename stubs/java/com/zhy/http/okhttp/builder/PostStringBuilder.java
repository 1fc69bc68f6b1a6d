// Stand-in for com.zhy:okhttputils' com.zhy.http.okhttp.builder.PostStringBuilder: builds a POST
// whose body is a String of the given media type.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {

    private String url;
    private MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
    private String content;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public RequestCall build() {
        // A null content posts an empty body in this stub, whereas okhttputils throws an
        // IllegalArgumentException when content is null.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, content == null ? "" : content))
                .build();
        return new RequestCall(request);
    }
}
