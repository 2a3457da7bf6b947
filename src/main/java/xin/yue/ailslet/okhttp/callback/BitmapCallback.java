/*
 * Decodes the response body stream directly into a Bitmap. The result is whatever BitmapFactory
 * returns, which is null for data it cannot decode.
 */
package xin.yue.ailslet.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {
  @Override
  public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
    return BitmapFactory.decodeStream(response.body().byteStream());
  }
}
