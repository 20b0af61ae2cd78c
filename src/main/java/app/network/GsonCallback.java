/*
 * Base OkGo callback that parses a response body with Gson into the callback's type argument. The
 * target type is chosen from the type field, then the clazz field, and then the subclass's generic
 * superclass.
 */
package app.network;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.Response;
import okhttp3.ResponseBody;


/**
 * Subclasses are expected to supply a concrete type argument, because the fallback in
 * convertResponse reads it through reflection.
 */
public abstract class GsonCallback<T> extends com.lzy.okgo.callback.AbsCallback<T> {
    private Class<T> clazz;
    private Type type;

    @Override
    public T convertResponse(Response response) {

        ResponseBody body = response.body();
        // A response with no body yields null rather than an exception.
        if (body == null) {
            return null;
        }
        Gson gson = new Gson();
        // the body's char stream, created once and cached on the body
        Reader charStream = body.charStream();
        com.google.gson.stream.JsonReader jsonReader = new com.google.gson.stream.JsonReader(charStream);
        Type type = this.type;
        // When neither field is set, the type comes from the generic superclass. For new
        // GsonCallback<ADConfigBean>() {...} it resolves to ADConfigBean, while a raw subclass
        // makes the ParameterizedType cast throw ClassCastException.
        if (type == null) {
            type = clazz;
            if (type == null) {
                Type genType = this.getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            }
        }
        return gson.fromJson(jsonReader, type);
    }
}
