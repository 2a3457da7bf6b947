/*
 * Reads the body as a string and converts it to T through the supplied serializer, skipping the
 * conversion when T is String.
 */
package xin.yue.ailslet.okhttp.callback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {
  IGenericsSerializator mGenericsSerializator;

  public GenericsCallback(IGenericsSerializator serializator) {
    mGenericsSerializator = serializator;
  }

  @Override
  public T parseNetworkResponse(Response response, int id) throws IOException {
    String string = response.body().string();
    Class<T> entityClass = reflectionTypeToClass();
    if (entityClass == String.class) {
      return (T) string;
    }

    return mGenericsSerializator.transform(string, entityClass);
  }

  /**
   * Needs T fixed by a direct subclass: for new GenericsCallback<User>(s){...}, the generic
   * superclass yields User.class. A parameterized argument such as List<User> is not a Class, so
   * the cast throws.
   */
  private Class<T> reflectionTypeToClass(){
    ParameterizedType parameterizedType = (ParameterizedType) getClass().getGenericSuperclass();
    Type type = parameterizedType.getActualTypeArguments()[0];

    return (Class<T>) type;
  }
}
