/*
 * Callback through which a model returns a state code and data.
 */
package xin.yue.ailslet.mode;

/**
 * 每个网络请求的统一接口,refreshData接收返回数据
 */
public interface ModelInterface<E> {

    void refreshData(int state, E data);
}
