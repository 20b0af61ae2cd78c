package app.network;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import l.e0;
import l.f0;
import l.y;

import m.g;

/**
 * Parses the response body as JSON into T. Unless clazz or type is set, T is read from the
 * subclass's generic superclass, so subclass with a concrete argument, e.g. new
 * GsonCallback<ADConfigBean>() {}.
 */
public abstract class GsonCallback<T> extends i.h.a.c.a<T> {
    private Class<T> clazz;
    private Type type;

    @Override
    public T a(e0 response) {

        f0 body = response.g;
        // A response with no body yields null, not an exception.
        if (body == null) {
            return null;
        }
        Gson gson = new Gson();
        // the body's char stream, created once and cached on the body
        Reader charStream = body.b;
        if (charStream == null) {
            g source = body.A();
            y contentType = body.r();
            Charset charset;
            // Uses the charset from the Content-Type, falling back to k.o.a.a when the header or
            // its charset is absent.
            if (contentType == null || (charset = contentType.a(k.o.a.a)) == null) {
                charset = k.o.a.a;
            }
            charStream = new f0.a(source, charset);
            // Storing the reader on the body keeps one reader per body, so a later read reuses it.
            body.b = charStream;
        }
        i.g.b.w.a jsonReader = new i.g.b.w.a(charStream);
        Type type = this.type;
        if (type == null) {
            type = clazz;
            if (type == null) {
                Type genType = this.getClass().getGenericSuperclass();
                // A raw GsonCallback superclass fails this cast.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            }
        }
        return gson.b(jsonReader, type);
    }
}
