package xin.yue.ailslet.event;

/**
 * @Description 跳转到"我的"事件
 */
public class TabMineEvent {
}
