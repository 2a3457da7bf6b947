/*
 * Converts a response string into an object of the requested class.
 */
package xin.yue.ailslet.okhttp.callback;

public interface IGenericsSerializator
{
    public <T> T transform(String response, Class<T> classOfT);
}
