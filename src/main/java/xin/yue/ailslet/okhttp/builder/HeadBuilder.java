/*
 * Reuses GetBuilder's url, tag, params, headers and id but builds a HEAD request through
 * OtherRequest, passing null as its first two arguments.
 */
package xin.yue.ailslet.okhttp.builder;

import xin.yue.ailslet.okhttp.request.OtherRequest;
import xin.yue.ailslet.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder {
  @Override
  public RequestCall build() {
    return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
  }
}
