/*
 * Wraps an OkHttp Cookie for Java serialization: writeObject stores the cookie's fields one by
 * one, and readObject rebuilds an equivalent cookie with Cookie.Builder into clientCookie, which
 * getCookie then prefers over the original.
 */
package xin.yue.ailslet.okhttp.cookie.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * Description: Cookie Object 序列化
 */
public class SerializableHttpCookie implements Serializable {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Transient, so on a deserialized instance this final field is null and only clientCookie
     * holds the cookie.
     */
    private transient final Cookie cookie;
    private transient Cookie clientCookie;

    public SerializableHttpCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Returns the rebuilt cookie on a deserialized instance, otherwise the cookie given to the
     * constructor.
     */
    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * 序列化 Cookie
     *
     * @param out
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The write order must match the reads in readObject exactly, because values are stored
        // without names.
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    /**
     * 反序列化Cookie
     *
     * @param in
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // Read and discarded so that the stream stays aligned with what writeObject wrote.
        in.readBoolean(); // persistent, not used when rebuilding
        Cookie.Builder builder = new Cookie.Builder();
        builder = builder.name(name);
        builder = builder.value(value);
        builder = builder.expiresAt(expiresAt);
        // hostOnlyDomain restores a cookie that matches only its exact host, while domain restores
        // one that also matches subdomains.
        builder = hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
        builder = builder.path(path);
        // secure and httpOnly take no argument and can only switch their flag on, so they are
        // called only when the stored value is true.
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        clientCookie = builder.build();
    }
}
